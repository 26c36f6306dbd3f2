/*
 * Submits a batch of notes to the bank under transaction "EE04" and reads back the bank's
 * acknowledgement. pack builds one body: header fields come from the first info, and one list
 * entry is written per info. It sums the amounts into totalAmount, signs the serialized body and
 * wraps it with Packer.packToReqMsg. parse stores the returned businessId on every info as its
 * obssid and marks the batch SUBMITED. The final outcome is then read through
 * QueryReceiveNotePayableImpl, which defaultQueryClass names.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.receive;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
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
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiveNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        // Up to 20 infos per request; pack writes their count into totalNumber.
        return 20;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        logger.info("提示收票打包开始");
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        int length = notePayableInfos.size();
        // Header fields (draft type, drawer account, acceptor bank name) are read from the first
        // info only. The list must be non-empty and should share these values.
        NotePayableInfo info = notePayableInfos.get(0);
        Element body = new Element("body");
        BigDecimal totalAmount = BigDecimal.ZERO;
        // A master ID configured for the account takes precedence. When none is configured (null),
        // the "masterIds" bank parameter is used instead.
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        // The count is padded with spaces to width 4 by Utils.fixed; for example, 3 infos gives
        // "3" padded to four characters.
        JDomUtils.addChild(body, "totalNumber", Utils.fixed(length + "", " ", 4, false));
        JDomUtils.addChild(body, "eBillType", info.getDraftType());
        boolean isSameBank  = false;
        if (info.getAcceptorBankName() !=null){
            if (SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(),info.getAcceptorBankName()).equals("1")){
                isSameBank = true;
            }
        }
        // eDrawerType is fixed to "RC01", and the drawer detail elements that follow are written
        // with no value.
        JDomUtils.addChild(body, "eDrawerType", "RC01");
        JDomUtils.addChild(body, "eDrawerName");
        JDomUtils.addChild(body, "eDrawerOrgId");
        JDomUtils.addChild(body, "acctNo", info.getDrawerAccNo());
        JDomUtils.addChild(body, "eDrawerBankNo");
        JDomUtils.addChild(body, "eBillingType");
        JDomUtils.addChild(body, "summaryEBillFlag");
        JDomUtils.addChild(body, "discountingEBillFlag");
        JDomUtils.addChild(body, "bargainNo");
        JDomUtils.addChild(body, "remark");
        // The cycle element is attached to the body first and then filled with one list entry per
        // info.
        Element cycle = Packer.creatCycleMessage();
        JDomUtils.addChild(body, cycle);
        for (NotePayableInfo p : notePayableInfos) {

            Element list = JDomUtils.addChild(cycle, "list");
            // sequenceNo is the info's zero-based position padded to four digits: the first info
            // gives "0000" and the third gives "0002".
            JDomUtils.addChild(list, "sequenceNo", String.format("%04d", notePayableInfos.indexOf(p)));
            JDomUtils.addChild(list, "billNo", p.getBillNo());
            // Both dates are written in the basic yyyyMMdd pattern with no separators.
            JDomUtils.addChild(list, "voteDate", p.getBookingDate().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(list, "expiryDate", p.getDueDate().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(list, "acceptorName", p.getAcceptorAccName());
            JDomUtils.addChild(list, "acceptorAcctNo", p.getAcceptorAccNo());
            JDomUtils.addChild(list, "acceptorBankNo", p.getAcceptorBankCnaps());
            JDomUtils.addChild(list, "applyAcceptanceAmount", p.getAmount().toString());
            JDomUtils.addChild(list, "canTransferFlag", p.getTransferFlag());
            JDomUtils.addChild(list, "ePayeeAcctName", p.getPayeeAccName());
            JDomUtils.addChild(list, "ePayeeAcctNo", p.getPayeeAccNo());
            JDomUtils.addChild(list, "ePayeeBankNo", p.getPayeeBankCnaps());


            // The running sum uses BigDecimal addition, so scales combine exactly: 100.00 plus
            // 50.5 gives 150.50.
            totalAmount = p.getAmount().add(totalAmount);
        }
        // totalAmount is added only after the loop, since it needs the sum of every info's amount.
        JDomUtils.addChild(body, "totalAmount", totalAmount + "");

        // The body is serialized without an XML declaration in the request charset and signed.
        // Only the signed text is wrapped into the outgoing message.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE04", signedMsg);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        logger.info("提示收票解析开始");
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // Codes starting with "EYY" are handled before any signature check. returnMsg is read from
        // the raw response's body, and the whole batch becomes UNKNOWN.
        if (rsp.getResponseCode().startsWith("EYY")) {
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
            return infos;
        }
        // Every other response goes through signature validation, and its payload becomes the body
        // read below.
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, encoding);
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            // One businessId covers the whole batch and is stored as the obssid of every info. An
            // empty value marks the batch FAIL, because the later status query has nothing to
            // follow.
            String businessId = body.getChildText("businessId");
            if (StringUtils.isEmpty(businessId)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("提示收票据银行未返回businessId,银企票据流程无法继续。,", "ReceiveNotePayableImpl_2","ebg-note-banks-spdb-dc",new Object[0]));
            } else {
                for (NotePayableInfo info : infos) {
                    info.setObssid(businessId);
                }
                // SUBMITED rather than SUCCESS: the final state is decided by the follow-up query.
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行处理中", "ReceiveNotePayableImpl_3","ebg-note-banks-spdb-dc",new Object[0]));
            }
        } else {
            // For other codes, returnMsg comes from the validated payload, and the batch is marked
            // UNKNOWN rather than FAIL.
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
        }
        return infos;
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
        return ResManager.loadKDString("提示收票", "ReceiveNotePayableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every info, regardless of draft type or bank.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
