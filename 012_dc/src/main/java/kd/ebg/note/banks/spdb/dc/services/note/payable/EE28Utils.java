/*
 * Packs and parses the EE28 query for a batch of payable notes. Pack identifies the batch by the
 * first note's submit day and obssid, signs the body and wraps it under EE28. Parse first checks
 * the envelope response code. Only on "AAAAAAA" does it validate the signature and walk the
 * returned list entries. It pairs each entry by position with the caller's notes, copying bill
 * data and translating the bank status code into a PaymentState. The caller's own list is updated
 * in place and returned.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class EE28Utils {

    public static List<NotePayableInfo> parse(List<NotePayableInfo> notePayable, String rspStr) {


        // This first note is the only one updated when the envelope code is not "AAAAAAA"; in the
        // other branch it is reassigned per entry.
        NotePayableInfo payableInfo = notePayable.get(0);

        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // The envelope code is checked before signature validation, so a non-"AAAAAAA" reply is
        // recorded as UNKNOWN, with the bank's own code and message, without its signature being
        // validated.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // validateSignedData yields the signed payload text, which is parsed again as its own
            // root to reach the lists element.
            String rspData = Signature.getInstance().validateSignedData(rspStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");
            List<Element> dtlLists = dtlListElement.getChildren("list");
            for (Element p : dtlLists) {
                // Entry i of the response is paired with note i of the input list, so the bank's
                // order must match the request order. A response with more entries than the input
                // list fails on the get below.
                int index = dtlLists.indexOf(p);
                String status = p.getChildText("status");
                String eBillStatus = ParserUtils.checkUnNullableElement(p,"eBillStatus");
                String billNo = p.getChildText("billNo");
                String transJnlNo = p.getChildText("transJnlNo");
                payableInfo = notePayable.get(index);


                payableInfo.setBillNo(billNo);
                // The bank's transaction journal number is kept in reserved1, as EE28 gives it no
                // dedicated field on the model.
                payableInfo.setReserved1(transJnlNo);
                payableInfo.setNoteStatus(eBillStatus);

                // Seven codes are mapped, for example "01" to SUCCESS, "02" to FAIL, "03" to "05"
                // to SUBMITED, and "00" and "06" to UNKNOWN. Any other code leaves the payment
                // state untouched even though billNo, reserved1 and note status were already
                // overwritten above.
                switch (status) {
                    case "00":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), ResManager.loadKDString("银行未处理", "EE28Utils_0", "ebg-note-banks-spdb-dc"));
                        break;
                    case "01":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUCCESS, rsp.getResponseCode(), ResManager.loadKDString("处理成功", "EE28Utils_1", "ebg-note-banks-spdb-dc"));
                        break;
                    case "02":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("处理失败", "EE28Utils_2", "ebg-note-banks-spdb-dc"));
                        break;
                    case "03":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("已发送", "EE28Utils_3", "ebg-note-banks-spdb-dc"));
                        break;
                    case "04":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("处理中", "EE28Utils_4", "ebg-note-banks-spdb-dc"));
                        break;
                    case "05":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行审核中", "EE28Utils_5", "ebg-note-banks-spdb-dc"));
                        break;
                    case "06":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), ResManager.loadKDString("被银行拒绝", "EE28Utils_6", "ebg-note-banks-spdb-dc"));
                        break;
                }
            }

        }
        return notePayable;
    }


    public static String Pack(BankNotePayableRequest request, String pageTag) {

        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        int billCount = notePayableInfos.size();

        // The batch number is the eight-digit submit day (yyyyMMdd) followed by the obssid. The
        // same obssid submitted on two different days therefore produces two different batch
        // numbers.
        String eBillBatchNo = info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                + info.getObssid();
        Element body = new Element("body");

        // Same master-ID choice as the EE26 request: a per-account configuration first, the bank
        // parameter "masterIds" otherwise.
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }

        JDomUtils.addChild(body, "eBillBatchNo", eBillBatchNo);
        JDomUtils.addChild(body, "businessType");
        // The fixed width-four paging fields request records 1 to 20 in a single page.
        JDomUtils.addChild(body, "beginNumber", "   1");
        JDomUtils.addChild(body, "queryNumber", "  20");

        // Signing happens only after every body element is added, because the signature is
        // computed over this serialized text.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE28", signedMsg);
    }

}
