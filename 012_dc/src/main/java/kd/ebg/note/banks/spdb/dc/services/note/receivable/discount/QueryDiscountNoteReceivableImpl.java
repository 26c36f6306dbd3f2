/*
 * Polls the bank for the result of a discount submitted by DiscountNoteReceivableImpl and turns
 * the bank's status codes into payment states. pack rebuilds the batch number from the first
 * note's submit time and bank reference key. It asks for up to 20 rows starting at row 1, then
 * signs the body and wraps it as an EE28 request. parse checks the response code and then reads
 * only the first returned row. It copies the bill number, note status and journal number from that
 * row onto the first note, and maps the row status to a payment state.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.discount;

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
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Works on the first note of the request only, matching its batch size of 1.
 */
public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);

        // eBillBatchNo is the submit day as eight yyyyMMdd digits followed by the bankRefKey
        // stored by the submit parse, so both values must be set before querying.
        String eBillBatchNo = info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + info.getBankRefKey();

        Element body = new Element("body");
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        // Uses the bank-level masterIds parameter when the account has no configured master id,
        // the same rule the submit request follows.
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        JDomUtils.addChild(body, "eBillBatchNo", eBillBatchNo);
        // 业务类型
        JDomUtils.addChild(body, "businessType");
        // 开始行数
        JDomUtils.addChild(body, "beginNumber", "   1");
        // 待查数据笔数
        JDomUtils.addChild(body, "queryNumber", "  20");

        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();

        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE28", signedMsg);
    }


    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);
        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // A non-success code marks the note UNKNOWN with the header message; the signed payload is
        // neither validated nor read in that case.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(
                    info,
                    PaymentState.UNKNOWN,
                    rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            // Only successful replies are signature-checked before their lists element is read.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");
            List<Element> dtlLists = dtlListElement.getChildren("list");

            // Only the first row is used; any further rows returned for the batch are ignored.
            Element rs = dtlLists.get(0);
            String status = rs.getChildText("status");
            String billNo = ParserUtils.checkUnNullableElement(rs, "billNo");
            String transJnlNo = rs.getChildText("transJnlNo");
            String eBillStatus = ParserUtils.checkUnNullableElement(rs, "eBillStatus");
            // Bill status 030006 is stored as 110101 and every other status is stored unchanged;
            // the check for 110106 below still compares the original value.
            if (eBillStatus.equals("030006")) {
                info.setNoteStatus("110101");
            } else {
                info.setNoteStatus(eBillStatus);
            }
            info.setBillNo(billNo);
            // The bank journal number is kept in reserved1.
            info.setReserved1(transJnlNo);
            // Row status picks the payment state: 00, 03, 04 and 05 stay SUBMITED, 02 is FAIL, and
            // 06 is UNKNOWN. An unlisted status leaves the state as it was.
            switch (status) {
                case "00":
                    EBGNoteReceivableUtils.setPaymentState(
                            info,
                            PaymentState.SUBMITED,
                            rsp.getResponseCode(),
                            ResManager.loadKDString("银行未处理", "QueryDiscountNoteReceivableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "01":
                    // Status 01 counts as SUCCESS only when the bill status is 110106; otherwise
                    // the note stays SUBMITED so that a later query can confirm it.
                    if (eBillStatus.equals("110106")) {
                        EBGNoteReceivableUtils.setPaymentState(
                                info,
                                PaymentState.SUCCESS,
                                rsp.getResponseCode(),
                                ResManager.loadKDString("处理成功", "QueryDiscountNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    }
                    EBGNoteReceivableUtils.setPaymentState(
                            info,
                            PaymentState.SUBMITED,
                            rsp.getResponseCode(),
                            ResManager.loadKDString("处理成功，请稍后同步", "QueryDiscountNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));

                    break;
                case "02":
                    EBGNoteReceivableUtils.setPaymentState(
                            info,
                            PaymentState.FAIL,
                            rsp.getResponseCode(),
                            ResManager.loadKDString("处理失败", "QueryDiscountNoteReceivableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "03":
                    EBGNoteReceivableUtils.setPaymentState(
                            info,
                            PaymentState.SUBMITED,
                            rsp.getResponseCode(),
                            ResManager.loadKDString("已发送", "QueryDiscountNoteReceivableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "04":
                    EBGNoteReceivableUtils.setPaymentState(
                            info,
                            PaymentState.SUBMITED,
                            rsp.getResponseCode(),
                            ResManager.loadKDString("处理中", "QueryDiscountNoteReceivableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "05":
                    EBGNoteReceivableUtils.setPaymentState(
                            info,
                            PaymentState.SUBMITED,
                            rsp.getResponseCode(),
                            ResManager.loadKDString("银行审核中", "QueryDiscountNoteReceivableImpl_6", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "06":
                    // A rejection is reported as UNKNOWN, not FAIL.
                    EBGNoteReceivableUtils.setPaymentState(
                            info,
                            PaymentState.UNKNOWN,
                            rsp.getResponseCode(),
                            ResManager.loadKDString("被银行拒绝", "QueryDiscountNoteReceivableImpl_7", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                default:
                    break;
            }
        }

        // Returns the request's full list, but only its first note has been updated.
        return receivableInfos;
    }


    /**
     * One note per query, matching the submit side.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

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
     * Returning false means this query never claims a note through match.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }
}
