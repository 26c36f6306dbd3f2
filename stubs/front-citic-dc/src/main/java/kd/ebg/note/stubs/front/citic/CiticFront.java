// Stand-in for the China CITIC Bank front-end (CITIC_DC direct line): a loopback HTTP server that takes the GBK
// <stream><action>…</action>…</stream> requests the 007_dc plug-in posts (the classic DL* codes and the new-generation
// DLFET* layouts its codeless configs describe), answers each from what it was sent, and remembers the bills and
// businesses, so later pending, status and endorsement-history queries return them.
package kd.ebg.note.stubs.front.citic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Each posted body is flattened by handle into a map of the root element's child names to their
 * trimmed texts. answer then records that map and dispatches on action, sending every code it does
 * not treat as a query to submit; it is synchronized, so the in-memory business, bill and history
 * maps change one request at a time. A request without a non-blank userName is refused before
 * dispatch, and a body that fails to parse becomes a DLXMLERR reply; every reply goes out with
 * HTTP 200. A taken business is keyed by its client serial, which must be new, gets a twelve-digit
 * serial from a shared counter, and moves its bill's status. Later sign and cancel requests find
 * an open business by bill, account and serial, then set the status forward or restore the earlier
 * one. apply, sign and cancel report a refusal as one string whose first eight characters are the
 * reply status and whose rest is its text.
 */
public class CiticFront implements Closeable {
    private static final String OK = "AAAAAAA";
    private static final Charset GBK = Charset.forName("GBK");
    private static final Set<String> SUBMITS = Set.of("DLBILREG", "DLTSCDSQ", "DLTSSPSQ", "DLWYTHSQ", "DLBSZRSQ", "DLTIEXSQ",
            "DLTSFKSQ", "DLZHYASQ", "DLBCMAQS", "DLBCMACX");
    /** New-generation transaction code → the classic business it is. */
    private static final Map<String, String> NEW_GEN = Map.of("DLFETREG", "DLBILREG", "DLFETCDS", "DLTSCDSQ",
            "DLFETTSP", "DLTSSPSQ", "DLFETWYT", "DLWYTHSQ", "DLFETBSS", "DLBSZRSQ", "DLFETDFS", "DLTIEXSQ",
            "DLFETFKS", "DLTSFKSQ", "DLFETZYS", "DLZHYASQ", "DLFETGTS", "DLBCMAQS", "DLFETGCS", "DLBCMACX");
    /** The bill's status once a business is taken. */
    private static final Map<String, String> BILL_STATUS = Map.of("DLTSCDSQ", "020001", "DLTSSPSQ", "030001",
            "DLWYTHSQ", "000002", "DLBSZRSQ", "100001", "DLTIEXSQ", "110101", "DLTSFKSQ", "200001", "DLZHYASQ", "180001");
    /** Business type of a new-generation pending query → the sign code it lists. */
    private static final Map<String, String> TRAN_TYPES = Map.of("03", "DLTSSPQS", "10", "DLBSZRQS", "18", "DLZHYAQS",
            "19", "DLZYJCQS", "20", "DLTSFKQS", "15", "DLTIEXQS", "02", "DLTSCDQS");
    private static final Map<String, String> STATUS_TEXT = Map.of("A05", "处理成功", "A08", "已撤销", "A11", "撤销成功",
            "B05", "签收完成");
    /** Endorsement history keys, classic → new-generation. */
    private static final Map<String, String> SIDE_KEYS = Map.of("INFOTYP", "ebillInfoType", "APPNAME", "appactnm",
            "APPACCT", "appacct", "RCVNAME", "rcvactnm", "RCVACCT", "rcvacct", "RCVBNM", "rcvcode", "ENDORMK", "nonTransFlag",
            "SGNRDAT", "signDate", "APPMEMO", "backmem");

    /** One business the bank took: who sent it, on which bill, its own serial number and what became of it. */
    private static final class Biz {
        String clientId;
        String code;
        String billNo;
        String accountNo;
        String serial;
        String target;
        String before;
        String after;
        String state = "open";
    }

    private final HttpServer server;
    private final List<Map<String, String>> received = new ArrayList<>();
    private final Map<String, Biz> byClientId = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> bills = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> sides = new HashMap<>();
    private long serial;

