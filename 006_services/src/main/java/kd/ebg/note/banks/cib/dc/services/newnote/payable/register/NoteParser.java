package kd.ebg.note.banks.cib.dc.services.newnote.payable.register;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 出票应答：sign-on failure leaves the notes UNKNOWN, a transaction failure marks them FAIL, and
 * an accepted request marks them SUBMITED for the status query.
 */
public class NoteParser {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteParser.class);

    public void parseCommon(List<NotePayableInfo> notePayableInfos, String rspStr) {
        parse(notePayableInfos, rspStr, "NEWEBDRAWTRNRS");
    }

    /**
     * 在线融资出票申请应答. The bank's server serial (SRVRID) of the application is kept as each
     * note's rspserialno.
     */
    public void parseOnline(List<NotePayableInfo> notePayableInfos, String rspStr) {
        Element trnrs = parse(notePayableInfos, rspStr, "NEWEBDRAWFINANCETRNRS");
        // Without RSBODY the rspserialno stays unset. Otherwise every note gets the same SRVRID.
        if (trnrs != null && trnrs.getChild("RSBODY") != null) {
            String srvrId = JDomUtils.getChildText(trnrs.getChild("RSBODY"), "SRVRID");
            notePayableInfos.forEach(info -> info.setRspserialno(srvrId));
        }
    }

    /** The transaction element when the bank accepted the request, else null. */
    private Element parse(List<NotePayableInfo> notePayableInfos, String rspStr, String trnrsName) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        // A sign-on failure leaves the outcome open, so the notes become UNKNOWN rather than FAIL
        // and the transaction status is not read.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return null;
        }
        Element trnrs = root.getChild("SECURITIES_MSGSRSV1").getChild(trnrsName);
        Element status = trnrs.getChild("STATUS");
        String code = JDomUtils.getChildText(status, "CODE");
        String message = JDomUtils.getChildText(status, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + message);
        // The bank rejected the transaction, so the notes FAIL with its code and message.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, code, message);
            return null;
        }
        // Accepted but not finished: SUBMITED with an empty code, settled later by the status
        // query.
        EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, "", message);
        return trnrs;
    }
}
