/*
 * Builds and reads the bank's b2e0700 sign-in message, which sends up to 50 note-receivable items
 * in one request and marks them all from the bank's reply. pack writes one b2e0700-rq element per
 * note. Each element maps the note's operation code to a bank transaction type, and each note gets
 * a new sequence that is stored back on it. The head carries a session token taken under the
 * shared login lock, and the lock is released when packing ends. parse checks the outer status,
 * stores the bank's reference fields on the first note, and gives every note the same state from
 * the inner response code. QuerySignImpl is the follow-up query for these items.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class SignImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Results left SUBMITED or UNKNOWN here are later checked through the b2e0699 query in
        // QuerySignImpl.
        return QuerySignImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0700";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用签收", "SignImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo NoteReceivableInfo) {
        // Accepts every note, so this class handles all sign-in notes routed to it, whatever their
        // operation code.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }



    @Override
    public String pack(BankNoteReceivableRequest request, String h) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        // The 50-item limit is checked before the login lock is taken, so an oversized batch, for
        // example 51 notes, fails without holding the lock.
        if (noteReceivableInfos.size() > 50) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单次请求不能超过50笔", "SignImpl_1", "ebg-note-banks-boc-net", new Object[0]));
        }
        // Released in finally, including when an unsupported operation code throws inside the loop
        // below.
        final LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token;
            // A bank login ID of "test" sends "testToken" and skips getting a token from the login
            // access.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }

            Element root = BocNetUtils.createRoot();

            // head
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0700");
            JDomUtils.addChild(head, "token", token);


            // trn
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0700-rq");
            // The ceitinfo element is written with no content, ahead of all the per-note request
            // elements.
            JDomUtils.addChild(trn,"ceitinfo");


            // Each note gets its own b2e0700-rq sibling under trn-b2e0700-rq, in list order, and
            // all of them use the request's single account number.
            for (int i = 0; i < noteReceivableInfos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0700-rq");

                Element account = JDomUtils.addChild(rq, "account");
                String drawerAccNo = request.getAcnt().getAccNo();
                String transtype=null;
                //签收类型
                String code = noteReceivableInfos.get(i).getOperationCode();
                if("02".equals(code)){
                    transtype = "A4";
                }else if("03".equals(code)){
                    transtype = "A8";
                }else if("10".equals(code)){
                    transtype = "C3";
                }else if("17".equals(code)){
                    transtype = "B5";
                }else if("18".equals(code)){
                    transtype = "E3";
                }else if("19".equals(code)){
                    transtype = "E6";
                }else if("20".equals(code)){
                    transtype = "G1";
                }else if("23".equals(code)){
                    transtype = "H3";
                }else{
                    // Any other code aborts the whole batch, so no message is produced even if the
                    // earlier notes were valid.
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的签收业务类型，请检查transtype字段是否正确", "SignImpl_2", "ebg-note-banks-boc-net", new Object[0]));
                }

                JDomUtils.addChild(account, "actacn", drawerAccNo);
                // A new sequence is generated for each note, saved on the note, and sent as both
                // insid and memo, which ties the bank's record to this note.
                String sequence = Sequence.genSequence();
                noteReceivableInfos.get(i).setSequence(sequence);

                JDomUtils.addChild(rq, "insid", sequence);
                //子范围
                JDomUtils.addChild(rq, "scbintvl", noteReceivableInfos.get(i).getSubRange());
                JDomUtils.addChild(rq, "transtype", transtype);
                String msgseq = noteReceivableInfos.get(i).getBankRefKey();

                JDomUtils.addChild(rq, "msgseq", msgseq);


                // bacflg is taken directly from the note's otherInfo.
                JDomUtils.addChild(rq, "bacflg", noteReceivableInfos.get(i).getOtherInfo());
                JDomUtils.addChild(rq, "memo", sequence);

                noteReceivableInfos.get(i).setSequence(sequence);

                //回执地址
                JDomUtils.addChild(rq, "asaddr", "");
                //协议号
                JDomUtils.addChild(rq, "agrno");

                //金额
                JDomUtils.addChild(rq, "amount", "");


            }

            // Serialized with the request context charset, which parse also uses to read the
            // reply.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());


        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0700-rs");
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The token check runs on the outer code before the reply is interpreted.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // An outer code other than B001 marks every note UNKNOWN and skips the inner response
        // entirely.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN
                    , rspcod, rspmsg);
        } else {
            // Only one b2e0700-rs element is read, so its single code decides the state of every
            // note in the batch.
            Element brn = trn.getChild("b2e0700-rs");
            String innerRspcod = brn.getChildTextTrim("rspcod");
            String msgseq = brn.getChildTextTrim("msgseq");
            String obssid = brn.getChildTextTrim("obssid");


            // The bank's obssid and msgseq are stored only on the first note.
            noteReceivableInfos.get(0).setObssid(obssid);
            noteReceivableInfos.get(0).setRspserialno(msgseq);
            // B001 or B266 marks all notes SUBMITED; the stored code is the outer rspcod formatted
            // into the localized "submitted to bank" text.
            if ("B001".equals(innerRspcod) ||  "B266".equals(innerRspcod)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED
                        , String.format(ResManager.loadKDString("%s已提交到银行", "SignImpl_3", "ebg-note-banks-boc-net", new Object[0]), rspcod), rspmsg);
            }else if ("B999".equals(innerRspcod)
                   || "B442".equals(innerRspcod) || "B053".equals(innerRspcod)) {

                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL
                        , innerRspcod, rspmsg);
            } else {
                // Any other inner code leaves the notes UNKNOWN, with the inner code and the outer
                // message.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN
                        , innerRspcod, rspmsg);
            }

        }
        return noteReceivableInfos;
    }
}
