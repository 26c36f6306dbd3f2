/*
 * Queries one page of notes for an account with bank transaction P1CPEQ521 and turns the BkDqs_GRP
 * rows of the reply into Detail objects. pack sends the draft type, a mapped transaction type and
 * the account number, and uses the page tag as the page number. Paging starts at "1" and adds one
 * per page, and it stops by comparing the tag with TOTAL_PAGE from the reply header. For each
 * parsed row, a BillInfoImpl query is run for that note number and sub-bill range, and its
 * endorsement list is copied onto the Detail. The identity methods return null, and match returns
 * false.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class DetailImpl extends AbstractNoteDetailImpl {
    /**
     * Shared by every row of a parse; it is written to once per row, after that row's endorsement
     * info is attached.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * Returns false for every request; the dispatcher in this package names this class from
     * getReplyClass instead.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    /**
     * Paging starts at "1", and getNextPageTag counts up from it, so tags stay decimal integers
     * that Integer.parseInt accepts.
     */
    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // Ignores the response and adds one to the current tag, so "2" becomes "3"; a tag that is
        // not a number throws NumberFormatException.
        Integer page = Integer.parseInt(pageTag);
        Integer integer = page;
        page  = page + 1;
        return page +"";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // Reads TOTAL_PAGE from Transaction_Header of the response; a missing or non-numeric value
        // makes Integer.parseInt throw instead of ending paging.
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element response = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String TOTAL_PAGE = response.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        // This is the last page only once pageTag minus one reaches TOTAL_PAGE: with TOTAL_PAGE 3,
        // tag "3" gives 2 >= 3, which is false, and tag "4" gives 3 >= 3, which is true.
        if (page-1 >= total_page ){
            return true;
        }
        return false;
    }


    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankAcnt ancAcnt = request.getAcnt();
        // Transaction_Body is added first, and the header is appended afterwards, so in the output
        // the header element follows the body.
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CPEQ521", Sequence.genSequence(), "", pageTag);//pageTag为查询页码

        root.addContent(headr);
        // The common entity gets its own genSequence call, separate from the header's, and sits
        // inside Transaction_Body; all query fields below are added under it.
        Element common = PackerUtil.packComEntity(Sequence.genSequence(),  "","0", "200");
        JDomExtUtils.addChild(body, common);
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", request.getBody().getDraftType());//票据种类
        // The start date is sent as an empty CDATA value.
        JDomExtUtils.addChildCDData(common, "TXN_DT", "");//查询起始日期
        // Maps the request's type code to the bank's code, so "03" becomes "0002", "10" becomes
        // "0003" and "20" becomes "0014"; any other code, including null, throws before a request
        // string is produced.
        String type = request.getBody().getTranType();
        if ("03".equals(type)) {//银承出票
            type = "0002";
        } else if ("02".equals(type)) {//商承出票
            type = "0001";
        }
        else if ("10".equals(type)) {
            type = "0003";
        } else if ("18".equals(type)) {//商承贴现背书 电票
            type = "0012";
        } else if ("20".equals(type)) {//电票保函
            type = "0014";
        } else if ("19".equals(type)) {//电票回收提示承兑保证金
            type = "0013";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持票据类型信息查询：%s",
                    "DetailImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), type));
        }
        JDomExtUtils.addChildCDData(common, "Bl_Ansr_TpCd", type);//业务种类查询
        // The account number goes into a nested BkAcctQuery_GRP group rather than directly under
        // the common entity.
        Element BkAcctQuery_GRP = JDomExtUtils.addChild(common, "BkAcctQuery_GRP");
        JDomExtUtils.addChildCDData(BkAcctQuery_GRP, "Rltv_AccNo", ancAcnt.getAccNo());//查询子账号
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        BankAcnt ancAcnt = bankNoteDetailRequest.getAcnt();
        // If the bank status is a failure, this throws with the bank's code and message, so no
        // partial list is returned.
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询待签收票据信息银行返回失败。%1$s %2$s",
                    "DetailImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        // Each BkDqs_GRP child of Transaction_Body/response becomes one Detail; an empty group
        // list gives an empty result.
        List<Element> list1 = response.getChildren("BkDqs_GRP");
        List<Detail> result = new ArrayList<>();
        result = getDetails(bankNoteDetailRequest, list1);
        return result;
    }

    /**
     * Maps each element to a Detail in response order, passing tag text to the setters as read,
     * without converting dates or amounts here.
     */
    private List<Detail> getDetails(BankNoteDetailRequest rqst, List<Element> detailLists) {
        List<Detail> result = new ArrayList<>(16);
        for (Element node : detailLists) {
            Detail info = new Detail();
            String type = rqst.getBody().getTranType();
            // The business code is the request's raw type, such as "03", not the mapped bank code
            // "0002" that pack sent.
            info.setBusinessCode(type);
            info.setNoteNo(JDomExtUtils.getChildText(node, "Bill_No"));//票据号码
            info.setApplicantAcName(JDomExtUtils.getChildText(node, "Bl_Aply_Psn_AccNm"));//申请人名称
            info.setApplicantAcNo(JDomExtUtils.getChildText(node, "Aply_Psn_AccNo"));//申请人账号
            info.setApplicantBankCnaps(JDomExtUtils.getChildText(node, "Aply_Psn_DepBnk_BrNo"));//申请人开户行行号
            info.setApplicantBankName(JDomExtUtils.getChildText(node, "Aply_Psn_DpBkNm"));//申请人开户行行名
            info.setExplain(JDomExtUtils.getChildText(node, "Bl_Aply_Psn_Rmrk"));//申请人备注
            info.setBankRefKey(JDomExtUtils.getChildText(node, "TxnSrlNo"));//交易流水号
            //业务参考号取交易流水号，而非票据号码
            String applicationDateStr = JDomExtUtils.getChildText(node, "Pltfrm_Dt");
            info.setApplicationDate(applicationDateStr);//申请人申请日期
            info.setDraftType(rqst.getBody().getDraftType());//票据种类
            info.setPayeeAccName(JDomExtUtils.getChildText(node, "BlSignToAcptPsn_AccNm"));//收款人名称
            info.setPayeeAccNo(JDomExtUtils.getChildText(node, "SignToAcpt_Psn_AccNo"));//收款人账号
            info.setPayeeCnapsCode(JDomExtUtils.getChildText(node, "SignToAcptPsnDBnkBrNo"));//收款人开户行行号
            info.setPayeeBankName(JDomExtUtils.getChildText(node, "BlSignToAcptPsnDpBkNm"));//收款人开户行行名
            info.setDrawerAccName(JDomExtUtils.getChildText(node, "Bl_Rmtr_AccNm"));//付款人 全称
            info.setDrawerAccNo(JDomExtUtils.getChildText(node, "Rmtr_AcNoInf"));//付款人 账号
            info.setDrawerCnapsCode(JDomExtUtils.getChildText(node, "Rmtr_DepBnk_BrNo"));//付款人 开户行行号
            info.setAcceptorAccName(JDomExtUtils.getChildText(node, "Bl_Acptr_AccNm"));//承兑人户名
            info.setAcceptorCnapsCode(JDomExtUtils.getChildText(node, "Acptr_DepBnk_BrNo"));//承兑人开户行行号
            info.setAcceptorAccNo(JDomExtUtils.getChildText(node, "Acptr_AcNoInf"));//承兑人账号
            info.setAcceptorBankName(JDomExtUtils.getChildText(node, "Acptr_DpBkNm"));//承兑行开户行行名
            String amount = JDomExtUtils.getChildText(node, "TxnAmt");
            // The amount is set only when TxnAmt has text, so an empty or absent amount leaves the
            // Detail's default untouched.
            if (!StringUtils.isEmpty(amount)) info.setAmount(amount);//票面金额
            String dueStartDate = JDomExtUtils.getChildText(node, "IssuOfPpr_Dt");
            info.setIssueDate(dueStartDate);//出票日期
            info.setTransferFlag(JDomExtUtils.getChildText(node, "EBillFrbdTrsferMarkCd"));//可转让标志
            String dueDate = JDomExtUtils.getChildText(node, "Bill_ExDat");
            info.setDueDate(dueDate);//到期日
            //子票区间
            String startNo = JDomExtUtils.getChildText(node, "SbBll_Rng_Strt_SN");
            String endNo = JDomExtUtils.getChildText(node, "SbBll_Rng_End_SN");
            BillInfoImpl impl = new BillInfoImpl();
            // Runs a separate BillInfoImpl query for every node, asking for the row's own note
            // number and sub-bill range, so each row costs one extra bank call. That call always
            // answers one detail, whose endorsement info is attached to the row.
            BankNoteDetailRequestBody sidesBody = new BankNoteDetailRequestBody();
            sidesBody.setNoteNo(info.getNoteNo());
            sidesBody.setStartNo(startNo);
            sidesBody.setEndNo(endNo);
            BankNoteDetailRequest sidesRqst = new BankNoteDetailRequest();
            // Reuses the caller's header, so the extra query runs under the same request header,
            // and its body carries only the note number and range.
            sidesRqst.setHeader(rqst.getHeader());
            sidesRqst.setBody(sidesBody);
            EBBankDetailResponse ebBankDetailResponse = impl.doBiz(sidesRqst);
            // Takes the first detail of the BillInfoImpl response and stores its NoteSidesInfo
            // list on this row as is.
            List<NoteSidesInfo> list = ebBankDetailResponse.getDetails().get(0).getNoteSidesInfo();
            info.setNoteSidesInfo(list);
            logger.info("获取到背书联信息");
            String BkFlag1 = JDomExtUtils.getChildText(node, "EBill_Bl_StCd");
            /*
            1	到本行	0、4
            9	出票背书【已签发】	5、5
            10	承兑保证金【已签发】0、8
            13	关联保函【已签发】	2、2、2、2
            28	出票背书【已提示】	5、6、4、4
            29	承兑保证金【已提示】0、7、6、4
            30	关联保函【已提示】	2、4、4、4
             */
            info.setNoteStatus(BkFlag1);
            // The Detail is added before the grdBag and range setters run; because the list holds
            // the same object, those values still appear in the result.
            result.add(info);
            //子票区间
            String grdBag = JDomExtUtils.getChildText(node, "BlGrdBagCrcl_Prmt_Ind");//是否为子票
            info.setGrdBag(grdBag);
            info.setStartNo(startNo);
            info.setEndNo(endNo);
        }
        return result;
    }


}
