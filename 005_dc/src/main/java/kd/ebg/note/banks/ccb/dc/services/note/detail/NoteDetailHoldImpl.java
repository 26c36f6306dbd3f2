/*
 * Queries the bills an account currently holds with transaction 6WH032 and turns the reply into
 * Detail rows. pack builds the request, and parse reads the DETAILINFO list of a successful reply.
 * getDetails keeps only rows whose holder account equals the request account, then enriches each
 * one through an endorsement lookup. Paging is reported as not needed, and the page actually sent
 * comes from the request body rather than from the page tag. isLastPage still judges the end from
 * the reply's total count against a 50-row page.
 */
package kd.ebg.note.banks.ccb.dc.services.note.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.detail.holdinfo.EndorseInfoImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * 持票查询
 */
public class NoteDetailHoldImpl extends AbstractNoteDetailImpl {


    /**
     * Sent as PAGE_SIZE in every request and also used by isLastPage against the total count, so
     * changing it alters both the request and the end-of-paging test.
     */
    public static final int PAGE_SIZE = 50;
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailHoldImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NoteDetailImpl";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("持票查询", "NoteDetailHoldImpl_0", "ebg-note-banks-ccb-dc");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }


    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {//建行页码由1开始
        // The tag must be numeric or parseInt throws NumberFormatException; "1" becomes "2".
        Integer page = Integer.parseInt(pageTag);
        page++;
        return page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {


        // A reply code other than 000000 ends paging, and so does an empty or "0" BkTotNum.
        // Otherwise page is the tag minus one. Tag "3" with 120 rows gives 2*50=100, which is
        // below 120, so this is not the last page. Tag "4" gives 150 and ends paging. Any total
        // under 50 ends paging on the first call.
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String pageTotalNumStr = "";

        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum");//总条数

            logger.info("总数为"+pageTotalNumStr);
            if (!StringUtils.isEmpty(pageTotalNumStr) && !"0".equals(pageTotalNumStr)) {
            Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);
            Integer page = Integer.parseInt(pageTag) - 1;
            flag = page * PAGE_SIZE >= pageTotalNum ? true : false;
            if (pageTotalNum < PAGE_SIZE)
                flag = true;
            }else
                flag=true;
        } else
            flag = true;
        logger.info("进入撤销分页"+flag);
        return flag;
    }

    @Override
    public boolean isNeedPage() {
        // Reports no paging; the page number actually sent is chosen from the request body in
        // packQueryReplayRequst, not from the tag.
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankAcnt ancAcnt = request.getAcnt();
        return packNoteDetailRequset(request, pageTag, ancAcnt);
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        BankAcnt ancAcnt = request.getAcnt();
        return parseNoteInfoDetail(request, responseStr, ancAcnt);
    }


    public String packNoteDetailRequset(BankNoteDetailRequest request, String pageTag, BankAcnt ancAcnt) {
        return packQueryReplayRequst(request, pageTag, ancAcnt);
    }

    /**
     * 票据详细业务包结构
     */
    private String packQueryReplayRequst(BankNoteDetailRequest request, String pageTag, BankAcnt ancAcnt) {
        Element root = CCB_DC_Packer.createTransactionHeader("6WH032"//交易码
                , Sequence.gen16NumSequence() + "");//业务头
        Element txBody = NoteCommonPacker.createTransactionBody(root);// 交易体

        // The pageTag argument is overwritten here. A body page number of 0 becomes "1", and any
        // other value is sent as given, so 3 is sent as "3".
        if (request.getBody().getPageNum() == 0) {
            pageTag = "1";
        } else {
            pageTag = request.getBody().getPageNum() + "";
        }
        JDomUtils.addChild(txBody, "PAGE", pageTag);
        JDomUtils.addChild(txBody, "BKTYPE", "AC01");//固定银票
        JDomUtils.addChild(txBody, "BkFlag1", "0");//状态为持有
        // The date range, amount range and name filters are sent as empty elements; only bill
        // type, status, page and page size carry values.
        JDomUtils.addChild(txBody, "Bk8Date1", "");
        JDomUtils.addChild(txBody, "Bk8Date2", "");
        JDomUtils.addChild(txBody, "BkAmt1", "");
        JDomUtils.addChild(txBody, "BkAmt2", "");
        JDomUtils.addChild(txBody, "Bk60Name1", "");
        JDomUtils.addChild(txBody, "PAGE_SIZE", PAGE_SIZE + "");//固定50条
        return NoteCommonPacker.root2StringSafeMod(root);
    }

    /**
     * 解析相应报文
     */
    public List<Detail> parseNoteInfoDetail(BankNoteDetailRequest rqst, String rspStr, BankAcnt ancAcnt) {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();


        List<Detail> result = new ArrayList<>();

        // Any code other than 000000 throws a service exception carrying the bank's message, so a
        // failed reply yields no partial list.
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");// 交易体
            Element detailListNode = JDomUtils.getChildElement(txBody, "DETAILLIST");
            List<Element> detailLists = detailListNode.getChildren("DETAILINFO");
            result = getDetails(rqst, detailLists, ancAcnt);
        } else
            throw EBExceiptionUtil.serviceException("hold query error:" + response.getResponseMessage());
        return result;
    }


    /**
     * 遍历相应报文
     */
    private List<Detail> getDetails(BankNoteDetailRequest rqst, List<Element> detailLists, BankAcnt ancAcnt) {
        List<Detail> result = new ArrayList<>();
        for (Element node : detailLists) {
            Detail info = new Detail();
            // The business code is looked up with the row's BkListNo1 value through BusCodeUtil; a
            // value not in its table leaves the code null.
            String bankCode = JDomUtils.getChildText(node, "BkListNo1");
            String ebgCode = BusCodeUtil.INSTANCE.convert2Bank(bankCode);
            info.setBusinessCode(ebgCode);//业务类型
            info.setNoteNo(JDomUtils.getChildText(node, "BkListNo1"));//票号
            info.setHolderAccNo(JDomUtils.getChildText(node, "BkAcctNo1"));//持票银行账号
            // Holder bank name, CNAPS code and previous-holder name come from the request account,
            // not from the reply row.
            info.setHolderBankName(rqst.getAcnt().getBankName());//持票银行名称
            info.setHolderCnapsCode(rqst.getAcnt().getCnaps());//持票银行联行号
            info.setPreHolderName(rqst.getAcnt().getAccName());
            info.setDraftType(JDomUtils.getChildText(node, "BkType1"));//主体类型,一般是银票
            info.setAcceptorAccName(JDomUtils.getChildText(node, "Bk60Name3"));
            info.setAcceptorCnapsCode(JDomUtils.getChildText(node, "BkBrchNo2"));//支付人联行号
            info.setAcceptorAccNo(JDomUtils.getChildText(node, "BkAcctNo2"));//支付人账号
            String amount = JDomUtils.getChildText(node, "BkAmt1");
            info.setAmount(amount);//票据总金额

            String dueStartDate = JDomUtils.getChildText(node, "Bk8Date1");//票据生效日期
            // The issue date is set only for a non-empty value, so an empty field leaves the
            // Detail default untouched.
            if (!StringUtils.isEmpty(dueStartDate))
                info.setIssueDate(dueStartDate);

            String dueDate = JDomUtils.getChildText(node, "Bk8Date2");//票据到期日
            info.setDueDate(dueDate);


            String BkFlag1 = JDomUtils.getChildText(node, "BkFlag1");
            info.setNoteStatus(BkFlag1);//0为持有，1已经质押票

            // Only rows whose BkAcctNo1 equals the request account number are kept; every other
            // row hits continue and never reaches the result.
            String BkAcctNo7 = JDomUtils.getChildText(node, "BkAcctNo1");
            //请求的银行账号和查询出来的账号一致 添加到集合中
            if (ancAcnt.getAccNo().equals(BkAcctNo7)) {
                // The endorsement lookup replaces info with the returned object; if it throws, the
                // row is kept without endorsements, marked with IsNoteSidesError "Y".
                try {//拿到背书信息
                    EndorseInfoImpl impl = new EndorseInfoImpl();
                    info = impl.getinfo(info);
                } catch (Exception e) {
                    logger.error("hold bill query endorseInfo error:", e);
                    info.setIsNoteSidesError("Y");
                }
            } else
                continue;

            result.add(info);
        }
        return result;
    }

}
