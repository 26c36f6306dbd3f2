/*
 * Queries the bank for the outcome of a note-payable undo and maps the bank's per-record status
 * onto the request's infos. pack reuses the operation-code mapping of CanclePayableImpl and sends
 * the draft type, bill number, sub-bill range and undo type code. parse checks the front-end and
 * bank results first; a front-end failure throws and a bank failure marks every info UNKNOWN. On
 * success it scans the BkPjxx_GRP groups for the one whose TxnSrlNo equals the first info's obssid
 * and sets that info's state from TRN_ST_CD. Only the first info in the list changes on the
 * success path.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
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

public class QueryCancleImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCancleImpl.class);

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
    public String pack(BankNotePayableRequest bankNotePayableRequest, String path) {
        // Only element 0 is read, so the request must contain at least one info.
        NotePayableInfo[] NotePayleinfos = bankNotePayableRequest.getNotePayableInfosAsArray();

        String BlUdoTpCd1=NotePayleinfos[0].getOperationCode();
        // "03" maps to "0002" and "02" to "0001". Any other operation code, null included, throws
        // before any XML is built.
        if ("03".equals(BlUdoTpCd1))
        {
            BlUdoTpCd1="0002";
        }
        else if ("02".equals(BlUdoTpCd1))
        {
            BlUdoTpCd1="0001";
        }
        else
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持票据类型信息查询：%s",
                    "QueryCancleImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), BlUdoTpCd1));


        Element Document = new Element("Transaction");
        Element body = JDomExtUtils.addChild(Document, "Transaction_Body");
        //报文头部
        Element header = CommonPacker.packCommonHeader("P1CPEQ520", Sequence.genSequence());
        //报文body
        Element comEntity = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "" + 200);
        JDomUtils.addChild(body, comEntity);
        // As in the cancel request, the body precedes the header under Transaction.
        Document.addContent(header);

        // The draft type is sent unchanged from the info.
        JDomExtUtils.addChildCDData(comEntity, "ExgBill_Plc_Bl_CtCd",NotePayleinfos[0].getDraftType());
        JDomExtUtils.addChildCDData(comEntity, "Bill_No", NotePayleinfos[0].getBillNo());//汇票号码
        String grdBag=NotePayleinfos[0].getGrdBag();
        // An empty or null grdBag sends "0" for both ends of the sub-bill range; otherwise the
        // info's start and end numbers go out.
        if (StringUtils.isEmpty(grdBag)){
            JDomExtUtils.addChildCDData(comEntity, "SbBll_Rng_Strt_SN", "0");
            JDomExtUtils.addChildCDData(comEntity, "SbBll_Rng_End_SN", "0");
        }
        else
        {
            JDomExtUtils.addChildCDData(comEntity, "SbBll_Rng_Strt_SN", NotePayleinfos[0].getStartNo());
            JDomExtUtils.addChildCDData(comEntity, "SbBll_Rng_End_SN", NotePayleinfos[0].getEndNo());
        }
        JDomExtUtils.addChildCDData(comEntity, "Bl_Udo_TpCd", BlUdoTpCd1);

        return JDomExtUtils.root2String(Document, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String bankRsp) {
        // States are written into this same list, which is returned at the end.
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        //金蝶前置机返回码
        CCBHCBankResponse FrontRsp = CommonParser.getFrontResponse(bankRsp);
        // A front-end failure throws, so no info state is changed.
        if (!FrontRsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s",
                    "QueryCancleImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]), FrontRsp.getResponseCode(), FrontRsp.getResponseMessage()));
        }
        //银行返回码
        bankRsp = FrontRsp.getBankMsg();
        CCBHCBankResponse BankRsp = CommonParser.getBankPreResponse(bankRsp);
        if (!BankRsp.isSuccess()) {
            // A bank-level failure marks every info UNKNOWN with the bank's code and message.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, BankRsp.getResponseCode(), BankRsp.getResponseMessage());
        } else {
            Element Document = JDomExtUtils.string2Root(bankRsp, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(Document, "Transaction_Body");
            Element response1 = JDomExtUtils.getChildElement(body, "response");

            // If no group matches the obssid, or there are no groups at all, the infos keep
            // whatever state they had.
            List<Element> lists = response1.getChildren("BkPjxx_GRP");
            // Only the first info takes part in matching; any later infos in the list are never
            // updated here.
            NotePayableInfo info = notePayableInfos.get(0);


            for (Element list : lists) {
                String TxnSrlNo = JDomUtils.getChildTextTrim(list, "TxnSrlNo");
                // The loop does not stop at a match, so when several groups carry the same serial
                // number the last one decides the state.
                if (TxnSrlNo.equals(info.getObssid())) {
                    String BkFlag2 = JDomUtils.getChildTextTrim(list, "TRN_ST_CD");
                    String BkSumry = JDomUtils.getChildTextTrim(list, "Txn_RsltCmnt");

                    // Status "14" becomes SUCCESS with a fixed sign-off-succeeded message.
                    if (BkFlag2.equals("14")) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkFlag2, ResManager.loadKDString("签收成功",
                                "QueryCancleImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]));

                    } else if (BkFlag2.equals("04")) {
                        // Status "04" becomes SUBMITED, and the bank's Txn_RsltCmnt text is
                        // formatted into the awaiting-sign-off message.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkFlag2, String.format(ResManager.loadKDString("%s待签收",
                                "QueryCancleImpl_3", "ebg-note-banks-ccb-ccip", new Object[0])
                                , BkSumry));
                    } else if (BkFlag2.equals("20") || BkFlag2.equals("21") || BkFlag2.equals("22") || BkFlag2.equals("23")|| BkFlag2.equals("24") || BkFlag2.equals("25")) {
                        // Statuses "20" through "25" become FAIL, with the bank's result comment
                        // as the message.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkFlag2, BkSumry);
                    } else if (BkFlag2.equals("15")){
                        // Status "15" becomes FAIL with a fixed rejected-by-signer message.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkFlag2,ResManager.loadKDString("签收方驳回",
                                "QueryCancleImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]));
                    } else if (BkFlag2.equals("02")|| BkFlag2.equals("01")|| BkFlag2.equals("00")|| BkFlag2.equals("10")|| BkFlag2.equals("20")) {
                        // Statuses "00", "01", "02" and "10" reach this branch and become SUBMITED
                        // with a fixed received-by-bank message.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkFlag2,ResManager.loadKDString("银行已接收",
                                "QueryCancleImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]));
                    } else {
                        // Any other status, e.g. "30", becomes UNKNOWN, and the bank comment is
                        // formatted into the unknown-status text.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkFlag2, String.format(ResManager.loadKDString("票状态未知%s",
                                "QueryCancleImpl_6", "ebg-note-banks-ccb-ccip", new Object[0])
                                , BkSumry));
                    }
                }
            }
        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
