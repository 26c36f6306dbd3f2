/*
 * Runs the 6WH028 pending-response query and converts each reply page into Detail rows. pack maps
 * the request's transaction type to one of three bank type codes and sends the given page tag with
 * a 200-row page size. isLastPage compares that tag with the reply's BkTotNum to decide when
 * paging stops. parse accepts a 000000 reply and keeps rows whose BkAcctNo7 equals the request
 * account. It then filters some transaction types by status and attaches endorsement lists for
 * selected types through EndorseInfoImpl.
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
import kd.ebg.note.banks.ccb.dc.services.note.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.util.NoteDetailUtil;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 待应答查询，解析返回明细
 */
public class NoteDetailImpl extends AbstractNoteDetailImpl {

    // region Params

    public static final int PAGE_SIZE = 200;
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Same value as the transaction code that packQueryReplayRequst puts in the header.
        return "6WH028";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待应答查询", "NoteDetailImpl_0", "ebg-note-banks-ccb-dc");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }
    // endregion

    // region interface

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
    public boolean isLastPage(String rspStr, String pageTag, BankNoteDetailRequest request) {

        // A reply code other than 000000 ends paging, and so does an empty or "0" BkTotNum.
        // Otherwise the tag minus one, times 200, is compared with the total. Tag "2" with 350
        // rows gives 200, which is below 350, so paging goes on. Tag "3" gives 400 and stops. Any
        // total under 200 stops on the first call.
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String subBizType = request.getHeader().getSubBizType();

        String pageTotalNumStr = "";

        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            // Both branches read the same BkTotNum element; the revocation sub-type only adds a
            // log line.
            if ("revocation".equals(subBizType)) {
                logger.info("进入撤销分页");
                pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum");//总条数
            }else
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
        // Reports that paging applies; unlike the hold query, pack here sends the pageTag it
        // receives unchanged.
        return true;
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
    // endregion


    public String packNoteDetailRequset(BankNoteDetailRequest request, String pageTag, BankAcnt ancAcnt) {
        return packQueryReplayRequst(request, pageTag, ancAcnt);
    }

    /**
     * 票据详细业务包结构
     */
    private String packQueryReplayRequst(BankNoteDetailRequest request, String pageTag, BankAcnt ancAcnt) {
        Element root = CCB_DC_Packer.createTransactionHeader("6WH028"//交易码
                , Sequence.gen16NumSequence() + "");//业务头
        Element txBody = NoteCommonPacker.createTransactionBody(root, "", "");// 交易体

        JDomUtils.addChild(txBody, "BkType1", "AC01");//固定银票
        JDomUtils.addChild(txBody, "Bk8Date1", "");
        // Only transaction types 03, 10 and 18 are accepted, and they are mapped to 0003, 0004 and
        // 0001. Any other value throws before the request string is built, with a message that
        // includes NoteDetailUtil's conversion of the type.
        String type = request.getBody().getTranType();
        //查询银行内部号
        if ("03".equals(type))
            type = "0003";
        else if ("10".equals(type))
            type = "0004";
        else if("18".equals(type))
            type="0001";
        else
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持的查询类型%1$s", "NoteDetailImpl_10", "ebg-note-banks-ccb-dc"), NoteDetailUtil.INSTANCE.convert2Bank(type)));

        JDomUtils.addChild(txBody, "BkType2", type);
        // The tag goes out as given, so "2" asks for rows 201 to 400 at this page size.
        JDomUtils.addChild(txBody, "PAGE", pageTag);
        JDomUtils.addChild(txBody, "PAGE_SIZE", PAGE_SIZE + "");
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

        // Only code 0130Z1101002 raises an error. Any other non-000000 code falls through and
        // returns the empty list created above.
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");// 交易体
            Element detailListNode = JDomUtils.getChildElement(txBody, "DETAILLIST");
            List<Element> detailLists = detailListNode.getChildren("DETAILINFO");
            result = getDetails(rqst, detailLists, ancAcnt);
        } else if ("0130Z1101002".equals(rspCode))
            throw EBExceiptionUtil.serviceException("code :0130Z1101002 msg: " +  response.getResponseMessage());
        return result;
    }


