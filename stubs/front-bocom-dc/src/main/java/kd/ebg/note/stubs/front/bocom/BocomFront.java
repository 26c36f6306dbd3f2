// Stand-in for the bank's front-end (BOCOM_DC, 003_service): a loopback HTTP server taking the "ap" XML messages
// (head + body, GBK, no declaration) the module's packers write and answering in the layout its parsers read.
package kd.ebg.note.stubs.front.bocom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Keeps the notes it issued (420201) and every instruction it was sent. An instruction is done at once unless it
 * waits for a counterparty: a presentation for receipt (420202 action 10) and an endorsement (420302) wait until
 * that account signs (420301). Result queries (420105) find an instruction by its req_no, by the serial number
 * this front-end gave it (FlwNo) or by its BtchNb; note queries (420102, 421102, 421101) answer from the notes.
 * A waiting application its applicant withdraws (420202 action 06) is answered from then on as withdrawn.
 * Statuses come in the old code set ("030006") or, when the request carries NoteFlag, the new one (CS03/TF0301).
 */
public class BocomFront implements AutoCloseable {

    /** A note's state: old status code, new status code and flow flag. */
    public enum Phase {
        ISSUED("010004", "CS01", "TF0101"), ACCEPTED("020006", "CS02", "TF0101"),
        RECEIVE_PENDING("030001", "CS02", "TF0302"), RECEIVED("030006", "CS03", "TF0301"),
        ENDORSE_PENDING("100001", "CS03", "TF0302"), ENDORSED("100006", "CS03", "TF0301"),
        DISCOUNTED("110006", "CS04", "TF0301"), PAID("120006", "CS04", "TF0301"),
        PLEDGED("200006", "CS03", "TF0301"), VOID("000002", "CS05", "TF0501");

        final String sts;
        final String cs;
        final String flow;

        Phase(String sts, String cs, String flow) {
            this.sts = sts;
            this.cs = cs;
            this.flow = flow;
        }
    }

    static final class Note {
        String idNb, tp, amount, ccy, issueDt, dueDt, banEndrsmt;
        String drawer, payee, payeeName, payeeSvcr, acceptor, acceptorName, acceptorSvcr, holder, holderName;
        Phase phase = Phase.ISSUED;
        String pendingFor;
        String appliedBy;
        /** The instruction the note waits on, while it waits. */
        Instruction application;
        final Deque<Object[]> history = new ArrayDeque<>();
        final List<String[]> endorsements = new ArrayList<>();
        /** Every account that had a part in the note, now or before. */
        final Set<String> parties = new HashSet<>();

        void push(Phase next, String pendingAccount, String applicant) {
            history.push(new Object[]{phase, holder, holderName, endorsements.size()});
            phase = next;
            pendingFor = pendingAccount;
            parties.add(pendingAccount);
            appliedBy = applicant;
        }

        void revert() {
            Object[] before = history.pop();
            phase = (Phase) before[0];
            holder = (String) before[1];
            holderName = (String) before[2];
            while (endorsements.size() > (Integer) before[3]) {
                endorsements.remove(endorsements.size() - 1);
            }
            pendingFor = null;
            appliedBy = null;
        }

        boolean party(String acct) {
            return acct != null && parties.contains(acct);
        }

        String noteEnd() {
            return String.format("%012d", new BigDecimal(amount).movePointRight(2).longValue());
        }
    }

    /** What an instruction came to: its transaction code, note, processing code and message. */
    record Instruction(String trCode, String idNb, String prccd, String prcmsg, String time) {
    }

    /** prccd of a withdrawn application: neither processed (PE1I0000) nor in progress (P0000000). */
    static final String WITHDRAWN = "PE1E0006";

