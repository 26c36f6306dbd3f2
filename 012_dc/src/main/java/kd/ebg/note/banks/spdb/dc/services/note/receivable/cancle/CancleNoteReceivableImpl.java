/*
 * Submits the cancellation of receivable notes to the bank and records the bank's first answer.
 * pack lists every info of the request, each with its amount, bill number and the original
 * transaction's date and journal number. It signs the body and wraps it under "FE05". parse then
 * sets UNKNOWN, FAIL or SUBMITED on all infos. On acceptance, the bank's businessId replaces the
 * first info's bankRefKey. QueryCancleNoteReceivableImpl, the class named by defaultQueryClass,
 * sends that value back to learn the final outcome.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.cancle;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {


    @Override
    public int getBatchSize() {
        // Batch size of one, although pack still loops over whatever list it receives and reports
        // that list's size as totalNumber.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        int length = noteReceivableInfos.size();
        BigDecimal totalAmout = BigDecimal.ZERO;
        Element body = new Element("body");
        // Uses the account's configured master id, or the "masterIds" bank parameter when that
        // lookup returns null; only null triggers the fallback.
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID == null){
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        }else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        JDomUtils.addChild(body, "eBillBatchNo");
        JDomUtils.addChild(body, "totalNumber", length + "");
        JDomUtils.addChild(body, "totalAmount");
        // The per-note entries go inside a cycle element from Packer, one "list" child per info,
        // in list order.
        Element cycle = Packer.creatCycleMessage();
        JDomUtils.addChild(body, cycle);
        for(NoteReceivableInfo p:noteReceivableInfos){
            Element list = JDomUtils.addChild(cycle, "list");
            BigDecimal temp = p.getAmount();
            totalAmout = totalAmout.add(temp);
            // sequenceNo is the zero-based position found by indexOf, padded to four digits: the
            // first info gives "0000" and the third gives "0002".
            JDomUtils.addChild(list, "sequenceNo", String.format("%04d", noteReceivableInfos.indexOf(p)));
            JDomUtils.addChild(list, "jnlSeqnoID", p.getReserved1());
            JDomUtils.addChild(list, "eDrawerNo", p.getBillNo());
            // toPlainString keeps the amount free of exponent notation, so a value held as 1E+3 is
            // sent as 1000.
            JDomUtils.addChild(list, "eBillAmount", temp.toPlainString());
            // The original transaction's date, yyyyMMdd (for example 20240105), is the caller's
            // bankRefDate: this note's own submit time is not set until this request has been sent.
            JDomUtils.addChild(list, "oldTransDate", p.getBankRefDate());
            // At this point bankRefKey still holds the original transaction's journal number.
            // parse later overwrites it with this cancellation's businessId, so pack must run
            // before parse for the same info.
            JDomUtils.addChild(list, "oldTransJnlNo", p.getBankRefKey());
        }
        String srcSign=JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign= Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("FE05", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // For "EYY"-prefixed codes, returnMsg is taken from the unsigned raw body. All infos are
        // marked UNKNOWN, and the method returns before signature validation.
        if (rsp.getResponseCode().startsWith("EYY")) {
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
            return infos;
        }
        // All other replies are validated, and the validated data supplies businessId and
        // returnMsg.
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, encoding);
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            String businessId = body.getChildText("businessId");
            if (StringUtils.isEmpty(businessId)) {
                // An accepted reply without a businessId is a FAIL, because the follow-up query
                // has nothing to send.
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(),
                        ResManager.loadKDString("撤销操作银行未返回businessId,银企票据流程无法继续。,", "CancleNoteReceivableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));

            } else {
                // Only the first info receives businessId, stored as bankRefKey, which is where
                // the query step reads it back.
                infos.get(0).setBankRefKey(businessId);
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行处理中", "CancleNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
            }
        } else {
            // A code that is neither success nor "EYY" gives UNKNOWN, with returnMsg from the
            // validated body.
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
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
        return ResManager.loadKDString("撤销", "CancleNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public long getBankInterval(){
        return 0l;
    }
}
