/*
 * Builds and reads the bank's b2e0699 XML message, which looks up the current state of one
 * note-receivable sign-in item and turns the reply into a payment state on the request's notes.
 * pack uses only the first note in the request: its bank reference key, and its operation code
 * turned into a three-digit type. It signs the head with a session token taken under the shared
 * login lock. parse checks the outer status and then the inner status. It matches the returned
 * draft number against the note's bill number before copying the note, circulation and transfer
 * fields onto it.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * SignImpl names this class as its default query class, so it is the step that follows a b2e0700
 * sign-in request.
 */
public class QuerySignImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Must match the trncod written into the head in pack, since both name the same bank
        // transaction.
        return "b2e0699";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收同步", "QuerySignImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo NoteReceivableInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Posts to the same servlet path as SignImpl; only the trncod in the head tells the two
        // transactions apart.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String h) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        // The login access taken here is released in the finally block, so it is freed even if
        // reading a bank parameter or building the XML throws.
        final LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token;
            // A bank login ID of "test" sends the fixed "testToken" and never asks the login
            // access for a real token.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }

            Element root = BocNetUtils.createRoot();

            // head
            Element head = JDomUtils.addChild(root, "head");
            // termid, custid and cusopr come from the bank parameters of the current request
            // context, and trnid comes from Packer for each message.
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0699");

            JDomUtils.addChild(head, "token", token);


            // trn
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0699-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0699-rq");
            JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());//收票账号
            // Only the first note is queried, so a request holding several notes still sends a
            // single msgseq.
            JDomUtils.addChild(rq, "msgseq", noteReceivableInfos.get(0).getBankRefKey());
            String transtype = null;
            request.getAcnt().getAccNo();
            // The two-digit operation code gets a leading zero: for example, "10" is sent as "010"
            // and "20" as "020".
            if ("02".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "002";
            } else if ("03".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "003";
            } else if ("10".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "010";
            } else if ("20".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "020";
            }

            JDomUtils.addChild(rq, "transtype", transtype);


            // Serialized with the request context charset, the same charset parse uses to read the
            // reply.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // The reply path is trans, then trn-b2e0699-rs, then status, mirroring the request's
        // trn-b2e0699-rq element.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0699-rs");

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The outer response code goes to the login access's token check before any branching, so
        // a token problem is reported even when the query itself fails.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Any outer code other than B001 marks every note in the list UNKNOWN, passing the outer
        // code and message along.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN
                    , rspcod, rspmsg);
        } else {
            Element brn = trn.getChild("b2e0699-rs");

            Element innerRsp = brn.getChild("status");
            String anotherCode = innerRsp.getChildTextTrim("rspcod");
            innerRsp.getChildTextTrim("rspmsg");

            // The inner status inside b2e0699-rs may be B001 or B054; both go on to read the draft
            // fields.
            if (!"B001".equals(anotherCode) && !"B054".equals(anotherCode)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN
                        , rspcod, rspmsg);
            } else {

                String noteStatus = brn.getChildTextTrim("draftstatus");
                String blcrclsts = brn.getChildTextTrim("blcrclsts");

                //票据号
                String draftno = brn.getChildTextTrim("draftno");

                String transferflg = brn.getChildTextTrim("transferflg");



                // The returned draftno must equal the first note's bill number; otherwise only
                // that note becomes UNKNOWN and its fields are left unchanged.
                if (!draftno.equals(info.getBillNo())) {//票据号不对应
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN
                            , rspcod, rspmsg);
                }  else {
                    info.setNoteStatus(noteStatus);
                    info.setCirStatus(blcrclsts);
                    info.setTransferFlag(transferflg);
                    // A circulation status of TF0302 leaves the note SUBMITED, so a later query
                    // can run again; any other returned status makes it SUCCESS.
                    if(blcrclsts.equals("TF0302")){
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rspcod, rspmsg);
                    }else{
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, rspcod, rspmsg);
                    }

                }
                }

            }


        // Returns the request's own list, updated in place, not a new list.
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