    /** A refusal: particular_code and particular_info of the answer's head. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String info) {
            super(info);
            this.code = code;
        }
    }

    private static final String[] ENDORSE_FIELDS = {"SeqNb", "SignDt", "BizTp", "EndrsrNm", "EndrsrAcctId",
            "EndrsrAcctSvcr", "EndrseeNm", "EndrseeAcctId", "EndrseeAcctSvcr", "BanEndrsmtMk"};

    private final HttpServer server;
    private final Charset charset;
    private final List<Element> received = new CopyOnWriteArrayList<>();
    private final Map<String, Note> notes = new HashMap<>();
    private final Map<String, Instruction> instructions = new HashMap<>();
    private long serial;

    private BocomFront(Charset charset) throws IOException {
        this.charset = charset;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1, speaking GBK as the module's login declares. */
    public static BocomFront start() throws IOException {
        return new BocomFront(Charset.forName("GBK"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Every request received, in order (the parsed "ap" roots). */
    public List<Element> received() {
        return new ArrayList<>(received);
    }

    /** The requests received with this tr_code. */
    public List<Element> received(String trCode) {
        return received.stream().filter(r -> trCode.equals(r.getChild("head").getChildText("tr_code")))
                .collect(Collectors.toList());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), charset);
            Element request = new SAXBuilder().build(new StringReader(text)).getRootElement();
            received.add(request.clone());
            answer = output(answer(request)).getBytes(charset);
        } catch (Exception e) {
            answer = ("not a message: " + e.getMessage()).getBytes(charset);
            exchange.sendResponseHeaders(400, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset.name());
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized Element answer(Element request) {
        Element head = request.getChild("head");
        Element body = request.getChild("body") == null ? new Element("body") : request.getChild("body");
        String trCode = head.getChildTextTrim("tr_code");
        String flwNo = String.format("%s%08d", trCode, ++serial);
        Element outBody = new Element("body");
        String code = "0000";
        String info = "交易成功";
        try {
            switch (trCode) {
                case "420201" -> instruct(head, body, flwNo, outBody, issue(head, body, flwNo));
                case "420202" -> instruct(head, body, flwNo, outBody, act(body));
                case "420301" -> instruct(head, body, flwNo, outBody, sign(body));
                case "420302", "420303", "420304", "420305" -> instruct(head, body, flwNo, outBody, hold(trCode, body));
                case "420105" -> result(body, outBody);
                case "420102" -> noteInfo(body, outBody);
                case "421102" -> outBody.addContent(el("Sts", note(body).phase.sts));
                case "421101" -> list(body, outBody);
                default -> throw new Refusal("E999", "不支持的交易码" + trCode);
            }
        } catch (Refusal r) {
            code = r.code;
            info = r.getMessage();
            outBody = new Element("body");
        }
        Element ap = new Element("ap");
        Element outHead = new Element("head");
        ap.addContent(outHead);
        outHead.addContent(el("tr_code", trCode));
        outHead.addContent(el("serial_no", flwNo));
        outHead.addContent(el("req_no", head.getChildTextTrim("req_no")));
        outHead.addContent(el("ans_no", flwNo));
        outHead.addContent(el("next_no", ""));
        outHead.addContent(el("tr_acdt", head.getChildTextTrim("tr_acdt")));
        outHead.addContent(el("tr_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss"))));
        outHead.addContent(el("ans_code", "0000".equals(code) ? "0" : "1"));
        outHead.addContent(el("ans_info", "0000".equals(code) ? "" : "交易失败:"));
        outHead.addContent(el("particular_code", code));
        outHead.addContent(el("particular_info", info));
        ap.addContent(outBody);
        return ap;
    }

    /** Keeps a done instruction under its req_no, its FlwNo and its BtchNb; answers its FlwNo. */
    private void instruct(Element head, Element body, String flwNo, Element outBody, Instruction done) {
        for (String key : new String[]{head.getChildTextTrim("req_no"), flwNo, body.getChildTextTrim("BtchNb")}) {
            if (key != null && !key.isEmpty()) {
                instructions.put(key, done);
            }
        }
        outBody.addContent(el("FlwNo", flwNo));
        outBody.addContent(el("IdNb", done.idNb()));
    }

