/*
 * Submits a batch of payable notes for acceptance via the EE03 transaction and interprets the
 * bank's immediate reply. Pack writes batch-level header fields, then one list entry per note
 * under the cycle element from Packer, summing the note amounts as it goes, and signs the result.
 * Parse turns the reply into payment states. On success it stores the bank's businessId as the
 * obssid of every note. Later status checks are left to QueryAcceptNotePayableImpl, and the obssid
 * is what EE26Utils sends back as businessId.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.accept;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.banks.spdb.dc.services.util.Utils;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class AcceptNotePayableImpl extends AbstractNotePayableImpl {


    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        // A single EE03 request carries at most 20 notes.
        return 20;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }


    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {

        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        int length = notePayableInfos.size();
        NotePayableInfo info = notePayableInfos.get(0);
        BigDecimal totalAmount = BigDecimal.ZERO;
        Element body = new Element("body");
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        // The count is the number of notes in this request, passed through Utils.fixed with a
        // blank fill and width 4.
        JDomUtils.addChild(body, "totalNumber", Utils.fixed(length + "", " ", 4, false));
        // This header total is taken from the first note's own total amount, not from the loop
        // below.
        JDomUtils.addChild(body, "totalAmount", info.getTotalAmount().toString());
        JDomUtils.addChild(body, "eBillType", info.getDraftType());
        // The drawer type is always sent as "RC01", whatever the notes contain.
        JDomUtils.addChild(body, "eDrawerType", "RC01");
        JDomUtils.addChild(body, "eDrawerName");
        JDomUtils.addChild(body, "eDrawerOrgId");
        JDomUtils.addChild(body, "acctNo", info.getDrawerAccNo());
        JDomUtils.addChild(body, "eDrawerBankNo");
        JDomUtils.addChild(body, "eBillingType");
        JDomUtils.addChild(body, "summaryEBillFlag");
        JDomUtils.addChild(body, "discountingEBillFlag");
        JDomUtils.addChild(body, "bargainNo");
        JDomUtils.addChild(body, "invoiceNo");
        JDomUtils.addChild(body, "remark");

        Element cycle = Packer.creatCycleMessage();
        JDomUtils.addChild(body, cycle);

        for (NotePayableInfo p : notePayableInfos) {
            Element list = JDomUtils.addChild(cycle, "list");
            // sequenceNo is the note's zero-based position, padded to four digits, so the first
            // note is "0000" and the third is "0002".
            JDomUtils.addChild(list, "sequenceNo", String.format("%04d", Integer.valueOf(notePayableInfos.indexOf(p))));
            JDomUtils.addChild(list, "billNo", p.getBillNo());
            // Both dates are sent as eight-digit yyyyMMdd strings, so the booking date and the due
            // date must be non-null on every note.
            JDomUtils.addChild(list, "voteDate", p.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(list, "expiryDate", p.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(list, "acceptorName");
            JDomUtils.addChild(list, "acceptorAcctNo");
            JDomUtils.addChild(list, "acceptorBankNo");
            JDomUtils.addChild(list, "applyAcceptanceAmount", p.getAmount().toString());
            JDomUtils.addChild(list, "canTransferFlag", p.getTransferFlag());

            JDomUtils.addChild(list, "ePayeeAcctName", p.getPayeeAccName());
            JDomUtils.addChild(list, "ePayeeAcctNo", p.getPayeeAccNo());
            JDomUtils.addChild(list, "ePayeeBankNo", p.getPayeeBankCnaps());


            // Amounts are summed with BigDecimal, keeping their scale: for example, 100.00 plus
            // 50.5 gives 150.50.
            totalAmount = p.getAmount().add(totalAmount);
        }
        // This summed total is appended after the cycle element, so the body carries it in
        // addition to the earlier header totalAmount taken from the first note.
        JDomUtils.addChild(body, "totalAmount", totalAmount + "");
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE03", signedMsg);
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
        return ResManager.loadKDString("提示承兑", "AcceptNotePayableImpl_2", "ebg-note-banks-spdb-dc");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every note is accepted by this implementation; no field of the note is checked.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // Replies whose code starts with "EYY" are handled before signature validation. Their
        // returnMsg is read from the body of the raw message rather than from signed data.
        if (rsp.getResponseCode().startsWith("EYY")) {
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
            return infos;
        }

        // From here on, body refers to the signed payload returned by validateSignedData, not to
        // the body of the raw envelope.
        String rspData = Signature.getInstance().validateSignedData(responseStr);

        Element body = JDomUtils.string2Root(rspData, encoding);
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            String businessId = body.getChildText("businessId");
            logger.info("获取到的businessId为{}", businessId);
            // isEmpty is used so that a null or an empty businessId both end as UNKNOWN. Without a
            // businessId the follow-up query has nothing to send.
            if (StringUtils.isEmpty(businessId)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), ResManager.loadKDString("提示承兑票据银行未返回businessId,银企票据流程无法继续。,",
                        "AcceptNotePayableImpl_0", "ebg-note-banks-spdb-dc"));
            } else {
                // One EE03 request produces one bank business, so every note in the batch receives
                // the same businessId as its obssid.
                for (NotePayableInfo info : infos) {
                    info.setObssid(businessId);
                }
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行处理中，请稍后同步票据状态",
                        "AcceptNotePayableImpl_1", "ebg-note-banks-spdb-dc"));
            }
        } else {
            // For any other code, the bank's returnMsg is read from the signed payload, and every
            // note in the batch is marked UNKNOWN.
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
        }

        return infos;
    }
}
