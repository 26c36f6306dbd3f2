/*
 * Builds the bank's b2e0105 request that submits drafts for acceptance, and maps the bank's reply
 * back onto the same NotePayableInfo objects. pack takes a login access, writes a header carrying
 * its token and the bank parameters, then adds one rq element per draft, and releases the access
 * in a finally block. Each draft gets a fresh sequence, written both into the request memo and
 * onto the info. QueryAcceptNotePayableImpl, named by defaultQueryClass, later matches that
 * sequence against the bank's receipt memo. parse checks the token code first, then either fails
 * the whole batch or sets each draft's state from its own result, found by draft number.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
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
 * @description 提示承兑
 */
public class AcceptNotePayableImpl extends AbstractNotePayableImpl {
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * Later status checks for drafts submitted here run through this query class, which relies on
     * the sequence that pack stores on each info.
     */
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑 (b2e0105)", "AcceptNotePayableImpl_0",
                "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {

        // The access is taken outside the try, so the finally block releases exactly the access
        // obtained here, even when packing throws.
        LoginAccess la = LoginAccessManager.searchLock();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {
            String token = la.getToken();
            // 下面的组包使用了DOM
            // head
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");

            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", this.getBizCode());
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            // The element name is derived from the biz code, giving "trn-b2e0105-rq"; parse looks
            // for the matching "trn-b2e0105-rs".
            Element trn = JDomUtils.addChild(trans, "trn-" + this.getBizCode() + "-rq");



            // The limit is checked before any item is added and before anything is returned, so 50
            // drafts pass and 51 throw a service exception.
            if (infos.size()>50) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("批量不能超过50笔", "AcceptNotePayableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            for (int i=0;i<infos.size();i++) {
                Element rq = JDomUtils.addChild(trn, this.getBizCode() + "-rq");
                JDomUtils.addChild(rq, "ibknum", infos.get(i).getDrawerBankCnaps());
                JDomUtils.addChild(rq, "actacn", infos.get(i).getDrawerAccNo());
                JDomUtils.addChild(rq, "draftno", infos.get(i).getBillNo());
                JDomUtils.addChild(rq, "comnum", "");
                JDomUtils.addChild(rq, "invnum", "");
                // Each draft gets its own sequence, so drafts in one batch carry distinct memos.
                // Keeping it on the info lets the query step match the bank's askmemo against it.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", sequence);
                infos.get(i).setSequence(sequence);
            }

            // The request charset used here is the same one parse uses to read the reply.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());

        }  finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();


        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());


        Element trans = root.getChild("trans");


        Element trn = trans.getChild("trn-b2e0105-rs");


        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");


        String rspmsg = status.getChildTextTrim("rspmsg");



        // The token check sees the raw top-level code before any state is chosen.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Any top-level code other than B001 marks every draft in the request FAIL, with the
        // bank's code and message. Only B001 goes on to per-item results.
        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod, rspmsg);
        } else {
            List<Element> list = trn.getChildren("b2e0105-rs");

            int size = list.size();
            for (int i = 0; i < size; i++) {
                Element rs = list.get(i);

                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                String draftno = rs.getChildTextTrim("draftno");
                String obssid = rs.getChildTextTrim("obssid");

                // This is a linear scan by bill number. A response item whose draftno matches no
                // info changes no state, and break stops after the first match, so with duplicate
                // bill numbers only the first gets a state.
                for (NotePayableInfo notePayableInfo : notePayableInfos) {
                    notePayableInfo.setObssid(obssid);
                    if (!draftno.equals(notePayableInfo.getBillNo())) { // 票号不匹配
                        continue;
                    }
                    // Per-item mapping: B001 or B266 gives SUBMITED, B999 gives FAIL, and any
                    // other code gives UNKNOWN, so an item code of B123 leaves the draft UNKNOWN
                    // with that code and message.
                    if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                    } else if ("B999".equals(another_rspcod)) {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, another_rspcod, another_rspmsg);
                    } else {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                    }
                    break;
                }

            }
        }

        // The returned list is the request's own list, changed in place.
        return notePayableInfos;
    }


}