    private Instruction done(String trCode, Note note, String prcmsg) {
        Instruction done = new Instruction(trCode, note.idNb, "PE1I0000", prcmsg, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        if (note.pendingFor != null) {
            note.application = done;
        }
        return done;
    }

    private Instruction issue(Element head, Element body, String flwNo) {
        Note note = new Note();
        note.drawer = need(body, "DrwrAcctId");
        note.amount = need(body, "IsseAmt");
        note.dueDt = need(body, "DueDt");
        note.payee = need(body, "PyeeAcctId");
        if (new BigDecimal(note.amount).signum() <= 0) {
            throw new Refusal("9151", "出票金额须大于零");
        }
        note.idNb = "5" + head.getChildTextTrim("tr_acdt") + String.format("%021d", serial);
        note.tp = body.getChildTextTrim("Tp");
        note.ccy = body.getChildTextTrim("Ccy");
        note.issueDt = head.getChildTextTrim("tr_acdt");
        note.banEndrsmt = body.getChildTextTrim("BanEndrsmtMk");
        note.payeeName = body.getChildTextTrim("PyeeNm");
        note.payeeSvcr = body.getChildTextTrim("PyeeAcctSvcr");
        note.acceptor = body.getChildTextTrim("AccptrAcctId");
        note.acceptorName = body.getChildTextTrim("AccptrNm");
        note.acceptorSvcr = body.getChildTextTrim("AccptrAcctSvcr");
        note.holder = note.drawer;
        note.parties.addAll(Arrays.asList(note.drawer, note.payee, note.acceptor));
        notes.put(note.idNb, note);
        return done("420201", note, "出票登记成功");
    }

    /** 420202: 07 present for acceptance, 10 present for receipt, 06 withdraw the waiting application, 02 void. */
    private Instruction act(Element body) {
        Note note = note(body);
        String acct = body.getChildTextTrim("QryAcct");
        String action = need(body, "ActionCode");
        switch (action) {
            case "07", "10", "02" -> {
                if (!acct.equals(note.drawer)) {
                    throw new Refusal("E003", "账号非出票人");
                }
                if (note.phase != Phase.ISSUED && !(note.phase == Phase.ACCEPTED && !"07".equals(action))) {
                    throw new Refusal("E004", "票据状态不允许此操作");
                }
                note.push("07".equals(action) ? Phase.ACCEPTED : "10".equals(action) ? Phase.RECEIVE_PENDING : Phase.VOID,
                        "10".equals(action) ? note.payee : null, "10".equals(action) ? acct : null);
            }
            case "06" -> {
                if (note.pendingFor == null || !acct.equals(note.appliedBy)) {
                    throw new Refusal("E043", "无可撤回的申请");
                }
                Instruction application = note.application;
                note.revert();
                instructions.replaceAll((key, i) -> i == application
                        ? new Instruction(i.trCode(), i.idNb(), WITHDRAWN, "已撤回", i.time()) : i);
            }
            default -> throw new Refusal("9151", "不支持的操作码" + action);
        }
        return done("420202", note, "处理成功");
    }

    private Instruction sign(Element body) {
        Note note = note(body);
        String acct = body.getChildTextTrim("QryAcct");
        if (note.pendingFor == null) {
            throw new Refusal("E042", "票据已签收,无须再签收");
        }
        if (!note.pendingFor.equals(acct)) {
            throw new Refusal("E003", "账号非签收人");
        }
        if ("SU01".equals(body.getChildTextTrim("SignMk"))) {
            note.revert();
            return done("420301", note, "拒绝签收");
        }
        note.holder = acct;
        note.holderName = note.phase == Phase.RECEIVE_PENDING ? note.payeeName : note.endorsements.get(note.endorsements.size() - 1)[6];
        note.phase = note.phase == Phase.RECEIVE_PENDING ? Phase.RECEIVED : Phase.ENDORSED;
        note.pendingFor = null;
        note.appliedBy = null;
        return done("420301", note, "签收成功");
    }

    /** What the holder does with a note it holds: endorse, discount, present for payment, pledge. */
    private Instruction hold(String trCode, Element body) {
        Note note = note(body);
        String acct = body.getChildTextTrim("QryAcct");
        if (!acct.equals(note.holder) || note.phase != Phase.RECEIVED && note.phase != Phase.ENDORSED) {
            throw new Refusal("E003", "账号非持票人或票据状态不符");
        }
        switch (trCode) {
            case "420302" -> {
                String endorsee = need(body, "EeAcctId");
                note.push(Phase.ENDORSE_PENDING, endorsee, acct);
                note.endorsements.add(new String[]{String.valueOf(note.endorsements.size() + 1),
                        LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE), "10", note.holderName, acct, "",
                        body.getChildTextTrim("EeNm"), endorsee, body.getChildTextTrim("EeAcctSvcr"), body.getChildTextTrim("BanEndrsmtMk")});
            }
            case "420303" -> {
                String bank = need(body, "DscntBkAcctId");
                note.push(Phase.DISCOUNTED, null, null);
                note.holder = bank;
                note.parties.add(bank);
                note.holderName = body.getChildTextTrim("DscntBkNm");
            }
            case "420304" -> note.push(Phase.PAID, null, null);
            default -> {
                if (!"0".equals(body.getChildTextTrim("OperateFlag"))) {
                    throw new Refusal("9151", "不支持的质押操作");
                }
                note.push(Phase.PLEDGED, null, null);
            }
        }
        return done(trCode, note, "处理成功");
    }

    private void result(Element body, Element outBody) {
        Instruction done = instructions.get(need(body, "qry_no"));
        if (done == null) {
            throw new Refusal("E014", "查无此交易");
        }
        Note note = notes.get(done.idNb());
        outBody.addContent(el("mesgtype", done.trCode()));
        outBody.addContent(el("credtim", done.time()));
        outBody.addContent(el("prccd", done.prccd()));
        outBody.addContent(el("prcmsg", done.prcmsg()));
        outBody.addContent(el("IdNb", note.idNb));
        outBody.addContent(el("NoteStart", "000000000001"));
        outBody.addContent(el("NoteEnd", note.noteEnd()));
    }

