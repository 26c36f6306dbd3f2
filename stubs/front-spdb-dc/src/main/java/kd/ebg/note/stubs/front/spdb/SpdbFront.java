// Stand-in for the SPDB bank's front-end (the safe client 012_dc talks to): the exchange service, an HTTP POST of a
// 6-character byte length and a GBK <packet> whose <body> holds only a <signature>, and the signing service, an HTTP
// POST whose Content-Type INFOSEC_SIGN/1.0 signs the posted text and INFOSEC_VERIFY_SIGN/1.0 checks a signature and
// gives the signed text back in <sic>. Signatures are real SHA256withRSA with a key pair of its own. Each transaction
// is answered from the request (notes, amounts, batch ids) with serial numbers of its own, and remembered, so the
// status queries (EE26, EE28) and note lists (EE23, EE25) later answer with those notes.
package kd.ebg.note.stubs.front.spdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class SpdbFront implements Closeable {

    /** A request the exchange service took: its transaction code, the head's masterID and the verified body. */
    public static final class Received {
        public final String transCode;
        public final String masterID;
        public final Element body;

        Received(String transCode, String masterID, Element body) {
            this.transCode = transCode;
            this.masterID = masterID;
            this.body = body;
        }
    }

    private static final String CHARSET = "GBK";
    private static final String OK = "AAAAAAA";
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** The note status (eBillStatus) once the transaction is done; the others (cancels, sign replies) leave it. */
    private static final Map<String, String> DONE_STATUS = Map.of("EE02", "030006", "EE03", "020006", "EE04", "030006",
            "EE07", "110106", "EE12", "100006", "EE14", "200006", "FE09", "180006");
    /** The eBillJnlStatus EE26 gives a done transaction: 3 revoked (revocation, payable cancel), 5 signed; EE06 below. */
    private static final Map<String, String> DONE_JNL = Map.of("EE04", "5", "EE05", "3", "EE11", "3", "EE12", "5",
            "EE14", "5", "FE05", "5");
    /** The fields of an issued note (EE02) that the note lists give back. */
    private static final String[] NOTE_FIELDS = {"voteDate", "expiryDate", "eBillAmount", "canTransferFlag",
            "ePayeeAcctName", "ePayeeAcctNo", "ePayeeBankNo", "acceptorName", "acceptorAcctNo", "acceptorBankNo"};

    private static final class Txn {
        final String code;
        final String businessId;
        final String date;
        final String signResult;
        final List<String[]> rows = new ArrayList<>(); // billNo, amount, transJnlNo

        Txn(String code, String businessId, String date, String signResult) {
            this.code = code;
            this.businessId = businessId;
            this.date = date;
            this.signResult = signResult;
        }
    }

    private static final class Note {
        final String masterID;
        final Map<String, String> fields = new LinkedHashMap<>();
        String status = "";
        String transJnlNo;

        Note(String masterID) {
            this.masterID = masterID;
        }
    }

    private final KeyPair keys;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer exchange;
    private final HttpServer signer;
    private final AtomicLong serial = new AtomicLong();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, Txn> txns = new ConcurrentHashMap<>();
    private final Map<String, Note> notes = new ConcurrentHashMap<>();
    private final List<String> issued = new CopyOnWriteArrayList<>();

    private SpdbFront() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        exchange = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        exchange.createContext("/", this::exchange);
        exchange.setExecutor(pool);
        signer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        signer.createContext("/", this::signing);
        signer.setExecutor(pool);
    }

    /** Starts both services on free ports of 127.0.0.1. */
    public static SpdbFront start() throws IOException {
        SpdbFront front = new SpdbFront();
        front.exchange.start();
        front.signer.start();
        return front;
    }

    /** The exchange service's port (bank login setting exchangePort). */
    public int port() {
        return exchange.getAddress().getPort();
    }

    /** The signing service's port (bank login setting signPort). */
    public int signPort() {
        return signer.getAddress().getPort();
    }

    /** What the exchange service took with this transaction code, oldest first. */
    public List<Received> received(String transCode) {
        return received.stream().filter(r -> r.transCode.equals(transCode)).collect(Collectors.toList());
    }

    @Override
    public void close() {
        exchange.stop(0);
        signer.stop(0);
        pool.shutdownNow();
    }

    private void signing(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), CHARSET);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String answer;
        if (type.startsWith("INFOSEC_SIGN/1.0")) {
            answer = "<html>\n<head>\n<title>签名结果</title>\n<result>0</result>\n</head>\n<body>\n<sign>" + sign(text)
                    + "</sign>\n</body>\n</html>";
        } else if (type.startsWith("INFOSEC_VERIFY_SIGN/1.0")) {
            String signed;
            try {
                signed = verify(text.trim());
            } catch (Reject e) {
                signed = null;
            }
            answer = signed == null ? "<html>\n<head>\n<result>1</result>\n</head>\n</html>"
                    : "<html>\n<head>\n<title>验签结果</title>\n<result>0</result>\n</head>\n<body>\n<sic>" + signed
                    + "</sic>\n</body>\n</html>";
        } else {
            answer = "<html>\n<head>\n<result>9</result>\n</head>\n</html>";
        }
        reply(ex, answer);
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String text = new String(bytes, CHARSET);
        String code = "";
        String packetID = "";
        Element out;
        String returnCode = OK;
        String returnMsg = "交易成功";
        try {
            // the first 6 characters give the whole message's length in bytes, themselves included
            if (text.length() < 6 || !text.substring(0, 6).trim().equals(String.valueOf(bytes.length))) {
                throw new Reject("EYY0001", "报文长度不符");
            }
            Element packet = parse(text.substring(6));
            Element head = packet.getChild("head");
            code = head.getChildTextTrim("transCode");
            packetID = head.getChildTextTrim("packetID");
            String master = head.getChildTextTrim("masterID");
            Element body = parse(verify(packet.getChild("body").getChildTextTrim("signature")));
            received.add(new Received(code, master, body));
            out = handle(code, master, body);
        } catch (Exception e) {
            Reject reject = e instanceof Reject ? (Reject) e : new Reject("EYY9999", String.valueOf(e.getMessage()));
            returnCode = reject.code;
            returnMsg = reject.getMessage();
            out = null;
        }
        Element packet = new Element("packet");
        Element head = add(packet, "head", null);
        add(head, "transCode", code);
        add(head, "signFlag", "1");
        add(head, "packetID", packetID);
        add(head, "timeStamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        add(head, "returnCode", returnCode);
        add(head, "returnMsg", returnMsg);
        Element body = add(packet, "body", null);
        if (out == null) {
            add(body, "returnMsg", returnMsg);
        } else {
            add(body, "signature", sign(new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true)).outputString(out)));
        }
        reply(ex, new XMLOutputter(Format.getRawFormat().setEncoding(CHARSET)).outputString(new org.jdom2.Document(packet)));
    }

    private Element handle(String code, String master, Element body) {
        switch (code) {
            case "EE02": case "EE03": case "EE04": case "EE05": case "EE06": case "EE07": case "EE11": case "EE12":
            case "EE14": case "FE05": case "FE09":
                return submit(code, master, body);
            case "EE26":
                return journal(body);
            case "EE28":
                return batch(body);
            case "EE23": case "EE25":
                return noteList(code, master, body);
            default:
                throw new Reject("EYY0003", "不支持的交易码" + code);
        }
    }

    /** A business transaction: checks its amounts, remembers it and its notes, answers its businessId. */
    private synchronized Element submit(String code, String master, Element body) {
        List<Element> rows = body.getChild("lists") == null ? List.of(body) : body.getChild("lists").getChildren("list");
        BigDecimal sum = BigDecimal.ZERO;
        for (Element row : rows) {
            String amount = first(row, "eBillAmount", "applyAcceptanceAmount");
            if (amount == null) {
                throw new Reject("EYY8956", "票据金额不能为空");
            }
            sum = sum.add(new BigDecimal(amount));
        }
        List<Element> totals = body.getChildren("totalAmount");
        String total = totals.isEmpty() ? "" : totals.get(totals.size() - 1).getTextTrim();
        if (!total.isEmpty() && new BigDecimal(total).compareTo(sum) != 0) {
            throw new Reject("EYY8956", "总金额" + total + "与明细合计" + sum + "不符");
        }
        String number = body.getChildTextTrim("totalNumber");
        if (number != null && !number.isEmpty() && Integer.parseInt(number) != rows.size()) {
            throw new Reject("EYY8956", "总笔数" + number + "与明细笔数" + rows.size() + "不符");
        }
        String today = LocalDate.now().format(DAY);
        Txn txn = new Txn(code, next(), today, body.getChildTextTrim("signResult"));
        for (Element row : rows) {
            if ("EE05".equals(code) || "FE05".equals(code)) {
                Txn old = txns.get(String.valueOf(row.getChildTextTrim("oldTransJnlNo")));
                if (old == null || !old.date.equals(row.getChildTextTrim("oldTransDate"))) {
                    throw new Reject("EYY8801", "原交易不存在:" + row.getChildTextTrim("oldTransDate") + "/"
                            + row.getChildTextTrim("oldTransJnlNo"));
                }
            }
            String billNo = "EE02".equals(code) ? "5310290000013" + today + next().substring(3) : first(row, "billNo", "eDrawerNo");
            if (billNo == null) {
                throw new Reject("EYY8956", "票据号码不能为空");
            }
            String amount = first(row, "eBillAmount", "applyAcceptanceAmount");
            txn.rows.add(new String[]{billNo, amount, next()});
        }
        txns.put(txn.businessId, txn);
        for (int i = 0; i < rows.size(); i++) {
            String[] row = txn.rows.get(i);
            Note note = notes.computeIfAbsent(row[0], k -> new Note(master));
            note.transJnlNo = row[2];
            note.status = DONE_STATUS.getOrDefault(code, note.status);
            if ("EE02".equals(code)) {
                for (String field : NOTE_FIELDS) {
                    note.fields.put(field, rows.get(i).getChildTextTrim(field));
                }
                note.fields.put("eBillType", body.getChildTextTrim("eBillType"));
                note.fields.put("eDrawerAcctNo", body.getChildTextTrim("acctNo"));
                note.fields.put("applyAcctNo", body.getChildTextTrim("acctNo"));
                note.fields.put("applyDate", today);
                issued.add(row[0]);
            }
        }
        Element out = new Element("body");
        add(out, "businessId", txn.businessId);
        add(out, "transJnlNo", txn.rows.get(0)[2]);
        return out;
    }

    /** EE26: the journal of one transaction, by its code (hostTxnCode) and businessId. */
    private Element journal(Element body) {
        Txn txn = txns.get(String.valueOf(body.getChildTextTrim("businessId")));
        if (txn == null || !txn.code.equals(body.getChildTextTrim("hostTxnCode"))) {
            throw new Reject("EYY8802", "查无此交易:" + body.getChildTextTrim("hostTxnCode") + "/" + body.getChildTextTrim("businessId"));
        }
        String jnl = "EE06".equals(txn.code) ? ("SU01".equals(txn.signResult) ? "4" : "5") : DONE_JNL.getOrDefault(txn.code, "1");
        Element out = new Element("body");
        Element lists = add(out, "lists", null);
        lists.setAttribute("name", "edraftList");
        for (String[] row : txn.rows) {
            Element list = add(lists, "list", null);
            add(list, "transJnlNo", row[2]);
            add(list, "businessId", txn.businessId);
            add(list, "billNo", row[0]);
            add(list, "eBillAmount", row[1]);
            add(list, "eBillJnlStatus", jnl);
            add(list, "eBillStatus", notes.get(row[0]).status);
        }
        return out;
    }

    /** EE28: the notes of one batch, by eBillBatchNo (its date yyyyMMdd and businessId). */
    private Element batch(Element body) {
        String batchNo = String.valueOf(body.getChildTextTrim("eBillBatchNo"));
        Txn txn = batchNo.length() > 8 ? txns.get(batchNo.substring(8)) : null;
        if (txn == null || !batchNo.startsWith(txn.date)) {
            throw new Reject("EYY8802", "查无此批次:" + batchNo);
        }
        Element out = new Element("body");
        Element lists = add(out, "lists", null);
        lists.setAttribute("name", "edraftList");
        for (int i = 0; i < txn.rows.size(); i++) {
            String[] row = txn.rows.get(i);
            Element list = add(lists, "list", null);
            add(list, "sequenceNo", String.format("%04d", i));
            add(list, "billNo", row[0]);
            add(list, "transJnlNo", row[2]);
            add(list, "eBillAmount", row[1]);
            add(list, "status", "01");
            add(list, "eBillStatus", notes.get(row[0]).status);
        }
        return out;
    }

    /** EE23 (notes to sign) and EE25 (notes to reply to): the notes issued under this masterID, a page at a time; a page past the last has no lists. */
    private Element noteList(String code, String master, Element body) {
        int begin = number(body.getChildTextTrim("beginNumber"), 1);
        int count = number(body.getChildTextTrim("queryNumber"), 20);
        List<String> mine = issued.stream().filter(no -> notes.get(no).masterID.equals(master)).collect(Collectors.toList());
        Element out = new Element("body");
        add(out, "totalNumber", String.valueOf(mine.size()));
        if (begin > mine.size()) {
            return out;
        }
        Element lists = add(out, "lists", null);
        lists.setAttribute("name", "edraftList");
        for (String billNo : mine.subList(Math.min(begin - 1, mine.size()), Math.min(begin - 1 + count, mine.size()))) {
            Note note = notes.get(billNo);
            Element list = add(lists, "list", null);
            add(list, "billNo", billNo);
            add(list, "eBillStatus", note.status);
            if ("EE25".equals(code)) {
                add(list, "transJnlNo", note.transJnlNo);
            }
            note.fields.forEach((name, value) -> add(list, name, value));
        }
        return out;
    }

    private String next() {
        return String.format("%012d", serial.incrementAndGet());
    }

    private static int number(String text, int otherwise) {
        return text == null || text.isEmpty() ? otherwise : Integer.parseInt(text);
    }

    private static String first(Element row, String... names) {
        for (String name : names) {
            String value = row.getChildTextTrim(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    private static Element parse(String xml) {
        try {
            return new SAXBuilder().build(new StringReader(xml.trim())).getRootElement();
        } catch (Exception e) {
            throw new Reject("EYY0002", "报文格式错误:" + e.getMessage());
        }
    }

    /** The signed text and its signature, each in Base64, joined by a dot. */
    private String sign(String text) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            byte[] bytes = text.getBytes(CHARSET);
            signature.update(bytes);
            Base64.Encoder b64 = Base64.getEncoder();
            return b64.encodeToString(bytes) + "." + b64.encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text a signature of this service was made over; Reject when it is none. */
    private String verify(String signed) {
        try {
            String[] parts = signed.split("\\.");
            byte[] bytes = Base64.getDecoder().decode(parts[0]);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keys.getPublic());
            signature.update(bytes);
            if (parts.length == 2 && signature.verify(Base64.getDecoder().decode(parts[1]))) {
                return new String(bytes, CHARSET);
            }
        } catch (Exception e) {
            // falls through to the refusal
        }
        throw new Reject("EYY0004", "验签失败");
    }

    private static void reply(HttpExchange ex, String answer) throws IOException {
        byte[] bytes = answer.getBytes(CHARSET);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=" + CHARSET);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Reject extends RuntimeException {
        final String code;

        Reject(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
