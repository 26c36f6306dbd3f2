// Stand-in for the BOC bank's online-banking B2E front-end that 002_net talks to: an HTTP POST to /B2EC/E2BServlet of one
// XML document <bocb2e><head>…</head><trans><trn-CODE-rq>…</trn-CODE-rq></trans></bocb2e>, answered the same way with
// <trn-CODE-rs>. The sign-on (b2e0001) checks the customer's password and hands out a session token that every later
// request must carry. Each transaction is answered from the request (notes, amounts, accounts) with serial numbers of its
// own and remembered, so the status queries (b2e0113/0114/0115/0116/0529, b2e0697/0699/0703) and the note lists
// (b2e0112, b2e0698, b2e0687, b2e0287, b2e0702) later answer with those notes. The counterparty of a note (acceptor,
// payee, endorsee) answers at once (SU00), unless its account is one of this front's own accounts: then the transaction
// waits for that account to sign (b2e0279/b2e0700).
package kd.ebg.note.stubs.front.boc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Keeps all bank state in memory and loses it on close: passwords, sessions, own accounts, notes
 * and the list of transactions. One counter supplies the numbers in tokens, draft numbers and each
 * transaction's paired msgseq ("M…") and obssid ("S…"). Each request is parsed with JDOM and
 * logged for received() before any check, so a rejected request can still be inspected. Every code
 * but b2e0001 needs a token whose session maps to the head's custid, otherwise the answer is B107.
 * After that check, handle runs synchronized, so one transaction's changes finish before the next
 * starts. An unparsable request is answered as b2eerror with B999, and a Reject answers with its
 * own code. Tests must call customer() before signing on and ownAccount() before the transaction
 * that should wait.
 */
public class BocFront implements Closeable {

    /** A request the front-end took: its transaction code, the session token it carried and its trn-CODE-rq part. */
    public static final class Received {
        public final String trncod;
        public final String token;
        public final Element trn;

        Received(String trncod, String token, Element trn) {
            this.trncod = trncod;
            this.token = token;
            this.trn = trn;
        }

        /** The request rows (CODE-rq). */
        public List<Element> rows() {
            return trn.getChildren(trncod + "-rq");
        }
    }

    private static final String OK = "B001";
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** Query transaction type (3 digits) of each business transaction. */
    private static final Map<String, String> TYPE = Map.ofEntries(Map.entry("b2e0101", "001"), Map.entry("b2e0684", "001"),
            Map.entry("b2e0105", "002"), Map.entry("b2e0685", "002"), Map.entry("b2e0108", "003"), Map.entry("b2e0686", "003"),
            Map.entry("b2e0104", "004"), Map.entry("b2e0688", "004"), Map.entry("b2e0280", "010"), Map.entry("b2e0701", "010"),
            Map.entry("b2e0110", "011"), Map.entry("b2e0694", "011"), Map.entry("b2e0111", "020"), Map.entry("b2e0695", "020"),
            Map.entry("b2e0285", "018"), Map.entry("b2e0106", "032"), Map.entry("b2e0690", "032"));
    /** The note's state once a transaction of that type is done. */
    private static final Map<String, String> DONE = Map.of("001", "010004", "002", "020006", "003", "030006", "004", "000002",
            "010", "100006", "011", "110106", "020", "000000", "018", "180006");
    /** The query type a sign (signing type A4, A8, …) answers. */
    private static final Map<String, String> SIGNED = Map.of("A4", "002", "A8", "003", "C3", "010", "E6", "011", "G1", "020", "E3", "018");

    /** A note as issued. */
    private static final class Note {
        final String draftno;
        final Map<String, String> face = new ConcurrentHashMap<>();
        volatile String status;
        volatile String holder;

        Note(String draftno) {
            this.draftno = draftno;
        }
    }

    /** A transaction on a note. */
    private static final class Rec {
        final String code;
        final String type;
        final String draftno;
        final String actacn;
        final String msgseq;
        final String obssid;
        final String memo;
        final String amount;
        final String counter;
        final String date = LocalDate.now().format(DAY);
        volatile String state;
        volatile String bacflg;

