/*
 * Queries the bank with transaction P1CPEQ508 for the status of one payable note. The request is
 * built from the first NotePayableInfo's draft type, bill number, sub-bill range and submit date.
 * parse unwraps the front-end reply, then finds the BkPjxx_GRP row whose serial number matches
 * that info's obssid and turns its TRN_ST_CD code into a PaymentState with a message. match
 * returns false for every info, and pack ignores pageTag.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRevocationImpl extends AbstractQueryNotePayableImpl
{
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

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        // Only the first payable info is packed, so the request must hold at least one; any extra
        // entries are not sent.
        NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // The header and the common entity each call genSequence; the entity sits in
        // Transaction_Body, and the header is appended after it.
        Element headr = CommonPacker.packCommonHeader("P1CPEQ508", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(),"","0","200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);
        NotePayableInfo info = infos[0];
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", infos[0].getDraftType());//票据介质种类
        JDomExtUtils.addChildCDData(common, "Bill_No", infos[0].getBillNo()); //票据号码
        String grdBag = info.getGrdBag();
        // Without a grdBag value, the sub-bill range is sent as "0" to "0"; with one, the info's
        // own start and end numbers are sent.
        if (StringUtils.isEmpty(grdBag)){
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", "0");//子票区间
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", "0");

        }else {
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", info.getStartNo());//子票区间
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", info.getEndNo());
        }
        // The start and end dates both come from the submit success time, so the query covers that
        // single day.
        JDomExtUtils.addChildCDData(common, "Enqr_StDt", LocalDateUtil.formatDate(info.getSubmitSuccessTime()));//查询起始日期
        JDomExtUtils.addChildCDData(common, "QRY_END_DT", LocalDateUtil.formatDate(info.getSubmitSuccessTime()));//查询终止日期
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        // Two layers are checked: a front-end failure throws, while a bank failure inside the
        // wrapped message only marks states.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s",
                    "QueryRevocationImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // From here on, rspStr holds the bank message unwrapped from the front response, and all
        // later parsing reads it.
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            // On a bank failure, every info in the list gets UNKNOWN with the bank's code and
            // message.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> lists=response.getChildren("BkPjxx_GRP");
            // Only the first info is matched against the rows; any others in the list keep their
            // state.
            NotePayableInfo info = infos.get(0);
            for (Element list : lists) {
                String TxnSrlNo= JDomUtils.getChildTextTrim(list,"TxnSrlNo");//交易流水号
                // A row counts only when its TxnSrlNo equals the info's obssid; if no row matches,
                // the info's state is left as it was.
                if(TxnSrlNo.equals(info.getObssid())){
                    String BkFlag2=JDomUtils.getChildTextTrim(list,"TRN_ST_CD");
                    String BkSumry=JDomUtils.getChildTextTrim(list,"Txn_RsltCmnt");
                    // Codes map as follows: "14" is success; "04" is submitted with the bank
                    // summary; "20" to "25" are fail with Txn_RsltCmnt as the message, so "22"
                    // gives FAIL; "15" is fail, rejected by the receiver; "00", "01", "02" and
                    // "10" are submitted as received; any unlisted code gives UNKNOWN.
                    if (BkFlag2.equals("14")){
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkFlag2,ResManager.loadKDString("签收成功", "QueryRevocationImpl_1",
                                "ebg-note-banks-ccb-ccip", new Object[0]));
                    } else if (BkFlag2.equals("04")){
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkFlag2,String.format(ResManager.loadKDString("待签收%s",
                                        "QueryRevocationImpl_2" ,"ebg-note-banks-ccb-ccip", new Object[0]),BkSumry));
                    }else if (BkFlag2.equals("20")||BkFlag2.equals("21") || BkFlag2.equals("22") || BkFlag2.equals("23")
                            || BkFlag2.equals("24") || BkFlag2.equals("25")){
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkFlag2,BkSumry);
                    }else if(BkFlag2.equals("15")){
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkFlag2,ResManager.loadKDString("签收方驳回", "QueryRevocationImpl_3",
                                "ebg-note-banks-ccb-ccip", new Object[0]));
                    }else if(BkFlag2.equals("02") || BkFlag2.equals("01") || BkFlag2.equals("00")||BkFlag2.equals("10")||BkFlag2.equals("20")){
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkFlag2,ResManager.loadKDString("银行已接收", "QueryRevocationImpl_4",
                                "ebg-note-banks-ccb-ccip", new Object[0]));
                    }else {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkFlag2, String.format(ResManager.loadKDString("票状态未知%s", "QueryRevocationImpl_5",
                                "ebg-note-banks-ccb-ccip", new Object[0]),BkSumry));
                    }
                }
            }
        }
        // Returns the list obtained from the request, which holds the infos whose states were set
        // above.
        return infos;
    }

    public int getBatchSize() {
        return 0;
    }

}
