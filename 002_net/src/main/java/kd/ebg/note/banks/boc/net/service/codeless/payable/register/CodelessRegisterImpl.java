/*
 * Issues paperless notes with b2e0684, one request row per note. Each row carries the draft type,
 * the drawer, payee and acceptor accounts, the due date, amount, transfer flag and memo, and the
 * auto-accept and auto-receive flags. The note's bank detail sequence id is sent as insid, and it
 * is the only key parse uses to bring each reply row back to its note. parse fails every note on a
 * non-B001 overall status. Otherwise a matched row copies the bank serial and any returned draft
 * number onto the note and sets its state, and accepted notes are marked with query type
 * "register".
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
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
 * B2E0684 无纸化票据出票：每笔票据一个 b2e0684-rq，按 insid（银行明细流水号）对回结果；结果由 QueryPayableImpl 同步。
 */
public class CodelessRegisterImpl extends AbstractNotePayableImpl {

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
        return "b2e0684";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票", "CodelessRegisterImpl_0", "ebg-note-banks-boc-net", new Object[0]);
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
        // The access is released in finally whether or not a row throws while it is being built.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = "test".equals(EBContext.getContext().getBankLoginID()) ? "testToken" : la.getToken();
            Element root = Packer.getHeader(token, getBizCode());
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-b2e0684-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            // Due dates go out as eight digits with no separators, year first.
            DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
            for (NotePayableInfo info : request.getNotePayableInfoList()) {
                Element rq = JDomUtils.addChild(trn, "b2e0684-rq");
                JDomUtils.addChild(rq, "insid", info.getBankDetailSeqId());
                JDomUtils.addChild(rq, "drafttype", info.getDraftType());
                Element drawee = JDomUtils.addChild(rq, "drawee");
                JDomUtils.addChild(drawee, "actacn", info.getDrawerAccNo());
                JDomUtils.addChild(drawee, "actnam", info.getDrawerAccName());
                Element toactn = JDomUtils.addChild(rq, "toactn");
                JDomUtils.addChild(toactn, "ibknum", info.getPayeeBankCnaps());
                JDomUtils.addChild(toactn, "actacn", info.getPayeeAccNo());
                JDomUtils.addChild(toactn, "actnam", info.getPayeeAccName());
                Element acceptor = JDomUtils.addChild(rq, "acceptor");
                JDomUtils.addChild(acceptor, "ibknum", info.getAcceptorBankCnaps());
                JDomUtils.addChild(acceptor, "actacn", info.getAcceptorAccNo());
                JDomUtils.addChild(acceptor, "actnam", info.getAcceptorAccName());
                JDomUtils.addChild(rq, "duedate", info.getDueDate().format(day));
                // toPlainString avoids exponent notation: a BigDecimal of 1E+4 is sent as 10000,
                // not as 1E+4.
                JDomUtils.addChild(rq, "amount", info.getAmount().toPlainString());
                JDomUtils.addChild(rq, "transferflg", info.getTransferFlag());
                // The generated sequence is only stored on the note, while the memo element
                // carries the note's explanation.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", info.getExplanation());
                info.setSequence(sequence);
                JDomUtils.addChild(rq, "autoacp", info.getAutoAccept());
                JDomUtils.addChild(rq, "autorec", info.getAutoReceive());
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // Runs on the whole document before the trans body is navigated.
        Parser.parserB2eError(root);
        Element trn = root.getChild("trans").getChild("trn-b2e0684-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        if (!"B001".equals(rspcod)) {
            // A non-B001 overall code fails the whole batch without reading any row.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod, rspmsg);
            return infos;
        }
        for (Element rs : trn.getChildren("b2e0684-rs")) {
            String insid = rs.getChildTextTrim("insid");
            String anotherRspcod = rs.getChild("status").getChildTextTrim("rspcod");
            String anotherRspmsg = rs.getChild("status").getChildTextTrim("rspmsg");
            for (NotePayableInfo info : infos) {
                // A missing insid becomes "null" and matches nothing. The inner loop has no break,
                // so when two notes share a bank detail sequence id, both take this row's serial,
                // draft number and state.
                if (!String.valueOf(insid).equals(info.getBankDetailSeqId())) {
                    continue;
                }
                info.setObssid(rs.getChildTextTrim("obssid"));
                info.setRspserialno(rs.getChildTextTrim("obssid"));
                // The draft number is replaced only by a non-empty value, so a pending row without
                // draftno keeps the number the note already had.
                if (StringUtils.isNotEmpty(rs.getChildTextTrim("draftno"))) {
                    info.setBillNo(rs.getChildTextTrim("draftno"));
                }
                // B001/B266 受理成功，B999/B076 失败，其他待查询
                if ("B001".equals(anotherRspcod) || "B266".equals(anotherRspcod)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, anotherRspcod, anotherRspmsg);
                    // Only accepted rows set query type "register". Failed and UNKNOWN rows leave
                    // the query type as it was.
                    info.setQueryType("register");
                } else if ("B999".equals(anotherRspcod) || "B076".equals(anotherRspcod)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, anotherRspcod, anotherRspmsg);
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, anotherRspcod, anotherRspmsg);
                }
            }
        }
        // Notes with no row carrying the same insid are returned with the state they arrived with.
        return infos;
    }
}
