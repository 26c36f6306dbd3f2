/*
 * Builds and reads the bank's b2e0280 XML messages, which submit endorsements of electronic
 * receivable notes. pack takes a token from the LoginAccess returned by
 * LoginAccessManager.searchLock and writes it into a head with the terminal, customer and operator
 * parameters. It then adds one b2e0280-rq per note and stores each generated memo on that note as
 * its sequence. parse checks the reply, passes the top-level code to checkTokenValid, and maps
 * each per-note result to a PaymentState on the request's own list. Status follow-up goes to the
 * class returned by defaultQueryClass.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    /**
     * Logger used only in parse, to trace the returned draft number against each note's bill
     * number.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0l;
    }

    /**
     * The framework is asked for one note per batch, but pack itself loops over whatever list it
     * receives and only rejects lists longer than 50.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * The query implementation that follows up endorsements submitted here, which sends b2e0113
     * rather than b2e0280.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * Same code that pack writes into the head's trncod and that names the trn-b2e0280-rq and
     * trn-b2e0280-rs elements.
     */
    @Override
    public String getBizCode() {
        return "b2e0280";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电票背书(b2e0280)","EndorseNoteReceivableImpl_0","ebg-note-banks-boc-net",new Object[0]);
    }

    /**
     * Accepts every note, so this implementation is chosen regardless of the note's contents.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * All four classes here post to this same servlet path, and the trncod in the head selects the
     * transaction.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Returns the serialized request and, as a side effect, sets a sequence on every note in the
     * request. The pageTag argument is not used.
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The LoginAccess is held for the whole build and unavailableRelease runs in finally, so
        // it is still called when the 50-note check or any field access throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();

            Element oRoot = BocNetUtils.createRoot();

            Element head = JDomUtils.addChild(oRoot, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr",RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0280");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(oRoot, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0280-rq");

            // Checked after the head is built but before any note is added: 50 notes pass, 51
            // throw a service exception and nothing is returned.
            if (noteReceivableInfos.size() > 50) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单次请求不能超过50笔","EndorseNoteReceivableImpl_1","ebg-note-banks-boc-net",new Object[0]));
            }
            for (int i = 0; i < noteReceivableInfos.size(); i++) {

                Element rq = JDomUtils.addChild(trn, "b2e0280-rq");
                Element account = JDomUtils.addChild(rq, "account");
                // The bank number is always sent empty. Only the paying account number from the
                // request identifies the account.
                JDomUtils.addChild(account, "ibknum", "");
                JDomUtils.addChild(account, "actacn", request.getAcnt().getAccNo());
                JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(i).getBillNo());
                Element endorseinfo = JDomUtils.addChild(rq, "endorseinfo");
                // The counterparty (endorsee) is taken from the note's payee fields: bank CNAPS
                // code, account number and account name.
                JDomUtils.addChild(endorseinfo, "cnaps", noteReceivableInfos.get(i).getPayeeBankCnaps());
                JDomUtils.addChild(endorseinfo, "actacn", noteReceivableInfos.get(i).getPayeeAccNo());
                JDomUtils.addChild(endorseinfo, "actnam", noteReceivableInfos.get(i).getPayeeAccName());
                JDomUtils.addChild(rq, "transferflg", noteReceivableInfos.get(i).getTransferFlag());
                // The memo is a fresh sequence plus "@KD" plus the explanation when it is not
                // empty. For sequence S and explanation "abc" it is "S@KDabc", and with no
                // explanation it is "S@KD". The same string is stored on the note, so the stored
                // sequence always equals the memo sent.
                String sequence = Sequence.genSequence() + "@KD";
                if (StringUtils.isNotEmpty(noteReceivableInfos.get(i).getExplanation())) {
                    sequence += noteReceivableInfos.get(i).getExplanation();
                }
                JDomUtils.addChild(rq, "memo", sequence);
                noteReceivableInfos.get(i).setSequence(sequence);
            }
            // Serialized with the request context charset, which parse also uses to read the
            // reply.
            return JDomUtils.root2String(oRoot, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * Updates the notes in the request list in place and returns that same list.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String CharsetName = RequestContextUtils.getCharset();
        Element oRoot = JDomUtils.string2Root(responseStr, CharsetName);
        // Called before any element is read, so error replies go to parserB2eError before trans or
        // status is accessed.
        Parser.parserB2eError(oRoot);
        Element trans = oRoot.getChild("trans");
        Element trn = trans.getChild("trn-b2e0280-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The top-level response code is handed to checkTokenValid before any note state is set.
        LoginAccess la = LoginAccessManager.searchLock();
        la.checkTokenValid(rspcod);

        // Any top-level code other than B001 marks every note UNKNOWN with that code and message,
        // and no per-note results are read.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);

        } else {
            // Each b2e0280-rs element carries one note's result and has its own status block.
            List children = trn.getChildren("b2e0280-rs");
            int size = children.size();
            for (int i = 0; i < size; i++) {
                Element rs = (Element) children.get(i);
                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                // B053 marks the whole list FAIL without reading obssid or matching draftno. Every
                // other code goes through the draft-number match below.
                if (!"B053".equals(another_rspcod)) {
                    String obssid = rs.getChildTextTrim("obssid");
                    // obssid is written only to the first note, and each later result overwrites
                    // it. With a batch size of one, that note is the only one.
                    noteReceivableInfos.get(0).setObssid(obssid);
                    noteReceivableInfos.get(0).setBankRefKey(obssid);
                    String draftno = rs.getChildTextTrim("draftno");
                    logger.info("当前背书返回票据号码：{}", draftno);
                    // Finds the note whose bill number equals the returned draftno. If none
                    // matches, this result changes nothing.
                    for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
                        logger.info("遍历应收票据对象的票据号码:{}", noteReceivableInfo.getBillNo());
                        if (!draftno.equals(noteReceivableInfo.getBillNo())) {
                            continue;
                        }
                        // B001 or B266 gives SUBMITED, B999 gives FAIL, and any other code gives
                        // UNKNOWN. setPaymentState receives the whole list, not just the matched
                        // note.
                        if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {

                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                        } else if ("B999".equals(another_rspcod)) {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, another_rspcod, another_rspmsg);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                        }
                        // Stops after the first note with this draft number, so duplicate bill
                        // numbers are checked only once per result.
                        break;
                    }
                } else {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, another_rspcod, another_rspmsg);
                }
            }
        }
        return noteReceivableInfos;
    }
}