    private void noteInfo(Element body, Element outBody) {
        Note note = note(body);
        face(note, body.getChild("NoteFlag") != null, outBody);
        StringBuilder records = new StringBuilder(String.join("|", ENDORSE_FIELDS));
        for (String[] record : note.endorsements) {
            records.append('|').append(Arrays.stream(record).map(v -> v == null ? "" : v).collect(Collectors.joining("|")));
        }
        outBody.addContent(el("field_num_Endrs", String.valueOf(ENDORSE_FIELDS.length)));
        outBody.addContent(el("record_num_Endrs", String.valueOf(note.endorsements.size())));
        outBody.addContent(el("serial_record_Endrs", records.toString()));
        outBody.addContent(el("field_num_Collzs", "0"));
        outBody.addContent(el("record_num_Collzs", "0"));
        outBody.addContent(el("serial_record_Collzs", ""));
    }

    /** 421101: the notes the account has the asked role in (3 holder, 4 drawer or acceptor, else any), filtered. */
    private void list(Element body, Element outBody) {
        String acct = need(body, "QryAcct");
        String role = body.getChildTextTrim("Role");
        boolean newCodes = body.getChild("NoteFlag") != null;
        String sts = body.getChildTextTrim("QrySts");
        String flow = body.getChildTextTrim("FlowFlag");
        String tp = body.getChildTextTrim("Tp");
        String from = body.getChildTextTrim("IsseDtMin");
        String to = body.getChildTextTrim("IsseDtMax");
        if (!empty(from) && !empty(to) && from.compareTo(to) > 0) {
            throw new Refusal("E001", "起始日期晚于截止日期");
        }
        Element tran = new Element("tran");
        for (Note note : notes.values()) {
            boolean inRole = "3".equals(role) ? acct.equals(note.holder)
                    : "4".equals(role) ? acct.equals(note.drawer) || acct.equals(note.acceptor) : note.party(acct);
            if (inRole && (empty(sts) || sts.equals(newCodes ? note.phase.cs : note.phase.sts))
                    && (empty(flow) || flow.equals(note.phase.flow))
                    && (empty(tp) || "0000".equals(tp) || tp.equals(note.tp))
                    && (empty(from) || note.issueDt.compareTo(from) >= 0) && (empty(to) || note.issueDt.compareTo(to) <= 0)) {
                Element rcd = new Element("rcd");
                face(note, newCodes, rcd);
                tran.addContent(rcd);
            }
        }
        if (tran.getChildren().isEmpty()) {
            throw new Refusal("E014", "无符合条件的票据");
        }
        outBody.addContent(el("tran_count", String.valueOf(tran.getChildren().size())));
        outBody.addContent(tran);
    }

    private void face(Note note, boolean newCodes, Element to) {
        to.addContent(el("IdNb", note.idNb));
        to.addContent(el("Tp", note.tp));
        to.addContent(el("IsseAmt", note.amount));
        to.addContent(el("Ccy", note.ccy));
        to.addContent(el("IsseDt", note.issueDt));
        to.addContent(el("DueDt", note.dueDt));
        to.addContent(el("BanEndrsmtMk", note.banEndrsmt));
        to.addContent(el("Sts", newCodes ? note.phase.cs : note.phase.sts));
        if (newCodes) {
            to.addContent(el("FlowFlag", note.phase.flow));
            to.addContent(el("NoteFlag", "1"));
            to.addContent(el("NoteStart", "000000000001"));
            to.addContent(el("NoteEnd", note.noteEnd()));
        }
        to.addContent(el("DrwrAcctId", note.drawer));
        to.addContent(el("PyeeAcctId", note.payee));
        to.addContent(el("PyeeAcctNm", note.payeeName));
        to.addContent(el("PyeeAcctSvcr", note.payeeSvcr));
        to.addContent(el("AccptrAcctId", note.acceptor));
        to.addContent(el("AccptrNm", note.acceptorName));
        to.addContent(el("AccptrAcctSvcr", note.acceptorSvcr));
        to.addContent(el("HldrAcctId", note.holder));
        to.addContent(el("HldrNm", note.holderName));
    }

    /** The note named by IdNb, which the asking account (QryAcct) must have a part in. */
    private Note note(Element body) {
        Note note = notes.get(need(body, "IdNb"));
        if (note == null) {
            throw new Refusal("E002", "票据不存在");
        }
        if (!note.party(body.getChildTextTrim("QryAcct"))) {
            throw new Refusal("E003", "账号与票据无关");
        }
        return note;
    }

    private static String need(Element body, String name) {
        String value = body.getChildTextTrim(name);
        if (empty(value)) {
            throw new Refusal("9151", "缺少要素" + name);
        }
        return value;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static Element el(String name, String text) {
        return new Element(name).setText(text == null ? "" : text);
    }

    private String output(Element ap) {
        return new XMLOutputter(Format.getCompactFormat().setEncoding(charset.name()).setOmitDeclaration(true)).outputString(ap);
    }
}