        Rec(String code, String type, String draftno, String actacn, String serial, String memo, String amount, String counter) {
            this.code = code;
            this.type = type;
            this.draftno = draftno;
            this.actacn = actacn;
            this.msgseq = "M" + serial;
            this.obssid = "S" + serial;
            this.memo = memo;
            this.amount = amount;
            this.counter = counter;
        }
    }

    private final String charset;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;
    private final AtomicLong serial = new AtomicLong();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Set<String> own = ConcurrentHashMap.newKeySet();
    private final Map<String, Note> notes = new ConcurrentHashMap<>();
    private final List<Rec> recs = new CopyOnWriteArrayList<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();

    private BocFront(String charset) throws IOException {
        this.charset = charset;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/B2EC/E2BServlet", this::exchange);
        server.setExecutor(pool);
    }

    /** Starts on a free port of 127.0.0.1, answering in UTF-8. */
    public static BocFront start() throws IOException {
        BocFront front = new BocFront("UTF-8");
        front.server.start();
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A customer that may sign on with this password. */
    public void customer(String custid, String password) {
        passwords.put(custid, password);
    }

    /** An account whose owner answers its notes itself: transactions to it wait for its signature. */
    public void ownAccount(String accNo) {
        own.add(accNo);
    }

    /** Ends every session, as the bank does when they time out. */
    public void expireSessions() {
        sessions.clear();
    }

    /** What the front-end took with this transaction code, oldest first. */
    public List<Received> received(String trncod) {
        return received.stream().filter(r -> r.trncod.equals(trncod)).collect(Collectors.toList());
    }

    /** The note's current state code, or null for an unknown note. */
    public String noteStatus(String draftno) {
        Note note = notes.get(String.valueOf(draftno));
        return note == null ? null : note.status;
    }

    @Override
    public void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String code = "b2eerror";
        Element head = new Element("head");
        Element answer;
        try {
            Element root = new SAXBuilder().build(new ByteArrayInputStream(bytes)).getRootElement();
            head = root.getChild("head");
            code = head.getChildTextTrim("trncod");
            Element trn = root.getChild("trans").getChild("trn-" + code + "-rq");
            String token = head.getChildTextTrim("token");
            received.add(new Received(code, token, trn.clone()));
            if ("b2e0001".equals(code)) {
                answer = signOn(head, trn);
            } else if (!String.valueOf(head.getChildTextTrim("custid")).equals(sessions.get(String.valueOf(token)))) {
                answer = rs(code, "B107", "会话已失效，请重新签到");
            } else {
                answer = handle(code, trn);
            }
        } catch (Reject e) {
            answer = rs(code, e.code, e.getMessage());
        } catch (Exception e) {
            code = "b2eerror";
            answer = rs(code, "B999", "报文格式错误:" + e.getMessage());
        }
        Element root = new Element("bocb2e");
        root.setAttribute("version", "100");
        Element outHead = add(root, "head", null);
        add(outHead, "termid", head.getChildTextTrim("termid"));
        add(outHead, "trnid", head.getChildTextTrim("trnid"));
        add(outHead, "custid", head.getChildTextTrim("custid"));
        add(outHead, "cusopr", head.getChildTextTrim("cusopr"));
        add(outHead, "trncod", code);
        if (answer.getAttributeValue("token") != null) {
            add(outHead, "token", answer.getAttributeValue("token"));
            answer.removeAttribute("token");
        }
        add(root, "trans", null).addContent(answer);
        byte[] out = new XMLOutputter(Format.getRawFormat().setEncoding(charset)).outputString(new Document(root)).getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** b2e0001: the customer's password decides; a new token names the session in the head of the answer. */
    private Element signOn(Element head, Element trn) {
        String custid = String.valueOf(head.getChildTextTrim("custid"));
        String password = trn.getChild("b2e0001-rq").getChildTextTrim("oprpwd");
        if (!passwords.containsKey(custid) || !passwords.get(custid).equals(password)) {
            return rs("b2e0001", "B011", "客户号或密码错误");
        }
        String token = "TK" + next();
        sessions.put(token, custid);
        Element out = rs("b2e0001", OK, "签到成功");
        out.setAttribute("token", token);
        return out;
    }

    private synchronized Element handle(String code, Element trn) {
        switch (code) {
            case "b2e0101": case "b2e0684":
                return issue(code, trn);
            case "b2e0105": case "b2e0108": case "b2e0280": case "b2e0110": case "b2e0111": case "b2e0285":
            case "b2e0685": case "b2e0686": case "b2e0701": case "b2e0694": case "b2e0695":
                return apply(code, trn);
            case "b2e0104":
                return revoke(trn);
            case "b2e0688":
                return revokeNew(trn);
            case "b2e0106": case "b2e0690":
                return cancel(code, trn);
            case "b2e0279": case "b2e0700":
                return sign(code, trn);
            case "b2e0529": case "b2e0703":
                return byObssid(code, trn);
            case "b2e0113": case "b2e0115":
                return records(code, trn);
            case "b2e0114": case "b2e0116": case "b2e0697": case "b2e0699":
                return byMsgseq(code, trn);
            case "b2e0112": case "b2e0698": case "b2e0687":
                return noteList(code, trn);
            case "b2e0287": case "b2e0702":
                return backs(code, trn);
            default:
                throw new Reject("B999", "不支持的交易码" + code);
        }
    }

    /** Issue: a new note per row, drawn on the row's drawer account. */
    private Element issue(String code, Element trn) {
        Element out = rs(code, OK, "交易成功");
        for (Element rq : trn.getChildren(code + "-rq")) {
            Element rs = add(out, code + "-rs", null);
            add(rs, "insid", rq.getChildTextTrim("insid"));
            String amount = rq.getChildTextTrim("amount");
            if (!positive(amount) || empty(rq.getChild("toactn").getChildTextTrim("actacn"))) {
                status(rs, "B999", "金额或收款人账号不正确");
                continue;
            }
            String s = next();
            Note note = new Note("1104" + LocalDate.now().format(DAY) + s);
            for (String part : new String[]{"drawee", "toactn", "acceptor"}) {
                for (Element field : rq.getChild(part).getChildren()) {
                    note.face.put(part + "." + field.getName(), field.getTextTrim());
                }
            }
            note.face.put("drafttype", text(rq, "drafttype"));
            note.face.put("amount", amount);
            note.face.put("date", LocalDate.now().format(DAY));
            note.face.put("duedate", text(rq, "duedate"));
            note.face.put("transferflg", text(rq, "transferflg"));
            note.face.put("memo", text(rq, "memo"));
            note.face.put("scbintvl", "1-" + new BigDecimal(amount).movePointRight(2).toBigInteger());
            note.status = DONE.get("001");
            note.holder = note.face.get("drawee.actacn");
            notes.put(note.draftno, note);
            Rec rec = new Rec(code, "001", note.draftno, note.holder, s, text(rq, "memo"), amount, null);
            rec.state = "A";
            rec.bacflg = "";
            recs.add(rec);
            status(rs, OK, "交易成功");
            add(rs, "draftno", note.draftno);
            add(rs, "obssid", rec.obssid);
        }
        return out;
    }

    /** Accept, receive, endorse, discount, payment, pledge: one transaction per row on a known note. */
    private Element apply(String code, Element trn) {
        String type = TYPE.get(code);
        Element out = rs(code, OK, "交易成功");
        for (Element rq : trn.getChildren(code + "-rq")) {
            String draftno = text(rq, "draftno");
            Element rs = add(out, code + "-rs", null);
            add(rs, "draftno", draftno);
            Note note = notes.get(draftno);
            String actacn = rq.getChild("account") != null ? rq.getChild("account").getChildTextTrim("actacn") : text(rq, "actacn");
            if (note == null) {
                status(rs, "B999", "票据不存在:" + draftno);
                continue;
            }
            String counter;
            switch (type) {
                case "002": case "020":
                    counter = note.face.get("acceptor.actacn");
                    break;
                case "003":
                    counter = note.face.get("toactn.actacn");
                    break;
                case "010":
                    counter = rq.getChild("endorseinfo").getChildTextTrim("actacn");
                    break;
                case "018":
                    counter = rq.getChild("pawninfo").getChildTextTrim("actacn");
                    break;
                default:
                    counter = rq.getChild("inman") == null ? null : rq.getChild("inman").getChildTextTrim("inactn");
            }
            if (empty(counter)) {
                status(rs, "B999", "对方账号不能为空");
                continue;
            }
            String amount = empty(text(rq, "amount")) ? note.face.get("amount") : text(rq, "amount");
            Rec rec = new Rec(code, type, draftno, actacn, next(), text(rq, "memo"), amount, counter);
            if ("010".equals(type)) {
                note.face.put("endorsee." + rec.msgseq, rq.getChild("endorseinfo").getChildTextTrim("actnam"));
            }
            recs.add(rec);
            if (own.contains(counter)) {
                rec.state = "7";
                rec.bacflg = "";
            } else {
                reply(rec, note, "SU00");
            }
            status(rs, OK, "交易成功");
            add(rs, "obssid", rec.obssid);
        }
        return out;
    }

    /** The counterparty's answer to a transaction. */
    private void reply(Rec rec, Note note, String bacflg) {
        rec.bacflg = bacflg;
        rec.state = "SU00".equals(bacflg) ? "A" : "B";
        if ("SU00".equals(bacflg)) {
            note.status = DONE.getOrDefault(rec.type, note.status);
            if ("003".equals(rec.type) || "010".equals(rec.type)) {
                note.holder = rec.counter;
            }
        }
    }

    /** b2e0104: revocation of a note that has not gone further than its issue. */
    private Element revoke(Element trn) {
        Element rq = trn.getChild("b2e0104-rq");
        Element out = rs("b2e0104", OK, "交易成功");
        Element rs = add(out, "b2e0104-rs", null);
        Note note = notes.get(text(rq, "draftno"));
        if (note == null || !DONE.get("001").equals(note.status) || !note.face.get("drawee.actacn").equals(text(rq, "actacn"))) {
            status(rs, "B999", "票据不可撤票");
            return out;
        }
        revoked(note, "b2e0104", text(rq, "actacn"));
        status(rs, OK, "交易成功");
        return out;
    }

    /** b2e0688: revocation by the drawer's account and the note's sub-range (its latest such issued note). */
    private Element revokeNew(Element trn) {
        Element rq = trn.getChild("b2e0688-rq");
        Element out = rs("b2e0688", OK, "交易成功");
        Element rs = add(out, "b2e0688-rs", null);
        String actacn = text(rq, "actacn");
        Note note = null;
        for (Rec rec : recs) {
            Note n = notes.get(rec.draftno);
            if ("001".equals(rec.type) && actacn.equals(rec.actacn) && DONE.get("001").equals(n.status)
                    && n.face.get("scbintvl").equals(text(rq, "scbintvl"))) {
                note = n;
            }
        }
        if (note == null) {
            status(rs, "B999", "无可撤票的票据");
            return out;
        }
        Rec rec = revoked(note, "b2e0688", actacn);
        status(rs, OK, "交易成功");
        add(rs, "draftno", note.draftno);
        add(rs, "obssid", rec.obssid);
        return out;
    }

    private Rec revoked(Note note, String code, String actacn) {
        Rec rec = new Rec(code, "004", note.draftno, actacn, next(), "", note.face.get("amount"), null);
        rec.state = "A";
        rec.bacflg = "";
        recs.add(rec);
        note.status = DONE.get("004");
        return rec;
    }

    /** b2e0106/b2e0690: withdrawal of a transaction, named by its msgseq. */
    private Element cancel(String code, Element trn) {
        Element rq = trn.getChild(code + "-rq");
        Element out = rs(code, OK, "交易成功");
        Element rs = add(out, code + "-rs", null);
        Rec old = find(r -> r.msgseq.equals(text(rq, "msgseq")));
        if (old == null || empty(text(rq, "transtype"))) {
            status(rs, "B999", "原交易不存在或撤回类型为空");
            return out;
        }
        Rec rec = new Rec(code, "032", old.draftno, text(rq, "actacn"), next(), text(rq, "transtype"), old.amount, null);
        rec.state = "A";
        rec.bacflg = "";
        recs.add(rec);
        old.state = "B";
        old.bacflg = "SU01";
        Note note = notes.get(old.draftno);
        note.status = "002".equals(old.type) ? DONE.get("001") : "003".equals(old.type) ? DONE.get("002") : note.status;
        status(rs, OK, "交易成功");
        add(rs, "obssid", rec.obssid);
        return out;
    }

    /** b2e0279/b2e0700: the signer's answer (bacflg) to the transaction named by msgseq. */
    private Element sign(String code, Element trn) {
        Element out = rs(code, OK, "交易成功");
        for (Element rq : trn.getChildren(code + "-rq")) {
            Element rs = add(out, code + "-rs", null);
            String actacn = rq.getChild("account").getChildTextTrim("actacn");
            Rec old = find(r -> r.msgseq.equals(text(rq, "msgseq")));
            String bacflg = text(rq, "bacflg");
            if (old == null || !actacn.equals(old.counter) || !"".equals(old.bacflg)
                    || !(("SU00".equals(bacflg) || "SU01".equals(bacflg)))) {
                add(rs, "rspcod", "B053");
                add(rs, "rspmsg", "无待签收的交易");
                continue;
            }
            reply(old, notes.get(old.draftno), bacflg);
            Rec rec = new Rec(code, SIGNED.getOrDefault(text(rq, "transtype"), old.type), old.draftno, actacn, next(),
                    text(rq, "memo"), old.amount, null);
            rec.state = "04";
            rec.bacflg = bacflg;
            recs.add(rec);
            add(rs, "rspcod", OK);
            add(rs, "rspmsg", "交易成功");
            add(rs, "msgseq", rec.msgseq);
            add(rs, "obssid", rec.obssid);
        }
        return out;
    }

    /** b2e0529 (the note identifier of a transaction) and b2e0703 (a transaction's state), by its obssid (or, without one, the latest). */
    private Element byObssid(String code, Element trn) {
        Element rq = trn.getChild(code + "-rq");
        String draftno = text(rq, "draftno");
        Rec rec = find(r -> r.obssid.equals(text(rq, "obssid")) && (empty(draftno) || r.draftno.equals(draftno)));
        if (rec == null && empty(text(rq, "obssid"))) {
            // without a serial: the account's latest transaction on the note
            for (Rec r : recs) {
                rec = r.draftno.equals(draftno) && r.actacn.equals(text(rq, "actacn")) ? r : rec;
            }
        }
        if (rec == null) {
            return rs(code, "B003", "无此交易:" + text(rq, "obssid"));
        }
        Element out = rs(code, OK, "交易成功");
        Element rs = add(out, code + "-rs", null);
        status(rs, OK, "交易成功");
        if ("b2e0703".equals(code)) {
            add(rs, "status", rec.state);
            if ("B".equals(rec.state)) {
                add(rs, "rsltreason", "对方拒绝签收");
            }
        }
        add(rs, "draftno", rec.draftno);
        add(rs, "msgseq", rec.msgseq);
        return out;
    }

    /** b2e0113 (an account's transactions of one type) and b2e0115 (its signings), filtered as asked. */
    private Element records(String code, Element trn) {
        Element rq = trn.getChild(code + "-rq");
        String type = text(rq, "transtype");
        String draftno = text(rq, "draftno");
        String amountFrom = rq.getChild("amountscope") == null ? "" : rq.getChild("amountscope").getChildTextTrim("from");
        String dueFrom = rq.getChild("duedatescope") == null ? "" : rq.getChild("duedatescope").getChildTextTrim("from");
        String toname = text(rq, "toname");
        boolean signs = "b2e0115".equals(code);
        List<Rec> found = new ArrayList<>();
        for (Rec rec : recs) {
            Note note = notes.get(rec.draftno);
            if (signs == ("b2e0279".equals(rec.code) || "b2e0700".equals(rec.code)) && rec.type.equals(type)
                    && rec.actacn.equals(text(rq, "actacn")) && (empty(draftno) || draftno.equals(rec.draftno))
                    && (empty(amountFrom) || new BigDecimal(amountFrom).compareTo(new BigDecimal(rec.amount)) == 0)
                    && (empty(dueFrom) || dueFrom.equals(note.face.get("duedate")))
                    && (empty(toname) || toname.equals(note.face.get("toactn.actnam")))) {
                found.add(rec);
            }
        }
        Element out = rs(code, OK, "交易成功");
        add(out, "totalnum", String.valueOf(found.size()));
        for (Rec rec : found) {
            Element rs = add(out, code + "-rs", null);
            status(rs, OK, "交易成功");
            // the bank's state of the transaction: 01 waiting, 02 done, 03 revoked or withdrawn, 04 booked (signings)
            add(rs, "status", signs ? rec.state : "004".equals(rec.type) || "032".equals(rec.type) ? "03"
                    : "A".equals(rec.state) ? "02" : "B".equals(rec.state) ? "03" : "01");
            add(rs, "draftno", rec.draftno);
            add(rs, "msgseq", rec.msgseq);
            add(rs, "obssid", rec.obssid);
            add(rs, "memo", rec.memo);
        }
        return out;
    }

    /** b2e0114 (a transaction's receipt), b2e0116 (a signing's details), b2e0697 and b2e0699 (the note's state), by msgseq. */
    private Element byMsgseq(String code, Element trn) {
        Element rq = trn.getChild(code + "-rq");
        Rec rec = find(r -> r.msgseq.equals(text(rq, "msgseq")));
        if (rec == null) {
            return rs(code, "B003", "无此交易:" + text(rq, "msgseq"));
        }
        Note note = notes.get(rec.draftno);
        Element out = rs(code, OK, "交易成功");
        Element rs = add(out, code + "-rs", null);
        status(rs, OK, "交易成功");
        if ("b2e0697".equals(code)) {
            add(rs, "status", note.status);
            faceOf(rs, note);
            add(rs, "bacflg", rec.bacflg);
        } else if ("b2e0699".equals(code)) {
            add(rs, "draftstatus", note.status);
            add(rs, "blcrclsts", "".equals(rec.bacflg) ? "TF0302" : "TF0301");
        } else if ("b2e0114".equals(code)) {
            String[] info = "002".equals(rec.type) ? new String[]{"acceptinfo", "askmemo"}
                    : "003".equals(rec.type) ? new String[]{"rerevinfo", "rerevmemo"} : new String[]{"applyinfo", "applymemo"};
            add(add(rs, info[0], null), info[1], rec.memo);
            add(rs, "bacflg", rec.bacflg);
        } else {
            add(rs, "memo", rec.memo);
        }
        add(rs, "draftno", rec.draftno);
        add(rs, "msgseq", rec.msgseq);
        add(rs, "transferflg", note.face.get("transferflg"));
        return out;
    }

    /** b2e0112/b2e0698 (notes waiting for the account's signature, or, 0112 only, held or one by number) and b2e0687 (one note). */
    private Element noteList(String code, Element trn) {
        Element rq = trn.getChild(code + "-rq");
        String actacn = text(rq, "actacn");
        String kind = "b2e0687".equals(code) ? "03" : "b2e0698".equals(code) ? "01" : text(rq, "querytype");
        List<String[]> rows = new ArrayList<>(); // draftno, msgseq of the transaction to sign
        if ("01".equals(kind)) {
            recs.stream().filter(r -> actacn.equals(r.counter) && "".equals(r.bacflg))
                    .forEach(r -> rows.add(new String[]{r.draftno, r.msgseq}));
        } else if ("02".equals(kind)) {
            notes.values().stream().filter(n -> actacn.equals(n.holder)).forEach(n -> rows.add(new String[]{n.draftno, ""}));
        } else if (notes.containsKey(text(rq, "draftno"))) {
            rows.add(new String[]{text(rq, "draftno"), ""});
        }
        if (rows.isEmpty()) {
            return rs(code, "B003", "无数据");
        }
        Element out = rs(code, OK, "交易成功");
        add(out, "totalnum", String.valueOf(rows.size()));
        for (String[] row : rows) {
            Note note = notes.get(row[0]);
            Element rs = add(out, code + "-rs", null);
            status(rs, OK, "交易成功");
            if ("b2e0687".equals(code)) {
                add(rs, "status", note.status);
            }
            add(rs, "draftno", note.draftno);
            add(rs, "draftstatus", note.status);
            add(rs, "msgseq", row[1]);
            faceOf(rs, note);
            for (String part : new String[]{"drawee", "toactn", "acceptor"}) {
                Element p = add(rs, part, null);
                note.face.forEach((k, v) -> {
                    if (k.startsWith(part + ".")) {
                        add(p, k.substring(part.length() + 1), v);
                    }
                });
            }
        }
        return out;
    }

    /** b2e0287/b2e0702: the endorsements on a note's back. */
    private Element backs(String code, Element trn) {
        Element rq = trn.getChild(code + "-rq");
        Note note = notes.get(text(rq, "draftno"));
        if (note == null) {
            return rs(code, "B003", "无数据");
        }
        List<Rec> endorsements = recs.stream().filter(r -> r.draftno.equals(note.draftno) && "010".equals(r.type)
                && "A".equals(r.state)).collect(Collectors.toList());
        Element out = rs(code, OK, "交易成功");
        add(out, "totalnum", String.valueOf(endorsements.size()));
        for (Rec rec : endorsements) {
            Element rs = add(out, code + "-rs", null);
            status(rs, OK, "交易成功");
            add(rs, "transtype", "b2e0287".equals(code) ? "003" : "001");
            add(rs, "applyname", rec.actacn);
            add(rs, "signame", note.face.get("endorsee." + rec.msgseq));
            add(rs, "transferflg", note.face.get("transferflg"));
            add(rs, "reqdat", rec.date);
        }
        return out;
    }

    private void faceOf(Element rs, Note note) {
        for (String name : new String[]{"drafttype", "amount", "date", "duedate", "transferflg", "memo", "scbintvl"}) {
            add(rs, name, note.face.get(name));
        }
        add(rs, "blcrclsts", "TF0301");
    }

    private Rec find(java.util.function.Predicate<Rec> test) {
        for (Rec rec : recs) {
            if (test.test(rec)) {
                return rec;
            }
        }
        return null;
    }

    private String next() {
        return String.format("%010d", serial.incrementAndGet());
    }

    /** The trn-CODE-rs part with its overall status. */
    private static Element rs(String code, String rspcod, String rspmsg) {
        Element trn = new Element("trn-" + code + "-rs");
        status(trn, rspcod, rspmsg);
        return trn;
    }

    private static Element status(Element parent, String rspcod, String rspmsg) {
        Element status = add(parent, "status", null);
        add(status, "rspcod", rspcod);
        add(status, "rspmsg", rspmsg);
        return status;
    }

    private static String text(Element element, String name) {
        String text = element.getChildTextTrim(name);
        return text == null ? "" : text;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static boolean positive(String amount) {
        try {
            return new BigDecimal(amount).signum() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    private static final class Reject extends RuntimeException {
        final String code;

        Reject(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
