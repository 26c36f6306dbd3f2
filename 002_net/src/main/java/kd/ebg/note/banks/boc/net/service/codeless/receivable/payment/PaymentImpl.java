/*
 * Runs the b2e0695 prompt-payment exchange with the bank's B2E servlet for a batch of receivable
 * notes. pack locks the shared login to get a token and writes one b2e0695-rq block per note. Each
 * block carries a generated sequence, which is also stored on its note. The finally block releases
 * the lock. parse checks the overall status, then matches each returned b2e0695-rs block to a note
 * by draft number to set its bank reference and payment state. It returns the request's own note
 * list, changed in place.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.QueryReceiveImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PaymentImpl extends AbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return (Class<? extends IQueryNoteReceivable>) (Class) QueryReceiveImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0695";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款", "PaymentImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String bizCode) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The lock is taken before the try so that the finally below always releases it, even if
        // building the request throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token;
            // A bank login ID of "test" swaps in a fixed token instead of the login's real one.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            // The code is written out here rather than read from getBizCode, which returns the
            // same value.
            JDomUtils.addChild(head, "trncod", "b2e0695");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0695-rq");
            JDomUtils.addChild(trn, "ceitinfo");

            // One b2e0695-rq block is written per note, in list order. An empty list sends only
            // the header and an empty ceitinfo element.
            for (int i = 0; i < noteReceivableInfos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0695-rq");
                //账号
                JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());
                //票号
                JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(i).getBillNo());
                //子票区间
                JDomUtils.addChild(rq, "scbintvl", noteReceivableInfos.get(i).getSubRange());
                //金额
                JDomUtils.addChild(rq, "amount", noteReceivableInfos.get(i).getAmount() + "");
                // The explanation goes out as the overdue reason only for operation code "21". For
                // any other code the element is sent empty.
                JDomUtils.addChild(rq, "overduereason", "21".equals(noteReceivableInfos.get(i).getOperationCode()) ? noteReceivableInfos.get(i).getExplanation() : "");
                // Unlike endorsement, the note keeps the bare sequence while the memo gets "@KD"
                // appended, and insid is that same sequence. For sequence S1 the memo is "S1@KD"
                // and both insid and the stored sequence are "S1".
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", sequence + "@KD");
                noteReceivableInfos.get(i).setSequence(sequence);
                JDomUtils.addChild(rq, "insid", sequence);
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0695-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The overall response code goes to the login's token check before any branch on it.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Any overall code but B001 marks the whole batch UNKNOWN without reading per-note
        // entries.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            // There is no batch-wide failure code here. Each entry affects only the note whose
            // draft number it carries.
            List<Element> list = trn.getChildren("b2e0695-rs");
            for (int i = 0, size = list.size(); i < size; i++) {
                Element rs = list.get(i);
                Element anotherStatus = rs.getChild("status");
                String another_rspcod = anotherStatus.getChildTextTrim("rspcod");
                String another_rspmsg = anotherStatus.getChildTextTrim("rspmsg");
                String obssid = rs.getChildTextTrim("obssid");
                String draftno = rs.getChildTextTrim("draftno");
                for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
                    // The first note with a matching draft number is updated, and the break stops
                    // the search. Notes that no entry names keep their earlier state.
                    if (draftno.equals(noteReceivableInfo.getBillNo())) {
                        noteReceivableInfo.setObssid(obssid);
                        noteReceivableInfo.setBankRefKey(obssid);
                        // B001 and B266 mean submitted, B999 means failed, and any other code
                        // leaves the note UNKNOWN.
                        if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                        } else if ("B999".equals(another_rspcod)) {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, another_rspcod, another_rspmsg);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                        }
                        break;
                    }
                }
            }

        }
        return noteReceivableInfos;
    }
}
