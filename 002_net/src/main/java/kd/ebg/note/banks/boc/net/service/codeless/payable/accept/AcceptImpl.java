/*
 * Sends prompt-acceptance requests (b2e0685) for a batch of paperless notes and writes the bank's
 * per-note answers back onto the same NotePayableInfo objects. Every request and reply element
 * name is built from getBizCode. A subclass that overrides only the code, as ReceiveImpl does,
 * therefore sends and reads a different transaction with the same layout. pack stamps each note
 * with a new sequence. parse fails the whole batch on a non-B001 overall status, and otherwise
 * matches reply rows to notes by draft number.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;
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
 * B2E0685 无纸化票据提示承兑：每笔票据一个 b2e0685-rq，按票号对回结果；结果由 QueryPayableImpl 同步。
 */
public class AcceptImpl extends AbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0685";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑", "AcceptImpl_0", "ebg-note-banks-boc-net", new Object[0]);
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
    public String pack(BankNotePayableRequest request, String extraParam) {
        // The access stays held for the whole build and is released in finally even when packing
        // throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = "test".equals(EBContext.getContext().getBankLoginID()) ? "testToken" : la.getToken();
            Element root = Packer.getHeader(token, getBizCode());
            // For code b2e0685 this gives trans/trn-b2e0685-rq holding one b2e0685-rq per note;
            // with b2e0686 every one of these names changes to match.
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-" + getBizCode() + "-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            for (NotePayableInfo info : request.getNotePayableInfoList()) {
                Element rq = JDomUtils.addChild(trn, getBizCode() + "-rq");
                JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
                JDomUtils.addChild(rq, "draftno", info.getBillNo());
                JDomUtils.addChild(rq, "scbintvl", info.getSubRange());
                // 流水同时作为 insid 和备注上送并记在票据上
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", sequence);
                JDomUtils.addChild(rq, "insid", sequence);
                info.setSequence(sequence);
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // The request's own list is updated in place and returned, so callers see the new states
        // on the same objects they sent.
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // Runs on the whole document before the trans body is navigated.
        Parser.parserB2eError(root);
        Element trn = root.getChild("trans").getChild("trn-" + getBizCode() + "-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // A non-B001 overall code fails every note with that code and message, and the reply rows
        // are not read.
        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod, rspmsg);
            return infos;
        }
        for (Element rs : trn.getChildren(getBizCode() + "-rs")) {
            String draftno = rs.getChildTextTrim("draftno");
            String anotherRspcod = rs.getChild("status").getChildTextTrim("rspcod");
            String anotherRspmsg = rs.getChild("status").getChildTextTrim("rspmsg");
            for (NotePayableInfo info : infos) {
                // String.valueOf turns a missing draftno into "null", so such a row matches no
                // note instead of throwing.
                if (!String.valueOf(draftno).equals(info.getBillNo())) {
                    continue;
                }
                // The row's obssid is kept both as obssid and as the response serial number.
                info.setObssid(rs.getChildTextTrim("obssid"));
                info.setRspserialno(rs.getChildTextTrim("obssid"));
                // B001/B266 已提交，B999 失败，其他待查询
                if ("B001".equals(anotherRspcod) || "B266".equals(anotherRspcod)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, anotherRspcod, anotherRspmsg);
                } else if ("B999".equals(anotherRspcod)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, anotherRspcod, anotherRspmsg);
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, anotherRspcod, anotherRspmsg);
                }
                // Only the first note in list order with this draft number takes the row, and a
                // second row with the same number lands on that same first note. Notes with no
                // matching row keep the state they arrived with.
                break;
            }
        }
        return infos;
    }
}
