/*
 * Builds and reads the bank's b2e0111 XML messages, which present receivable notes for payment.
 * pack obtains a token from LoginAccessManager.searchLock and writes the head. It then adds one
 * flat b2e0111-rq per note with account, draft number, booking date, amount, online flag, overdue
 * reason and a memo that is also stored as the note's sequence. parse checks the reply and passes
 * the top-level code to checkTokenValid. It then sets a PaymentState from each b2e0111-rs whose
 * draftno matches a note. Follow-up status queries use QueryPaymentNoteReceivableImpl.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.payment;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0l;
    }

    /**
     * One note per batch is requested from the framework. pack itself accepts up to 50.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * Follow-up queries go through QueryPaymentNoteReceivableImpl with the "020" type code.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0111";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据提示付款(b2e0111)","PaymentNoteReceivableImpl_0","ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Sets a sequence on each note while building the request. The pageTag argument is not used.
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // unavailableRelease runs in finally, so it is reached even when the size check or a note
        // field throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element oRoot = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(oRoot, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0111");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(oRoot, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0111-rq");
            // 50 notes pass and 51 throw, and the check runs before any b2e0111-rq is added.
            if (noteReceivableInfos.size() > 50) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单次请求不能超过50笔", "PaymentNoteReceivableImpl_1", "ebg-note-banks-boc-net",
                        new Object[0]));
            }
            for (int i = 0; i < noteReceivableInfos.size(); i++) {

                Element rq = JDomUtils.addChild(trn, "b2e0111-rq");
                JDomUtils.addChild(rq, "ibknum", "");
                JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());
                JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(i).getBillNo());
                // The booking date is formatted as digits only, in year, month, day order. A null
                // booking date makes this call throw, and the finally block still runs.
                JDomUtils.addChild(rq, "bookdate", noteReceivableInfos.get(i).getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                // The amount is written by string concatenation, so it is sent in its toString
                // form, and a null amount becomes the text "null".
                JDomUtils.addChild(rq, "amount", noteReceivableInfos.get(i).getAmount()+"");
                // Only an autoAccept of exactly "0" sends SM00. Any other value, null included,
                // sends SM01.
                if("0".equals(noteReceivableInfos.get(i).getAutoAccept())){
                    JDomUtils.addChild(rq, "onlflg", "SM00");
                }else{
                    JDomUtils.addChild(rq, "onlflg", "SM01");
                }
                // overdue reason is only sent for operation code 21
                JDomUtils.addChild(rq, "overduereason", "21".equals(noteReceivableInfos.get(i).getOperationCode()) ? noteReceivableInfos.get(i).getExplanation() : "");
                // Unlike the endorsement memo, this memo is the bare sequence with no suffix or
                // explanation. It is stored on the note unchanged.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", sequence);
                noteReceivableInfos.get(i).setSequence(sequence);
            }
            return JDomUtils.root2String(oRoot, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * Updates the request's notes in place and returns the same list.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String CharsetName = RequestContextUtils.getCharset();
        Element oRoot = JDomUtils.string2Root(responseStr, CharsetName);
        Parser.parserB2eError(oRoot);
        Element trans = oRoot.getChild("trans");
        Element trn = trans.getChild("trn-b2e0111-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccess la = LoginAccessManager.searchLock();
        la.checkTokenValid(rspcod);

        // Any top-level code other than B001 sets all notes to UNKNOWN with that code and message,
        // and per-note results are not read.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);

        } else {
            List children = trn.getChildren("b2e0111-rs");
            int size = children.size();
            for (int i = 0; i < size; i++) {
                Element rs = (Element) children.get(i);

                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");

                // obssid is read from every result, whatever its status, and stored only on the
                // first note. Each later result overwrites it.
                String obssid = rs.getChildTextTrim("obssid");
                noteReceivableInfos.get(0).setObssid(obssid);
                noteReceivableInfos.get(0).setBankRefKey(obssid);

                String draftno = rs.getChildTextTrim("draftno");

                // Only a note whose bill number equals the returned draftno is acted on. Results
                // with no matching note leave the list unchanged.
                for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
                    if (!draftno.equals(noteReceivableInfo.getBillNo())) {
                        continue;
                    }
                    // B001 or B266 gives SUBMITED, B999 gives FAIL, and all other codes give
                    // UNKNOWN. This file has no special B053 case.
                    if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {

                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                    } else if ("B999".equals(another_rspcod)) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, another_rspcod, another_rspmsg);
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                    }
                    // Leaves after the first matching note.
                    break;
                }
            }
        }
        return noteReceivableInfos;
    }
}