    /**
     * 遍历相应报文
     */
    private List<Detail> getDetails(BankNoteDetailRequest rqst, List<Element> detailLists, BankAcnt ancAcnt) {
        List<Detail> result = new ArrayList<>();
        for (Element node : detailLists) {
            Detail info = new Detail();
            // The business code comes from the row's BkType2 through BusCodeUtil; a value outside
            // its table gives null.
            String bankCode = JDomUtils.getChildText(node, "BkType2");
            String ebgCode = BusCodeUtil.INSTANCE.convert2Bank(bankCode);
            info.setBusinessCode(ebgCode);//业务类型
            info.setNoteNo(JDomUtils.getChildText(node, "BkListNo1"));//票号

            // The BkAcctNo6, Bk60Name6 and BkBrchNo6 fields fill both the applicant fields and the
            // holder fields, so the two sets carry the same account, name and CNAPS code.
            info.setApplicantAcName(JDomUtils.getChildText(node, "Bk60Name6"));
            info.setApplicantAcNo(JDomUtils.getChildText(node, "BkAcctNo6"));
            info.setApplicantBankCnaps(JDomUtils.getChildText(node, "BkBrchNo6"));

            info.setExplain(JDomUtils.getChildText(node, "BkDetail1"));

            info.setHolderAccNo(JDomUtils.getChildText(node, "BkAcctNo6"));//持票银行账号
            info.setPreHolderName(JDomUtils.getChildText(node, "Bk60Name6"));//持票银行客户名称
            info.setHolderCnapsCode(JDomUtils.getChildText(node, "BkBrchNo6"));//前持票银行联行号
            info.setExplain(JDomUtils.getChildText(node, "BkDetail1"));//摘要

            info.setBankRefKey(JDomUtils.getChildText(node, "BkOldSeq"));//原业务编号
            String applicationDateStr = JDomUtils.getChildText(node, "BkOldPlatDate");
            info.setBankRefDate(applicationDateStr);
            info.setDraftType("AC01");//主体类型,一般是银票
            info.setPayeeAccName(JDomUtils.getChildText(node, "Bk60Name2"));//收款人/被背书人姓名
            JDomUtils.getChildText(node, "BkAcctNo2");
            info.setPayeeAccNo(JDomUtils.getChildText(node, "BkAcctNo2"));//收款人账号
            info.setPayeeCnapsCode(JDomUtils.getChildText(node, "BkBrchNo2"));//收款人联行号
            // Explain is set from BkDetail1 twice and then replaced by Bk60Name8 whenever that
            // value is non-empty.
            String remark = JDomUtils.getChildText(node, "Bk60Name8");
            if (!StringUtils.isEmpty(remark)) {
                info.setExplain(remark);
            }
            info.setDrawerAccName(JDomUtils.getChildText(node, "Bk60Name1"));//出票人账户名称
            info.setDrawerAccNo(JDomUtils.getChildText(node, "BkAcctNo1"));//出票人账号
            info.setDrawerCnapsCode(JDomUtils.getChildText(node, "BkBrchNo1"));//出票人联行号

            info.setAcceptorAccName(JDomUtils.getChildText(node, "Bk60Name3"));
            info.setAcceptorCnapsCode(JDomUtils.getChildText(node, "BkBrchNo3"));//承兑人联行号

            String amount = JDomUtils.getChildText(node, "BkAmt1");
            info.setAmount(amount);//票据总金额

            String dueStartDate = JDomUtils.getChildText(node, "Bk8Date1");//票据生效日期
            if (!StringUtils.isEmpty(dueStartDate))
                info.setIssueDate(dueStartDate);

            info.setTransferFlag(JDomUtils.getChildText(node, "BkType3"));//可否转让标志

            String dueDate = JDomUtils.getChildText(node, "Bk8Date2");//票据到期日
            info.setDueDate(dueDate);

            // The request's transaction type decides the filtering below; status and BkFlag1 read
            // the same field.
            String type = rqst.getBody().getTranType();
            String status = JDomUtils.getChildText(node, "BkFlag1");

            String BkFlag1 = JDomUtils.getChildText(node, "BkFlag1");
            info.setNoteStatus(BkFlag1);

            // Rows are kept only when BkAcctNo7 equals the request account number; all other rows
            // are dropped without any log.
            String BkAcctNo7 = JDomUtils.getChildText(node, "BkAcctNo7");
            if (BkAcctNo7.equals(ancAcnt.getAccNo())) {
                // For types "19" and "18", rows are added only when status is "190001".
                if ("19".equals(type) || "18".equals(type)) {
                    if ("190001".equals(status)) {
                        // The row is added before the endorsement lookup. Because the list holds
                        // the same object, the later setNoteSidesInfo call or error flag still
                        // shows in the result. A failed lookup keeps the row, marked with
                        // IsNoteSidesError "Y".
                        result.add(info);
                        try {
                            EndorseInfoImpl impl = new EndorseInfoImpl();
                            List<NoteSidesInfo> list = impl.getinfo(JDomUtils.getChildText(node, "BkListNo1"));
                            info.setNoteSidesInfo(list);//背书信息
                        } catch (Exception e) {
                            info.setIsNoteSidesError("Y");
                        }
                    }
                } else {
                    // Every other type keeps all matching rows regardless of status, and
                    // endorsement lists are fetched only when the type is "10".
                    result.add(info);
                    if ("10".equals(type)) {
                        try {
                            EndorseInfoImpl impl = new EndorseInfoImpl();
                            List<NoteSidesInfo> list = impl.getinfo(JDomUtils.getChildText(node, "BkListNo1"));
                            info.setNoteSidesInfo(list);//背书信息
                        } catch (Exception e) {
                            info.setIsNoteSidesError("Y");
                        }
                    }
                }
            }
        }
        return result;
    }

}
