/*
 * Builds and reads the b2e0688 revocation request for paperless payable notes. pack takes the
 * first NotePayableInfo of the request and puts its drawer account, bank batch sequence id and
 * sub-range under a header that carries a login token and the biz code. It returns the XML string,
 * sent to the servlet path set in configFactory. parse marks every info FAIL when the bank returns
 * its generic error block or a non-B001 outer code. Otherwise it maps each returned b2e0688-rs
 * item's inner code onto the infos it matches, and submitted ones are tagged for follow-up by
 * QueryPayableImpl.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * B2E0688 无纸化票据撤票
 */
public class RevocationImpl extends AbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // After this request is submitted, its status is followed up by QueryPayableImpl.
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * The same code is passed to Packer.getHeader in pack, so the header and the trn-b2e0688-rq
     * element must be changed together.
     */
    public String getBizCode() {
        return "b2e0688";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("撤票", "RevocationImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extraParam) {
        // The login access is taken before the try so that the finally block releases it on every
        // exit, including when get(0) throws on an empty list.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {
            List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();
            // Only the first info is packed; further infos are not sent, though parse later
            // updates the whole list.
            NotePayableInfo info = notePayableInfoList.get(0);

            String token = null;
            // When the context's bank login ID is "test", a fixed token replaces the session token
            // from the login access.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = loginAccess.getToken();
            }

            org.jdom2.Element root = Packer.getHeader(token, getBizCode());

            org.jdom2.Element trans = JDomUtils.addChild(root, "trans");
            org.jdom2.Element trn = JDomUtils.addChild(trans, "trn-b2e0688-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            org.jdom2.Element rq = JDomUtils.addChild(trn, "b2e0688-rq");
            JDomUtils.addChild(trn, "ceitinfo");

            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
            JDomUtils.addChild(rq, "insid", info.getBankBatchSeqId());
            JDomUtils.addChild(rq, "scbintvl", info.getSubRange());

            // Serialized with the request context charset, the same charset parse uses to read the
            // reply.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        org.jdom2.Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        org.jdom2.Element trans = root.getChild("trans");
        org.jdom2.Element trn = trans.getChild("trn-b2e0688-rs");
        // A missing trn-b2e0688-rs means the bank answered with the generic error block; its code
        // and message are copied onto every info as FAIL.
        if (trn == null) {
            org.jdom2.Element b2eerror = trans.getChild("trn-b2eerror-rs");

            org.jdom2.Element status = b2eerror.getChild("status");
            // 在status元素之间的文件
            String rspcod = status.getChildTextTrim("rspcod");
            // 返回代码消息内容
            String rspmsg = status.getChildTextTrim("rspmsg");

            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod, rspmsg);
            return notePayableInfos;
        }
        //错误代码错误消息内容
        org.jdom2.Element status = trn.getChild("status");
        //在status元素之间的文件
        String rspcod = status.getChildTextTrim("rspcod");
        //返回代码消息内容
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The outer code goes to the login access before it is judged, so the token check sees
        // both successful and failed replies.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Any outer code other than B001 fails the whole list with that code and message; only
        // B001 leads on to per-note results.
        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod, rspmsg);
        } else {
            List list = trn.getChildren("b2e0688-rs");
            int size = list.size();
            for (int i = 0; i < size; i++) {
                org.jdom2.Element rs = (org.jdom2.Element) list.get(i);
                String draftno = rs.getChildTextTrim("draftno");
                org.jdom2.Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                String obssid = rs.getChildText("obssid");
                for (NotePayableInfo notePayableInfo : notePayableInfos) {
                    // An item updates each info whose bill number equals its draftno, and when
                    // draftno is the fixed literal it updates every info in the list.
                    if (draftno.equals(notePayableInfo.getBillNo()) || draftno.equals("12345678910")) {
                        // The bank's obssid is kept both as obssid and as the response serial
                        // number.
                        notePayableInfo.setObssid(obssid);
                        notePayableInfo.setRspserialno(obssid);
                        // Inner B001 or B266 gives SUBMITED plus query type "revocation", and B999
                        // or B076 gives FAIL. Any other inner code gives UNKNOWN; for example, an
                        // item with B076 fails its note with the bank's own message.
                        if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {
                            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                            notePayableInfo.setQueryType("revocation");
                        } else if ("B999".equals(another_rspcod) || "B076".equals(another_rspcod)) {
                            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, another_rspcod, another_rspmsg);
                        } else {
                            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                        }
                    }
                }
            }
        }
        // Infos that no returned item matched keep whatever state they arrived with.
        return notePayableInfos;
    }


}
