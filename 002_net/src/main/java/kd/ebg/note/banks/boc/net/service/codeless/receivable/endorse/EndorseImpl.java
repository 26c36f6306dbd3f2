/*
 * Runs the b2e0701 endorsement exchange with the bank's B2E servlet for a batch of receivable
 * notes. pack takes the shared login lock to get a session token and builds one XML request with a
 * b2e0701-rq block per note. It also stamps each note with the memo it sends, and it releases the
 * lock in a finally block. parse reads the reply, checks the overall status code, then matches
 * each returned b2e0701-rs block to a note by draft number and sets that note's bank reference and
 * payment state. Both steps change the notes held in the request's own list, and parse returns
 * that same list.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.endorse;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class EndorseImpl extends AbstractNoteReceivableImpl {

    /**
     * Used only in parse, to log each returned draft number and every note number compared against
     * it.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseImpl.class);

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
        return "b2e0701";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书", "EndorseImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Endorsement and prompt payment both post to the same servlet path; only the trncod and
        // element names differ.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String bizCode) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The lock is taken before the try, so the finally below releases it even when reading a
        // parameter or building an element throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token;
            // When the bank login ID is "test", a fixed token is sent and the login's own token is
            // not read.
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
            JDomUtils.addChild(head, "trncod", this.getBizCode());
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0701-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            // One b2e0701-rq block is written per note, in list order. An empty list gives a
            // request holding only the header and an empty ceitinfo element.
            for (int i = 0; i < noteReceivableInfos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0701-rq");
                // insid here is the note's bank detail sequence ID, not the generated sequence
                // used for the memo.
                JDomUtils.addChild(rq, "insid", noteReceivableInfos.get(i).getBankDetailSeqId());
                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "actacn", request.getAcnt().getAccNo());
                JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(i).getBillNo());
                JDomUtils.addChild(rq, "scbintvl", noteReceivableInfos.get(i).getSubRange());
                // toPlainString keeps exponents out of the amount, so a value held as 1E+3 is sent
                // as "1000".
                JDomUtils.addChild(rq, "amount", noteReceivableInfos.get(i).getAmount().toPlainString());
                Element endorseinfo = JDomUtils.addChild(rq, "endorseinfo");
                JDomUtils.addChild(endorseinfo, "cnaps", noteReceivableInfos.get(i).getPayeeBankCnaps());
                JDomUtils.addChild(endorseinfo, "actacn", noteReceivableInfos.get(i).getPayeeAccNo());
                JDomUtils.addChild(endorseinfo, "actnam", noteReceivableInfos.get(i).getPayeeAccName());
                JDomUtils.addChild(rq, "transferflg", noteReceivableInfos.get(i).getTransferFlag());
                // The memo is a new sequence plus "@KD", followed by the explanation when it is
                // non-empty. For sequence S1 and explanation "rent" the memo is "S1@KDrent". That
                // full string is also stored as the note's sequence.
                String sequence = Sequence.genSequence()+"@KD";
                if (StringUtils.isNotEmpty(noteReceivableInfos.get(i).getExplanation())) {
                    sequence = sequence + noteReceivableInfos.get(i).getExplanation();
                }

                JDomUtils.addChild(rq, "memo", sequence);
                noteReceivableInfos.get(i).setSequence(sequence);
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
        Element trn = trans.getChild("trn-b2e0701-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The overall response code goes to the login's token check before any branch on its
        // value.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Any overall code other than B001 marks every note in the batch UNKNOWN, and no per-note
        // entries are read.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            List<Element> list = trn.getChildren("b2e0701-rs");
            for (int i = 0, size = list.size(); i < size; i++) {
                Element rs = list.get(i);
                Element anotherStatus = rs.getChild("status");
                String another_rspcod = anotherStatus.getChildTextTrim("rspcod");
                String another_rspmsg = anotherStatus.getChildTextTrim("rspmsg");
                // A B053 entry marks the whole batch FAIL, not just its own note, and skips
                // matching for that entry. A later entry can still overwrite the state of its own
                // note.
                if ("B053".equals(another_rspcod)) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, another_rspcod, another_rspmsg);
                    continue;
                }
                String obssid = rs.getChildTextTrim("obssid");
                String draftno = rs.getChildTextTrim("draftno");
                logger.info("当前背书返回票据号码：{}", draftno);
                // Notes are matched by draft number. The break stops at the first note with that
                // number, so a later note with the same number is not updated. Notes with no
                // returned entry keep their earlier state, and entries with no matching note
                // change nothing.
                for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
                    logger.info("遍历应收票据对象的票据号码:{}", noteReceivableInfo.getBillNo());
                    if (draftno.equals(noteReceivableInfo.getBillNo())) {
                        noteReceivableInfo.setBankRefKey(obssid);
                        noteReceivableInfo.setObssid(obssid);
                        // B001 and B266 both count as submitted, B999 as failed, and any other
                        // entry code leaves the note UNKNOWN.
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
        // The list returned is the request's own list, updated in place.
        return noteReceivableInfos;
    }
}