    private CiticFront() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port. */
    public static CiticFront start() throws IOException {
        return new CiticFront();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Every request received so far, as its element names and texts, in the order they came. */
    public synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Element reply;
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, String> request = new LinkedHashMap<>();
            for (Element child : new SAXBuilder().build(in).getRootElement().getChildren()) {
                request.put(child.getName(), child.getTextTrim());
            }
            reply = answer(request);
        } catch (Exception e) {
            reply = reply("DLXMLERR", "报文格式错误：" + e.getMessage());
        }
        byte[] bytes = new XMLOutputter(Format.getPrettyFormat().setEncoding("GBK")).outputString(new Document(reply)).getBytes(GBK);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=GBK");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Element answer(Map<String, String> req) {
        received.add(req);
        String action = req.getOrDefault("action", "");
        if (blank(req.get("userName"))) {
            return reply("DLUSRERR", "用户名不能为空");
        }
        switch (action) {
            case "DLBCMQJB":
                return pending(req);
            case "DLCIDSTT":
                return prepared(req);
            case "DLBCMSTK":
            case "DLFETSYN":
                return status(req, "DLFETSYN".equals(action));
            case "DLBCMBDQ":
                return billInfo(req);
            case "DLBCMQBH":
            case "DLFETZFM":
                return history(req, "DLFETZFM".equals(action));
            case "DLFETQQS":
                return pendingPage(req);
            default:
                return submit(action, req);
        }
    }

    /** A business sent to the bank (issue, accept, receive, revoke, endorse, discount, present, pledge, sign, cancel). */
    private Element submit(String action, Map<String, String> req) {
        boolean newGen = NEW_GEN.containsKey(action);
        String kind = NEW_GEN.getOrDefault(action, action);
        if (!SUBMITS.contains(kind)) {
            return reply("DLACTERR", "不支持的交易代码：" + action);
        }
        String clientId = req.get("clientID");
        if (blank(clientId) || byClientId.containsKey(clientId)) {
            return reply("DLCIDDUP", "客户流水号为空或重复：" + clientId);
        }
        Biz biz = new Biz();
        biz.clientId = clientId;
        biz.code = kind;
        biz.billNo = req.get("billNo");
        biz.accountNo = req.get("accountNo");
        if ("DLBILREG".equals(kind)) {
            register(biz, req);
        } else if (blank(biz.billNo)) {
            return reply("ECDS0003", "票据号码不能为空");
        } else {
            Map<String, String> bill = bills.computeIfAbsent(biz.billNo, this::learnedBill);
            biz.before = bill.get("status");
            String refused = "DLBCMAQS".equals(kind) ? sign(biz, req, bill)
                    : "DLBCMACX".equals(kind) ? cancel(biz, req, bill) : apply(biz, req, bill);
            if (refused != null) {
                return reply(refused.substring(0, 8), refused.substring(8));
            }
            biz.after = bill.get("status");
        }
        biz.serial = String.format("%012d", ++serial);
        byClientId.put(clientId, biz);
        Element reply = reply(OK, "交易成功");
        if (newGen) {
            reply.addContent(list("userDataList").addContent(row("clientID", clientId, "billNo", biz.billNo, "bussqNo", biz.serial, "stt", "0")));
        }
        return reply;
    }

    private void register(Biz biz, Map<String, String> req) {
        String type = req.getOrDefault("billType", "");
        biz.billNo = ("AC01".equals(type) ? "1" : "2") + "3025810000" + String.format("%019d", bills.size() + 1);
        Map<String, String> bill = new LinkedHashMap<>();
        bill.put("billNo", biz.billNo);
        bill.put("billType", type);
        bill.put("amount", req.get("tranAmt"));
        bill.put("issDate", req.get("issDate"));
        bill.put("dueDate", req.get("dueDate"));
        bill.put("drwrAcc", biz.accountNo);
        bill.put("pyeeName", req.get("pyeeName"));
        bill.put("pyeeAcc", req.get("pyeeAccNo"));
        bill.put("pyeeBnm", req.get("pyeeBnm"));
        bill.put("accpName", req.get("accpName"));
        bill.put("accpAcc", req.get("accpAccNo"));
        bill.put("accpBnm", req.get("accpBnm"));
        bill.put("endorseMk", req.get("endorseMk"));
        bill.put("status", "AC01".equals(type) ? "030006" : "010004");
        bills.put(biz.billNo, bill);
        biz.after = bill.get("status");
        side(biz.billNo, "01", biz.accountNo, req.get("pyeeName"), req.get("pyeeAccNo"), req.get("pyeeBnm"), req.get("endorseMk"), req.get("memo"));
    }

    /** Accept, receive, revoke, endorse, discount, present for payment, pledge: refused while the same business is open. */
    private String apply(Biz biz, Map<String, String> req, Map<String, String> bill) {
        if ("000002".equals(bill.get("status"))) {
            return "ECDS0002票据已撤票";
        }
        if (open(biz.code, biz.billNo, biz.accountNo) != null) {
            return "ECDS0001该票据已有在途的同类业务";
        }
        if ("DLTSCDSQ".equals(biz.code) || "DLTSFKSQ".equals(biz.code)) {
            biz.target = bill.get("accpAcc");
        } else if ("DLTSSPSQ".equals(biz.code)) {
            biz.target = bill.get("pyeeAcc");
        } else if ("DLBSZRSQ".equals(biz.code)) {
            biz.target = req.get("endorserAccNo");
            side(biz.billNo, "03", biz.accountNo, req.get("endorserName"), req.get("endorserAccNo"), req.get("endorserBnm"), req.get("endorseMk"), req.get("memo"));
        } else if ("DLZHYASQ".equals(biz.code)) {
            biz.target = req.get("cobkAccNo");
        } else if ("DLTIEXSQ".equals(biz.code)) {
            biz.target = req.get("dsbkAccNo");
        }
        bill.put("status", BILL_STATUS.get(biz.code));
        return null;
    }

    /** Signs (or refuses, sgnrRes SU01) a business waiting for this account's signature. */
    private String sign(Biz biz, Map<String, String> req, Map<String, String> bill) {
        String code = req.get("reqCode");
        String bussqNo = req.get("bussqNo");
        for (Biz waiting : byClientId.values()) {
            if ("open".equals(waiting.state) && biz.billNo.equals(waiting.billNo) && biz.accountNo != null
                    && biz.accountNo.equals(waiting.target) && (blank(bussqNo) || bussqNo.equals(waiting.serial))
                    && (blank(code) || code.equals(swap(waiting.code, "QS")))) {
                boolean refused = "SU01".equals(req.get("sgnrRes"));
                waiting.state = refused ? "refused" : "signed";
                biz.code = swap(waiting.code, "QS");
                bill.put("status", refused ? waiting.before : "030006");
                return null;
            }
        }
        return "ECDS1001未找到该账户待签收的业务";
    }

    /** Cancels the business named by bussqNo (classic) or this account's latest open one on the bill (new-generation). */
    private String cancel(Biz biz, Map<String, String> req, Map<String, String> bill) {
        String code = req.get("reqCode");
        String bussqNo = req.get("bussqNo");
        Biz found = null;
        for (Biz open : byClientId.values()) {
            if ("open".equals(open.state) && biz.billNo.equals(open.billNo) && open.accountNo != null && open.accountNo.equals(biz.accountNo)
                    && open.code.endsWith("SQ") && (blank(bussqNo) ? blank(code) : bussqNo.equals(open.serial) && swap(open.code, "CX").equals(code))) {
                found = open;
            }
        }
        if (found == null) {
            return "ECDS2001未找到可撤销的业务";
        }
        found.state = "cancelled";
        biz.code = swap(found.code, "CX");
        bill.put("status", found.before);
        return null;
    }

    /** DLBCMQJB: businesses waiting for this account (…QS), cancellable ones (…CX), or whether a bill is operable (…SQ). */
    private Element pending(Map<String, String> req) {
        String code = req.getOrDefault("reqCode", "");
        String acc = req.get("accountNo");
        String billNo = req.get("billNo");
        Element list = list("userDataList");
        if (code.endsWith("QS")) {
            for (Biz biz : waitingFor(acc, code, req.get("billType"))) {
                if (blank(billNo) || billNo.equals(biz.billNo)) {
                    list.addContent(pendingRow(biz));
                }
            }
        } else if (code.endsWith("CX")) {
            for (Biz biz : byClientId.values()) {
                if ("open".equals(biz.state) && biz.billNo.equals(billNo) && acc != null && acc.equals(biz.accountNo) && code.equals(swap(biz.code, "CX"))) {
                    list.addContent(row("billNo", biz.billNo, "BUSSQNO", biz.serial));
                }
            }
        } else if (code.endsWith("SQ") && !blank(billNo)) {
            Map<String, String> bill = bills.get(billNo);
            if (bill != null && "000002".equals(bill.get("status"))) {
                list.addContent(row("billNo", billNo, "status", "ECDS0002", "statusText", "票据已撤票"));
            } else if (open(code, billNo, acc) != null) {
                list.addContent(row("billNo", billNo, "status", "ECDS0001", "statusText", "该票据已有在途的同类业务"));
            } else {
                list.addContent(row("billNo", billNo));
            }
        }
        return reply(OK, "交易成功").addContent(list);
    }

    /** DLFETQQS: the new-generation pending list, a page (startNum, pageSize) at a time. */
    private Element pendingPage(Map<String, String> req) {
        String code = TRAN_TYPES.get(req.get("tranType"));
        if (code == null) {
            return reply("ECDS3001", "不支持的业务类型：" + req.get("tranType"));
        }
        List<Biz> all = waitingFor(req.get("accountNo"), code, req.get("billType"));
        int start = Math.max(1, Integer.parseInt(blank(req.get("startNum")) ? "1" : req.get("startNum")));
        int size = Integer.parseInt(blank(req.get("pageSize")) ? "10" : req.get("pageSize"));
        Element list = list("fixEbillInfoList");
        for (Biz biz : all.subList(Math.min(start - 1, all.size()), Math.min(start - 1 + size, all.size()))) {
            Map<String, String> bill = bills.get(biz.billNo);
            list.addContent(row("billNo", biz.billNo, "billType", bill.get("billType"), "billAmt", bill.get("amount"),
                    "issDate", bill.get("issDate"), "dueDate", bill.get("dueDate"), "drwrAcc", bill.get("drwrAcc"),
                    "pyeeName", bill.get("pyeeName"), "pyeeAcc", bill.get("pyeeAcc"), "accpName", bill.get("accpName"),
                    "accpAcc", bill.get("accpAcc"), "appAcc", biz.accountNo, "endorseMk", bill.get("endorseMk"), "bussqNo", biz.serial));
        }
        Element reply = reply(OK, "交易成功");
        reply.addContent(new Element("totalNum").setText(String.valueOf(all.size())));
        return reply.addContent(list);
    }

    /** DLCIDSTT: stt 0 once the bank holds a business under this client serial. */
    private Element prepared(Map<String, String> req) {
        Element list = list("userDataList");
        if (byClientId.containsKey(req.get("clientID"))) {
            list.addContent(row("clientID", req.get("clientID"), "stt", "0"));
        }
        return reply(OK, "交易成功").addContent(list);
    }

    /** DLBCMSTK (client serial + business code) and DLFETSYN (client serial): the state of that business. */
    private Element status(Map<String, String> req, boolean newGen) {
        Biz biz = byClientId.get(req.get("clientID"));
        if (newGen && biz == null) {
            return reply("ECDS4001", "流水号不存在：" + req.get("clientID"));
        }
        Element list = list("userDataList");
        if (biz != null && (newGen || biz.code.equals(req.get("reqCode")))) {
            String trastat = "cancelled".equals(biz.state) ? "A08" : biz.code.endsWith("CX") ? "A11" : biz.code.endsWith("QS") ? "B05" : "A05";
            Element row = row("BILLNO", biz.billNo, "TRASTAT", trastat, "BILSTAT", biz.after, "statusTxt", STATUS_TEXT.get(trastat), "STT", biz.state);
            if (newGen) {
                row.addContent(0, new Element("clientID").setText(biz.clientId));
            }
            list.addContent(row);
        }
        return reply(OK, "交易成功").addContent(list);
    }

    /** DLBCMBDQ: the bill's current status. */
    private Element billInfo(Map<String, String> req) {
        Map<String, String> bill = bills.get(req.get("billNo"));
        Element list = list("userDataList");
        if (bill != null) {
            list.addContent(row("BILLNO", bill.get("billNo"), "TRASTAT", "A05", "BILSTAT", bill.get("status"), "statusTxt", STATUS_TEXT.get("A05")));
        }
        return reply(OK, "交易成功").addContent(list);
    }

    /** DLBCMQBH / DLFETZFM: the bill's issue and endorsement history. */
    private Element history(Map<String, String> req, boolean newGen) {
        Element list = list(newGen ? "fixEbillBackInfoTransportList" : "userDataList");
        for (Map<String, String> side : sides.getOrDefault(req.get("billNo"), new ArrayList<>())) {
            Element row = new Element("row");
            side.forEach((key, value) -> row.addContent(new Element(newGen ? SIDE_KEYS.get(key) : key).setText(value == null ? "" : value)));
            list.addContent(row);
        }
        return reply(OK, "交易成功").addContent(list);
    }

    private List<Biz> waitingFor(String acc, String signCode, String billType) {
        List<Biz> found = new ArrayList<>();
        for (Biz biz : byClientId.values()) {
            if ("open".equals(biz.state) && acc != null && acc.equals(biz.target) && signCode.equals(swap(biz.code, "QS"))
                    && (blank(billType) || billType.equals(bills.get(biz.billNo).get("billType")))) {
                found.add(biz);
            }
        }
        return found;
    }

    private Element pendingRow(Biz biz) {
        Map<String, String> bill = bills.get(biz.billNo);
        return row("billNo", biz.billNo, "BILLTYP", bill.get("billType"), "ISSDATE", bill.get("issDate"), "DUEDATE", bill.get("dueDate"),
                "PAYAMT", bill.get("amount"), "DRWRACC", bill.get("drwrAcc"), "PYEENAM", bill.get("pyeeName"), "PYEEACC", bill.get("pyeeAcc"),
                "PYEEBNM", bill.get("pyeeBnm"), "ACCPNAM", bill.get("accpName"), "ACCPACC", bill.get("accpAcc"), "ACCPBNM", bill.get("accpBnm"),
                "ENDORMK", bill.get("endorseMk"), "APPACCT", biz.accountNo, "APPDATE", today(), "BUSSQNO", biz.serial);
    }

    private Biz open(String code, String billNo, String acc) {
        for (Biz biz : byClientId.values()) {
            if ("open".equals(biz.state) && code.equals(biz.code) && billNo.equals(biz.billNo) && acc != null && acc.equals(biz.accountNo)) {
                return biz;
            }
        }
        return null;
    }

    private Map<String, String> learnedBill(String billNo) {
        Map<String, String> bill = new LinkedHashMap<>();
        bill.put("billNo", billNo);
        bill.put("status", "030006");
        return bill;
    }

    private void side(String billNo, String type, String from, String toName, String toAcc, String toBnm, String endorseMk, String memo) {
        Map<String, String> side = new LinkedHashMap<>();
        side.put("INFOTYP", type);
        side.put("APPNAME", "");
        side.put("APPACCT", from);
        side.put("RCVNAME", toName);
        side.put("RCVACCT", toAcc);
        side.put("RCVBNM", toBnm);
        side.put("ENDORMK", endorseMk);
        side.put("SGNRDAT", today());
        side.put("APPMEMO", memo);
        sides.computeIfAbsent(billNo, k -> new ArrayList<>()).add(side);
    }

    /** DLTSSPSQ → DLTSSPQS / DLTSSPCX. */
    private static String swap(String code, String ending) {
        return code.endsWith("SQ") ? code.substring(0, code.length() - 2) + ending : code;
    }

    private static Element reply(String status, String text) {
        Element stream = new Element("stream");
        stream.addContent(new Element("status").setText(status));
        stream.addContent(new Element("statusText").setText(text));
        return stream;
    }

    private static Element list(String name) {
        return new Element("list").setAttribute("name", name);
    }

    private static Element row(String... keyValues) {
        Element row = new Element("row");
        for (int i = 0; i < keyValues.length; i += 2) {
            row.addContent(new Element(keyValues[i]).setText(keyValues[i + 1] == null ? "" : keyValues[i + 1]));
        }
        return row;
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
