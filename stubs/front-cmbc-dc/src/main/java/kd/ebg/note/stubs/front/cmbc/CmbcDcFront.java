// Stand-in for the CMBC bank's front-end (direct connect, module 009_dc): a loopback HTTP server that takes the
// GBK XML messages <CMBC trnCode=".."><requestHeader/><xDataBody/></CMBC> the module posts, keeps a small book of
// notes and transactions built from what it was sent, and answers each transaction code from that book.
package kd.ebg.note.stubs.front.cmbc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class CmbcDcFront implements Closeable {

    static final String UNREG = "出票待登记", REG = "出票已登记", ACPT_WAIT = "提示承兑待签收", ACPT = "提示承兑已签收",
            RCV_WAIT = "提示收票待签收", RCV = "提示收票已签收", END_WAIT = "背书待签收", END = "背书已签收",
            DISC_WAIT = "买断式贴现待签收", DISC = "买断式贴现已签收", PAY_WAIT = "提示付款待签收", PAID = "票据已结清",
            VOID = "票据已作废";
    /** The new-generation (billStatus, cirStatus) pair of each state. */
    private static final Map<String, String[]> NEW_CODES = Map.ofEntries(Map.entry(UNREG, new String[]{"CS00", "TF0000"}),
            Map.entry(REG, new String[]{"CS01", "TF0101"}), Map.entry(ACPT_WAIT, new String[]{"CS01", "TF0102"}),
            Map.entry(ACPT, new String[]{"CS02", "TF0101"}), Map.entry(RCV_WAIT, new String[]{"CS02", "TF0102"}),
            Map.entry(RCV, new String[]{"CS03", "TF0301"}), Map.entry(END_WAIT, new String[]{"CS03", "TF0302"}),
            Map.entry(END, new String[]{"CS03", "TF0301"}), Map.entry(DISC_WAIT, new String[]{"CS03", "TF0302"}),
            Map.entry(DISC, new String[]{"CS03", "TF0301"}), Map.entry(PAY_WAIT, new String[]{"CS03", "TF0401"}),
            Map.entry(PAID, new String[]{"CS04", "TF0402"}), Map.entry(VOID, new String[]{"CS05", "TF0501"}));
    private static final Charset GBK = Charset.forName("GBK");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** A note as the bank knows it. */
    static class Note {
        String rgctId, billNo, billType, amount, remark, drawerAcc, drawerName, drawerBank, drawerBankNo, payeeAcc,
                payeeName, payeeBank, payeeBankNo, acceptorAcc, acceptorName, acceptorBank, acceptorBankNo, holderAcc,
                holderName, status = UNREG, ban = "0";
        LocalDate issueDt, dueDt;
        // an application waiting for the other side: who applied, to whom, the state after signing and before
        String applicant, pendingTo, pendingToName, signedStatus, backStatus;
        LocalDate applyDate;
        Op pendingOp;
        final List<String[]> endorsements = new ArrayList<>();
    }

    /** A transaction, by its insId; operStatus as the status query reports it. */
    static class Op {
        String insId, trnCode, operStatus, result;
        Note note;
        boolean bankSigns;
    }

    private final HttpServer server;
    private final List<Element> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final Map<String, Op> ops = new LinkedHashMap<>();
    private long seq;

    private CmbcDcFront() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CmbcDcFront start() throws IOException {
        return new CmbcDcFront();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The messages received with this transaction code, in order (their root elements). */
    public List<Element> received(String trnCode) {
        synchronized (received) {
            return received.stream().filter(e -> trnCode.equals(e.getAttributeValue("trnCode"))).collect(Collectors.toList());
        }
    }

    /** The bank's current state name of a note (by bill number), or null. */
    public synchronized String statusOf(String billNo) {
        return notes.values().stream().filter(n -> billNo.equals(n.billNo)).map(n -> n.status).findFirst().orElse(null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try (InputStream in = exchange.getRequestBody()) {
            Element request = new SAXBuilder().build(in).getRootElement();
            received.add(request.clone());
            Element root = new Element("CMBC");
            root.setAttribute("header", "100").setAttribute("version", "100").setAttribute("securit", "none")
                    .setAttribute("lang", "chs").setAttribute("trnCode", request.getAttributeValue("trnCode", ""));
            Element status = new Element("status");
            root.addContent(new Element("responseHeader").addContent(text("dtServer", LocalDate.now().format(DAY))).addContent(status));
            Element body = new Element("xDataBody");
            root.addContent(body);
            String[] result;
            synchronized (this) {
                result = answer(request.getAttributeValue("trnCode", ""), child(request, "xDataBody"), body);
            }
            status.addContent(text("code", result[0])).addContent(text("severity", "0".equals(result[0]) ? "info" : "error"))
                    .addContent(text("message", result[1]));
            answer = new XMLOutputter(Format.getPrettyFormat().setEncoding("GBK")).outputString(new Document(root)).getBytes(GBK);
        } catch (Exception e) {
            answer = ("<CMBC><responseHeader><status><code>E9999</code><severity>error</severity><message>"
                    + e.getClass().getSimpleName() + "</message></status></responseHeader></CMBC>").getBytes(GBK);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=GBK");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Fills the answer body; gives back {code, message}. */
    private String[] answer(String code, Element rq, Element body) {
        String acc = first(rq, "appAcNo", "custAccount");
        switch (code) {
            // classic: registration, the lists of notes an operation may take, the operations, status queries
            case "IssueDraftAdd": {
                Note n = new Note();
                n.rgctId = "RG" + String.format("%010d", ++seq);
                n.billType = rq.getChildText("billType");
                n.issueDt = LocalDate.parse(rq.getChildText("issueDt"), DateTimeFormatter.BASIC_ISO_DATE);
                n.dueDt = LocalDate.parse(rq.getChildText("dueDt"), DateTimeFormatter.BASIC_ISO_DATE);
                n.amount = rq.getChildText("billMoney");
                n.drawerAcc = n.holderAcc = rq.getChildText("remitterAcct");
                n.drawerName = n.holderName = rq.getChildText("remitter");
                n.drawerBank = rq.getChildText("remitterBank");
                n.drawerBankNo = rq.getChildText("remitterBankNo");
                n.payeeAcc = rq.getChildText("payeeAcct");
                n.payeeName = rq.getChildText("payee");
                n.payeeBank = rq.getChildText("payeeBank");
                n.payeeBankNo = rq.getChildText("payeeBankNo");
                n.acceptorAcc = rq.getChildText("acceptorAcct");
                n.acceptorName = rq.getChildText("acceptor");
                n.acceptorBank = rq.getChildText("acceptorBank");
                n.acceptorBankNo = rq.getChildText("acceptorBankNo");
                n.ban = rq.getChildText("banEndorsementMark");
                if (n.amount == null || n.dueDt.isBefore(n.issueDt)) {
                    return new String[]{"E1002", "票面要素不全或到期日早于出票日"};
                }
                notes.put(n.rgctId, n);
                body.addContent(text("insId", rq.getChildText("insId"))).addContent(text("rgctId", n.rgctId));
                return ok();
            }
            case "QryStayRegDraft": {
                // the pending registrations: the issue step reads them under draft, the detail query under xDataBody
                Element draft = new Element("draft");
                body.addContent(draft);
                list(rq, n -> UNREG.equals(n.status) && n.drawerAcc.equals(acc), draft);
                return list(rq, n -> UNREG.equals(n.status) && n.drawerAcc.equals(acc), body);
            }
            case "QryAcceptbleDraft":
            case "QryDestructableDraft":
                return list(rq, n -> REG.equals(n.status) && n.drawerAcc.equals(acc), body);
            case "QryCancelAcceptDraft":
                return list(rq, n -> ACPT_WAIT.equals(n.status) && acc.equals(n.applicant), body);
            case "QryPresentableDraft":
                return list(rq, n -> ACPT.equals(n.status) && n.drawerAcc.equals(acc), body);
            case "QryCancelableIssuanceDraft":
                return list(rq, n -> RCV_WAIT.equals(n.status) && acc.equals(n.applicant), body);
            case "QryEndorseableDraft":
            case "QryIssueableDraft":
                return list(rq, n -> held(n, acc), body);
            case "QryDiscountableBill":
                return list(rq, n -> held(n, acc) && n.billType.equals(rq.getChildText("billType")), body);
            case "QryCancelableEndrsmtDraft":
                return list(rq, n -> END_WAIT.equals(n.status) && acc.equals(n.applicant), body);
            case "QryCancelIssueDraft":
                return list(rq, n -> PAY_WAIT.equals(n.status) && acc.equals(n.applicant), body);
            case "QryCancelableDiscountableBill":
                return list(rq, n -> DISC_WAIT.equals(n.status) && acc.equals(n.applicant), body);
            case "QryAcceptSignUpDraft":
                return list(rq, n -> ACPT_WAIT.equals(n.status) && acc.equals(n.pendingTo), body);
            case "QryIssuanceSignUpDraft":
                return list(rq, n -> RCV_WAIT.equals(n.status) && acc.equals(n.pendingTo), body);
            case "QrySignUpEndorsmtDraft":
                return list(rq, n -> END_WAIT.equals(n.status) && acc.equals(n.pendingTo), body);
            case "QryStaySignUpDraft":
                return list(rq, n -> PAY_WAIT.equals(n.status) && acc.equals(n.pendingTo), body);
            case "DraftReg": {
                Note n = notes.get(rq.getChildText("rgctId"));
                if (n == null || !UNREG.equals(n.status) || !n.drawerAcc.equals(acc)) {
                    return refused();
                }
                n.billNo = "530" + String.format("%027d", ++seq);
                n.status = REG;
                op(rq, code, n).operStatus = "17";
                body.addContent(text("insId", rq.getChildText("insId")));
                return ok();
            }
            case "AcceptDraft":
                return apply(rq, code, body, n -> REG.equals(n.status) && n.drawerAcc.equals(acc), ACPT_WAIT, ACPT, null, false);
            case "Issuance":
                return apply(rq, code, body, n -> ACPT.equals(n.status) && n.drawerAcc.equals(acc), RCV_WAIT, RCV, null, false);
            case "EndorsmtApply":
                return apply(rq, code, body, n -> held(n, acc), END_WAIT, END, rq.getChildText("receiverAcctNo"), false);
            case "DiscountableBillApply":
                return apply(rq, code, body, n -> held(n, acc), DISC_WAIT, DISC, rq.getChildText("inAcctNo"), true);
            case "IssueDraft":
                return apply(rq, code, body, n -> held(n, acc), PAY_WAIT, PAID, null, false);
            case "CancelAcceptDraft":
            case "CancelIssuanceDraft":
            case "CancelEndorsmt":
            case "CancelIssueDraft":
            case "CancelDiscountBill":
                return cancel(rq, code, body, notes.get(rq.getChildText("rgctId")), acc);
            case "IssueDestruction": {
                Note n = notes.get(rq.getChildText("rgctId"));
                if (n == null || !REG.equals(n.status) || !n.drawerAcc.equals(acc)) {
                    return refused();
                }
                n.status = VOID;
                op(rq, code, n).operStatus = "8";
                body.addContent(text("insId", rq.getChildText("insId")));
                return ok();
            }
            case "AcceptSignUp":
                return sign(rq, code, body, notes.get(rq.getChildText("rgctId")), acc, ACPT_WAIT, "1".equals(rq.getChildText("signUpMark")));
            case "IssuanceDestruction":
                return sign(rq, code, body, notes.get(rq.getChildText("rgctId")), acc, RCV_WAIT, "1".equals(rq.getChildText("signUpMark")));
            case "EndorsementDraftSignUp":
                return sign(rq, code, body, notes.get(rq.getChildText("rgctId")), acc, END_WAIT, "1".equals(rq.getChildText("signUpMark")));
            case "IssueSignUp":
                return sign(rq, code, body, notes.get(rq.getChildText("rgctId")), acc, PAY_WAIT, "1".equals(rq.getChildText("signUpMark")));
            case "qryDraftStatus": {
                Op op = ops.get(rq.getChildText("insId"));
                if (op == null) {
                    return noRecords();
                }
                Element map = new Element("Map");
                body.addContent(new Element("List").addContent(map));
                // a discount the bank signed is reported as paid out (7)
                String operStatus = status(op);
                map.addContent(text("rgctId", op.note.rgctId)).addContent(text("billNo", op.note.billNo))
                        .addContent(text("operStatus", op.bankSigns && "4".equals(operStatus) ? "7" : operStatus)).addContent(text("processResult", op.note.status));
                return ok();
            }
            case "QryDraftInfo": {
                Note n = notes.get(rq.getChildText("rgctId"));
                if (n == null) {
                    return noRecords();
                }
                body.addContent(text("rgctId", n.rgctId)).addContent(text("billNo", n.billNo)).addContent(text("curStatusName", n.status));
                Element back = new Element("backInfo");
                body.addContent(back);
                for (String[] e : n.endorsements) {
                    back.addContent(new Element("Map").addContent(text("fromName", e[0])).addContent(text("toName", e[1]))
                            .addContent(text("endoDate", e[2])).addContent(text("protEndors", e[3])).addContent(text("endoType", "0"))
                            .addContent(text("payRefuReson", "")));
                }
                return ok();
            }
            // new generation (codeless schemes): operations by bill number, lists, status queries
            case "B2eNbsDraftIssueAdd": {
                // an issue of the new line: registered at once, with its bill number
                Note n = new Note();
                n.rgctId = "RG" + String.format("%010d", ++seq);
                n.billNo = "530" + String.format("%027d", ++seq);
                n.billType = "AC01".equals(rq.getChildText("billType")) ? "1" : "2";
                n.amount = rq.getChildText("billMoney");
                n.drawerAcc = n.holderAcc = acc;
                n.drawerName = n.holderName = rq.getChildText("drwrName");
                n.drawerBank = rq.getChildText("drwrBankName");
                n.drawerBankNo = rq.getChildText("drwrBankNo");
                n.payeeAcc = rq.getChildText("pyeeAcctNo");
                n.payeeName = rq.getChildText("pyeeName");
                n.payeeBank = rq.getChildText("pyeeBankName");
                n.payeeBankNo = rq.getChildText("pyeeBankNo");
                n.acceptorAcc = rq.getChildText("acptAcctNo");
                n.acceptorName = rq.getChildText("acptName");
                n.acceptorBank = rq.getChildText("acptBankName");
                n.acceptorBankNo = rq.getChildText("acptBankNo");
                n.ban = rq.getChildText("banEndorsementMark");
                n.issueDt = LocalDate.parse(rq.getChildText("remitDt"), DAY);
                n.dueDt = LocalDate.parse(rq.getChildText("dueDt"), DAY);
                if (n.amount == null || acc == null || n.dueDt.isBefore(n.issueDt)) {
                    return new String[]{"E1002", "票面要素不全或到期日早于出票日"};
                }
                n.status = REG;
                notes.put(n.rgctId, n);
                op(rq, code, n);
                body.addContent(text("insId", rq.getChildText("insId")));
                return ok();
            }
            case "B2eNbsDraftIssueQry": {
                Op op = ops.get(rq.getChildText("insId"));
                if (op == null || !"B2eNbsDraftIssueAdd".equals(op.trnCode) || !op.note.drawerAcc.equals(acc)) {
                    return noRecords();
                }
                body.addContent(text("insId", op.insId)).addContent(text("billNo", op.note.billNo));
                return ok();
            }
            case "B2eNbsAcceptancebleDraft":
                return apply(rq, code, body, n -> REG.equals(n.status) && n.drawerAcc.equals(acc), ACPT_WAIT, ACPT, null, false);
            case "B2eNbsIssueDeliver":
                return apply(rq, code, body, n -> ACPT.equals(n.status) && n.drawerAcc.equals(acc), RCV_WAIT, RCV, null, false);
            case "B2eNbsEndorsement":
                return apply(rq, code, body, n -> held(n, acc), END_WAIT, END, rq.getChildText("rcvAcctNo"), false);
            case "B2eNbsDraftDiscount":
                return apply(rq, code, body, n -> held(n, acc), DISC_WAIT, DISC, rq.getChildText("rcvAcctNo"), true);
            case "B2eNbsSendAuthReceipt":
                return apply(rq, code, body, n -> held(n, acc), PAY_WAIT, PAID, null, false);
            case "B2eNbsDestructionRequest": {
                Note n = byBillNo(rq);
                if (n == null || !REG.equals(n.status) || !n.drawerAcc.equals(acc)) {
                    return refused();
                }
                n.status = VOID;
                op(rq, code, n).operStatus = "8";
                body.addContent(text("insId", rq.getChildText("insId")));
                return ok();
            }
            case "B2eNbsDraftRevocation_P":
            case "B2eNbsDraftRevocation_R":
                return cancel(rq, code, body, byBillNo(rq), acc);
            case "B2eNbsDraftSignUp": {
                Note n = byBillNo(rq);
                return sign(rq, code, body, n, acc, n == null ? null : n.status, !"0".equals(rq.getChildText("signFlag")));
            }
            case "B2eNbsQryDraftTransStatus":
            case "B2eNbsComprehensiveQueryByTransId_S":
            case "B2eNbsComprehensiveQueryByTransId_R": {
                Op op = ops.get(rq.getChildText("insId"));
                if (op == null) {
                    return noRecords();
                }
                body.addContent(text("insId", op.insId)).addContent(text("billNo", op.note.billNo))
                        .addContent(text("transStatus", status(op))).addContent(text("transMsg", op.note.status));
                return ok();
            }
            case "B2eNbsRevocableDraftsQry": {
                String state = Map.of("01", ACPT_WAIT, "02", RCV_WAIT, "03", END_WAIT, "06", PAY_WAIT, "07", DISC_WAIT)
                        .get(rq.getChildText("queryType"));
                return newList(n -> n.status.equals(state) && acc.equals(n.applicant), body);
            }
            case "B2eNbsQueryDestructableDraft":
                return newList(n -> REG.equals(n.status) && n.drawerAcc.equals(acc), body);
            case "B2eNbsQryStaySignUpDrafts": {
                String state = Map.of("01", ACPT_WAIT, "02", RCV_WAIT, "03", END_WAIT, "06", PAY_WAIT).get(rq.getChildText("queryType"));
                return newList(n -> n.status.equals(state) && acc.equals(n.pendingTo), body);
            }
            case "B2eNbsDraftHoldingBillsQry":
                return newList(n -> held(n, acc), body);
            case "B2eNbsDraftDetail": {
                Note n = byBillNo(rq);
                if (n == null) {
                    return noRecords();
                }
                Element info = newMap(n, "billInfo");
                String[] codes = NEW_CODES.get(n.status);
                info.addContent(text("hldrAcctNo", n.holderAcc)).addContent(text("hldrBankNo", n.drawerBankNo))
                        .addContent(text("drwrAcctName", n.drawerName)).addContent(text("pyeeAcctName", n.payeeName))
                        .addContent(text("acptAcctName", n.acceptorName)).addContent(text("transAmt", n.amount))
                        .addContent(text("hldrBanEndrsmtMark", n.ban)).addContent(text("transCtrctNo", n.rgctId))
                        .addContent(text("invoiceNo", "")).addContent(text("billStatus", codes[0])).addContent(text("cirStatus", codes[1]));
                body.addContent(info);
                Element endo = new Element("endoList");
                body.addContent(endo);
                for (String[] e : n.endorsements) {
                    endo.addContent(new Element("Map").addContent(text("endrsmtType", "2")).addContent(text("transFromName", e[0]))
                            .addContent(text("transToName", e[1])).addContent(text("signDt", e[2].replace("-", "")))
                            .addContent(text("banEndrsmtMark", e[3])).addContent(text("payRefuseFlag", "")));
                }
                return ok();
            }
            default:
                return new String[]{"E0404", "不支持的交易码" + code};
        }
    }

    /** An operation that waits for the other side to sign: to the acceptor, the payee, an endorsee, a bank. */
    private String[] apply(Element rq, String code, Element body, Predicate<Note> allowed, String waiting, String signed,
                           String to, boolean bankSigns) {
        Note n = rq.getChild("rgctId") != null ? notes.get(rq.getChildText("rgctId")) : byBillNo(rq);
        if (n == null || !allowed.test(n)) {
            return refused();
        }
        Op op = op(rq, code, n);
        op.operStatus = "3";
        op.bankSigns = bankSigns;
        n.applicant = first(rq, "appAcNo", "custAccount");
        n.pendingTo = to != null ? to : ACPT_WAIT.equals(waiting) || PAY_WAIT.equals(waiting) ? n.acceptorAcc : n.payeeAcc;
        n.pendingToName = first(rq, "receiverName", "rcvName");
        n.backStatus = n.status;
        n.signedStatus = signed;
        n.status = waiting;
        n.applyDate = LocalDate.now();
        n.pendingOp = op;
        body.addContent(text("insId", op.insId));
        return ok();
    }

    /** The signer's answer to a waiting operation: agreed moves the note on, refused puts it back. */
    private String[] sign(Element rq, String code, Element body, Note n, String acc, String waiting, boolean agree) {
        if (n == null || n.pendingOp == null || !n.status.equals(waiting) || !acc.equals(n.pendingTo)) {
            return refused();
        }
        settle(n, agree);
        op(rq, code, n).operStatus = agree ? "11" : "13";
        body.addContent(text("insId", rq.getChildText("insId")));
        return ok();
    }

    private void settle(Note n, boolean agree) {
        if (agree) {
            if (END.equals(n.signedStatus) || DISC.equals(n.signedStatus)) {
                n.endorsements.add(new String[]{n.holderName, n.pendingToName == null ? n.pendingTo : n.pendingToName,
                        LocalDate.now().format(DAY), n.ban});
            }
            if (RCV.equals(n.signedStatus)) {
                n.holderAcc = n.payeeAcc;
                n.holderName = n.payeeName;
            } else if (n.signedStatus.equals(END) || n.signedStatus.equals(DISC)) {
                n.holderAcc = n.pendingTo;
                n.holderName = n.pendingToName;
            }
            n.status = n.signedStatus;
            n.pendingOp.operStatus = "4";
        } else {
            n.status = n.backStatus;
            n.pendingOp.operStatus = "5";
        }
        n.pendingOp = null;
        n.pendingTo = null;
    }

    private String[] cancel(Element rq, String code, Element body, Note n, String acc) {
        if (n == null || n.pendingOp == null || !acc.equals(n.applicant)) {
            return refused();
        }
        n.pendingOp.operStatus = "5";
        n.status = n.backStatus;
        n.pendingOp = null;
        n.pendingTo = null;
        op(rq, code, n).operStatus = "6";
        body.addContent(text("insId", rq.getChildText("insId")));
        return ok();
    }

    /** A bank on the other side (discount) signs once the status is asked for. */
    private String status(Op op) {
        if (op.bankSigns && "3".equals(op.operStatus) && op.note.pendingOp == op) {
            settle(op.note, true);
        }
        return op.operStatus;
    }

    private Op op(Element rq, String code, Note n) {
        Op op = new Op();
        op.insId = rq.getChildText("insId");
        op.trnCode = code;
        op.note = n;
        ops.put(op.insId, op);
        return op;
    }

    private Note byBillNo(Element rq) {
        String billNo = rq.getChildText("billNo");
        return notes.values().stream().filter(n -> billNo != null && billNo.equals(n.billNo)).findFirst().orElse(null);
    }

    private static boolean held(Note n, String acc) {
        return acc != null && acc.equals(n.holderAcc) && (RCV.equals(n.status) || END.equals(n.status));
    }

    /** A classic page of notes: allNum and List/Map under the given element, page by currentIndex (from 1) of 100. */
    private String[] list(Element rq, Predicate<Note> which, Element under) {
        List<Note> all = notes.values().stream().filter(which).collect(Collectors.toList());
        if (all.isEmpty()) {
            return noRecords();
        }
        int page = Integer.parseInt(rq.getChildText("currentIndex"));
        Element list = new Element("List");
        under.addContent(text("allNum", String.valueOf(all.size()))).addContent(list);
        for (Note n : all.subList(Math.min((page - 1) * 100, all.size()), Math.min(page * 100, all.size()))) {
            list.addContent(new Element("Map").addContent(text("rgctId", n.rgctId)).addContent(text("billNo", n.billNo))
                    .addContent(text("billType", n.billType)).addContent(text("issueDt", n.issueDt.format(DAY)))
                    .addContent(text("dueDt", n.dueDt.format(DAY))).addContent(text("billMoney", n.amount))
                    .addContent(text("banEndorsementMark", n.ban)).addContent(text("remitter", n.drawerName))
                    .addContent(text("remitterAcct", n.drawerAcc)).addContent(text("remitterBank", n.drawerBank))
                    .addContent(text("remitterBankNo", n.drawerBankNo)).addContent(text("payee", n.payeeName))
                    .addContent(text("payeeAcct", n.payeeAcc)).addContent(text("payeeBank", n.payeeBank))
                    .addContent(text("payeeBankNo", n.payeeBankNo)).addContent(text("acceptor", n.acceptorName))
                    .addContent(text("acceptorAcct", n.acceptorAcc)).addContent(text("acceptorBank", n.acceptorBank))
                    .addContent(text("acceptorBankNo", n.acceptorBankNo)).addContent(text("applicantName", n.holderName))
                    .addContent(text("applicantAcctNo", n.applicant)).addContent(text("applicantBankNo", n.drawerBankNo))
                    .addContent(text("remark", n.status))
                    .addContent(text("applyDate", (n.applyDate == null ? n.issueDt : n.applyDate).format(DAY))));
        }
        return ok();
    }

    /** A new-generation list: List/Map of bill fields. */
    private String[] newList(Predicate<Note> which, Element body) {
        Element list = new Element("List");
        body.addContent(list);
        notes.values().stream().filter(which).forEach(n -> list.addContent(newMap(n, "Map")
                .addContent(text("transFromName", n.holderName)).addContent(text("transFromRmark", n.status))
                .addContent(text("banEndrsmtMark", n.ban)).addContent(text("sttlmMk", "1"))));
        return ok();
    }

    private static Element newMap(Note n, String name) {
        return new Element(name).addContent(text("billNo", n.billNo)).addContent(text("billRangeStart", "1"))
                .addContent(text("billRangeEnd", new java.math.BigDecimal(n.amount).movePointRight(2).toBigInteger().toString()))
                .addContent(text("isAllowSplitBill", "0")).addContent(text("billType", "1".equals(n.billType) ? "AC01" : "AC02"))
                .addContent(text("remitDt", n.issueDt.format(DAY))).addContent(text("dueDt", n.dueDt.format(DAY)))
                .addContent(text("billMoney", n.amount)).addContent(text("drwrName", n.drawerName))
                .addContent(text("drwrAcctNo", n.drawerAcc)).addContent(text("drwrBankName", n.drawerBank))
                .addContent(text("drwrBankNo", n.drawerBankNo)).addContent(text("pyeeName", n.payeeName))
                .addContent(text("pyeeAcctNo", n.payeeAcc)).addContent(text("pyeeBankName", n.payeeBank))
                .addContent(text("pyeeBankNo", n.payeeBankNo)).addContent(text("acptName", n.acceptorName))
                .addContent(text("acptAcctNo", n.acceptorAcc)).addContent(text("acptBankName", n.acceptorBank))
                .addContent(text("acptBankNo", n.acceptorBankNo));
    }

    private static String first(Element rq, String... names) {
        for (String name : names) {
            if (rq.getChildText(name) != null) {
                return rq.getChildText(name);
            }
        }
        return null;
    }

    private static Element child(Element e, String name) {
        return e.getChild(name) == null ? new Element(name) : e.getChild(name);
    }

    private static Element text(String name, String value) {
        return new Element(name).setText(value == null ? "" : value);
    }

    private static String[] ok() {
        return new String[]{"0", "交易成功"};
    }

    private static String[] noRecords() {
        return new String[]{"0", "没有相关的交易记录"};
    }

    private static String[] refused() {
        return new String[]{"E1001", "票据当前状态不允许该交易"};
    }
}
