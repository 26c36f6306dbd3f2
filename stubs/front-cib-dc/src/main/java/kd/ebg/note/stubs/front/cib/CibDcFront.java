// Stand-in for the CIB bank's front-end (the one 006_services talks to): an HTTP POST of a GBK XML request
// (FOX / SIGNONMSGSRQV1 / SECURITIES_MSGSRQV1 / <transaction>RQ) answered with FOX / SIGNONMSGSRSV1 / SONRS / STATUS and
// SECURITIES_MSGSRSV1 / <transaction>RS with its STATUS and RSBODY, and a file service on a second port (length-prefixed
// frames: DOWNLOAD fileId/fileName/startNum/blockSize asked, BLOCKs, END or ERROR sent back) for the contract files of
// online financing. Every request is answered from what it carries (notes, amounts, client references) with serial
// numbers of its own, and remembered: notes it issued, the applications made on them, financing applications and their
// contracts, so the status, operable-note, revocable-record, financing and endorsement queries answer with them.
package kd.ebg.note.stubs.front.cib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class CibDcFront implements Closeable {

    private static final String CHARSET = "GBK";
    private static final String DAY = "yyyyMMdd";
    /** The application types a note's holder can revoke (NEWEBRECEDETRNRQ) while they are open. */
    private static final List<String> REVOCABLE = List.of("BC02", "BC07", "BC08", "BC11");
    /** Note status once an application of the type is done. */
    private static final Map<String, String> DONE_STATUS = Map.of("BC01", "010004", "BC02", "020006", "BC07", "100006",
            "BC08", "110106", "BC11", "180006", "BC19", "000002");
    /** Record type on the note's back of an application type (issue, accept, endorse, discount, pledge). */
    private static final Map<String, String> SIDE_TYPE = Map.of("BC01", "ET01", "BC02", "ET02", "BC07", "ET05", "BC08", "ET06", "BC11", "ET03");

    /** A note the bank issued. busy: the business number of the open application that holds it. */
    public static final class Note {
        public final String draftNo;
        public final String amount;
        public volatile String status;
        public volatile String busy;

        Note(String draftNo, String amount, String status) {
            this.draftNo = draftNo;
            this.amount = amount;
            this.status = status;
        }
    }

    /** An application on a note, kept under the client reference (TRNUID) of the request that made it. */
    public static final class App {
        public final String bizNo;
        public final String bizType;
        public final String draftNo;
        public final String amount;
        public final String reqAcct;
        public final String rspAcct;
        public final String rspName;
        public final String transFlag;
        final String prevStatus;
        final String date = LocalDate.now().format(DateTimeFormatter.ofPattern(DAY));
        public volatile boolean cancelled;

        App(String bizNo, String bizType, String draftNo, String amount, String reqAcct, String rspAcct, String rspName,
            String transFlag, String prevStatus) {
            this.bizNo = bizNo;
            this.bizType = bizType;
            this.draftNo = draftNo;
            this.amount = amount;
            this.reqAcct = reqAcct;
            this.rspAcct = rspAcct;
            this.rspName = rspName;
            this.transFlag = transFlag;
            this.prevStatus = prevStatus;
        }
    }

    /** An online financing application: its drafts (amounts by index) and the contract the bank made for it. */
    public static final class Financing {
        public final String clientRef;
        public final String srvrId;
        public final String applyCode;
        public final String acct;
        public final String date = LocalDate.now().format(DateTimeFormatter.ofPattern(DAY));
        public final List<String> amounts = new ArrayList<>();
        public final List<String> billCodes = new ArrayList<>();
        public final byte[] contract;
        public final String fileId;
        public final String fileName;
        public volatile boolean confirmed;

        Financing(String clientRef, String srvrId, String applyCode, String acct, byte[] contract, String fileId) {
            this.clientRef = clientRef;
            this.srvrId = srvrId;
            this.applyCode = applyCode;
            this.acct = acct;
            this.contract = contract;
            this.fileId = fileId;
            this.fileName = "HT" + applyCode + ".txt.gz";
        }
    }

    private final int pageCap;
    private final AtomicLong serial = new AtomicLong();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<String> transactions = new CopyOnWriteArrayList<>();
    private final Map<String, Note> notes = new ConcurrentHashMap<>();
    private final Map<String, List<App>> batches = new ConcurrentHashMap<>();
    private final List<App> apps = new CopyOnWriteArrayList<>();
    private final Map<String, Financing> financings = new ConcurrentHashMap<>();
    private HttpServer http;
    private ServerSocket files;

    /** pageCap: the most records of a note's back it gives on one page, whatever size is asked. */
    public CibDcFront(int pageCap) {
        this.pageCap = pageCap;
    }

    public synchronized CibDcFront start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        files = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::serveFiles, "cib-front-files");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int filePort() {
        return files.getLocalPort();
    }

    @Override
    public synchronized void close() throws IOException {
        if (http != null) {
            http.stop(0);
        }
        if (files != null) {
            files.close();
        }
    }

    /** Every request body it was sent, in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** The transaction names (e.g. NEWEBDRAWTRNRQ) of the requests, in order. */
    public List<String> transactions() {
        return new ArrayList<>(transactions);
    }

    public Note note(String draftNo) {
        return notes.get(draftNo);
    }

    /** The applications made on a note, in order. */
    public List<App> apps(String draftNo) {
        return apps.stream().filter(a -> a.draftNo.equals(draftNo)).toList();
    }

    public Financing financing(String clientRef) {
        return financings.get(clientRef);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        try {
            answer = answer(body);
        } catch (Exception e) {
            answer = ("bad request: " + e).getBytes(CHARSET);
            exchange.sendResponseHeaders(400, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + CHARSET);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private byte[] answer(byte[] body) throws Exception {
        Document request = new SAXBuilder().build(new ByteArrayInputStream(body));
        received.add(new XMLOutputter(Format.getRawFormat()).outputString(request));
        Element rq = request.getRootElement().getChild("SECURITIES_MSGSRQV1").getChildren().get(0);
        String name = rq.getName();
        transactions.add(name);
        Element root = new Element("FOX");
        Element sonrs = child(child(root, "SIGNONMSGSRSV1"), "SONRS");
        Element signStatus = child(sonrs, "STATUS");
        String cid = text(request.getRootElement().getChild("SIGNONMSGSRQV1").getChild("SONRQ"), "CID");
        text(signStatus, "CODE", cid.isEmpty() ? "-1" : "0");
        text(signStatus, "SEVERITY", cid.isEmpty() ? "ERROR" : "INFO");
        text(signStatus, "MESSAGE", cid.isEmpty() ? "签到失败：客户号为空" : "");
        text(sonrs, "DTSERVER", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        Element rs = child(child(root, "SECURITIES_MSGSRSV1"), name.substring(0, name.length() - 1) + "S");
        String trnuid = text(rq, "TRNUID");
        text(rs, "TRNUID", trnuid);
        Element status = child(rs, "STATUS");
        Element rsbody = new Element("RSBODY");
        String[] result = cid.isEmpty() ? new String[]{"-1", "签到失败"} : handle(name, trnuid, rq.getChild("RQBODY"), rsbody);
        text(status, "CODE", result[0]);
        text(status, "MESSAGE", result[1]);
        if ("0".equals(result[0]) && (rsbody.getContentSize() > 0 || rsbody.hasAttributes())) {
            rs.addContent(rsbody);
        }
        return new XMLOutputter(Format.getPrettyFormat().setEncoding(CHARSET)).outputString(new Document(root)).getBytes(CHARSET);
    }

    /** Fills the answer body and gives {CODE, MESSAGE}. */
    private synchronized String[] handle(String name, String trnuid, Element body, Element rsbody) throws Exception {
        String acct = text(body, "ACCTID");
        switch (name) {
            case "NEWEBDRAWTRNRQ": {
                for (Element c : body.getChildren("CONTENT")) {
                    if (text(c, "PAYEEACCTID").isEmpty()) {
                        return new String[]{"E1002", "收款人账号不能为空"};
                    }
                }
                for (Element c : body.getChildren("CONTENT")) {
                    Note note = issue(text(c, "DRAFTAMT"));
                    record(trnuid, new App(next("YW"), "BC01", note.draftNo, note.amount, acct, text(c, "PAYEEACCTID"),
                            text(c, "PAYEENAME"), text(c, "ENDORSEFLAG"), ""));
                    text(child(rsbody, "CONTENT"), "DRAFTNO", note.draftNo);
                }
                return ok("出票登记已受理");
            }
            case "NEWEBDRAWFINANCETRNRQ": {
                String clientRef = text(body, "CLIENTREF");
                String applyCode = next("SQ");
                StringBuilder text = new StringBuilder("融资出票合同 申请编号" + applyCode + " 账号" + acct + "\n");
                List<String> amounts = new ArrayList<>();
                for (Element c : body.getChildren("CONTENT")) {
                    amounts.add(text(c, "DRAFTAMT"));
                    text.append("票据").append(amounts.size()).append(" 金额").append(text(c, "DRAFTAMT"))
                            .append(" 到期日").append(text(c, "DUEDATE")).append(" 收款人").append(text(c, "PAYEENAME")).append('\n');
                }
                Financing f = new Financing(clientRef, next("SR"), applyCode, acct, text.toString().getBytes(StandardCharsets.UTF_8), next("FL"));
                f.amounts.addAll(amounts);
                financings.put(clientRef, f);
                text(rsbody, "SRVRID", f.srvrId);
                text(rsbody, "APPLYCODE", f.applyCode);
                return ok("融资申请已受理");
            }
            case "NEWEBQUERYDRAWFINANCETRNRQ": {
                Financing f = financings.get(text(body, "CLIENTREF"));
                if (f == null) {
                    return new String[]{"E2001", "融资申请不存在"};
                }
                text(rsbody, "RESULTCODE", "04");
                text(rsbody, "FILENAME", f.fileName);
                text(rsbody, "FILEID", f.fileId);
                return ok("");
            }
            case "NEWEBCONFIRMDRAWFINTRNRQ": {
                Financing f = financings.get(text(body, "CLIENTREF"));
                if (f == null) {
                    return new String[]{"E2001", "融资申请不存在"};
                }
                boolean same = md5(f.contract).equals(text(body, "MDKEY"));
                if (same && !f.confirmed) {
                    f.confirmed = true;
                    for (String amount : f.amounts) {
                        f.billCodes.add(issue(amount).draftNo);
                    }
                }
                text(rsbody, "RESULT", same ? "CG" : "SB");
                text(child(rsbody, "XFERPRCSTS"), "MESSAGE", same ? "合同已确认" : "合同摘要不符");
                return ok("");
            }
            case "NEWEBQUERYDRAWFINLISTTRNRQ": {
                String from = text(body, "STAPPLYDATE");
                String to = text(body, "ENDAPPLYDATE");
                for (Financing f : financings.values()) {
                    if (f.acct.equals(acct) && f.date.compareTo(from) >= 0 && f.date.compareTo(to) <= 0) {
                        Element c = child(rsbody, "CONTENT");
                        text(c, "APPLYCODE", f.applyCode);
                        text(c, "SRVRID", f.srvrId);
                        text(c, "APPLYDATE", f.date);
                        text(c, "APPLYSTATUS", f.confirmed ? "QR" : "YT");
                    }
                }
                return rsbody.getContentSize() == 0 ? new String[]{"E3001", "查询无数据"} : ok("");
            }
            case "NEWEBQUERYDRAWFINDTLTRNRQ": {
                Financing f = financings.values().stream().filter(x -> x.applyCode.equals(text(body, "APPLYCODE"))
                        && x.srvrId.equals(text(body, "SRVRID"))).findFirst().orElse(null);
                if (f == null) {
                    return new String[]{"E2001", "融资申请不存在"};
                }
                text(rsbody, "APPLYSTATUS", f.confirmed ? "QR" : "YT");
                text(rsbody, "APPLYSTATUSNAME", f.confirmed ? "合同已确认" : "待确认合同");
                text(rsbody, "RETURNREASON", "");
                for (int i = 0; i < f.amounts.size(); i++) {
                    Element c = child(rsbody, "CONTENT");
                    text(c, "INDEX", String.valueOf(i + 1));
                    text(c, "BILLCODE", f.confirmed ? f.billCodes.get(i) : "");
                    text(c, "BILLSTATUS", f.confirmed ? notes.get(f.billCodes.get(i)).status : "");
                }
                return ok("");
            }
            case "NEWEBACPTTRNRQ":
            case "NEWEBCANCLTRNRQ": {
                String type = "NEWEBACPTTRNRQ".equals(name) ? "BC02" : "BC19";
                for (Element c : body.getChildren("CONTENT")) {
                    Note note = notes.get(text(c, "DRAFTNO"));
                    Element row = child(rsbody, "CONTENT");
                    text(row, "DRAFTNO", text(c, "DRAFTNO"));
                    text(row, "CLIENTREF", trnuid);
                    if (note == null || !"010004".equals(note.status) || note.busy != null) {
                        text(row, "PRCSTS", "F");
                        text(row, "PRCMSG", note == null ? "票据不存在" : "票据状态不允许该业务");
                        continue;
                    }
                    App app = new App(next("YW"), type, note.draftNo, note.amount, acct, "", "", "", note.status);
                    record(trnuid, app);
                    if ("BC02".equals(type)) {
                        note.busy = app.bizNo;
                    }
                    text(row, "PRCSTS", "0");
                    text(row, "PRCMSG", "已受理");
                }
                return ok("");
            }
            case "NEWEBOPRNQUERYTRNRQ": {
                for (Note note : notes.values()) {
                    String draftNo = text(body, "DRAFTNO");
                    if ((draftNo.isEmpty() || draftNo.equals(note.draftNo)) && note.busy == null && !"000002".equals(note.status)) {
                        Element c = child(rsbody, "CONTENT");
                        text(c, "DRAFTNO", note.draftNo);
                        text(c, "DRAFTRANGE", "0");
                        text(c, "SPLITFLAG", "0");
                        text(c, "DRAFTAMT", note.amount);
                    }
                }
                return ok("");
            }
            case "NEWEBENDRSTRNRQ":
            case "NEWEBDISCNTTRNRQ":
            case "NEWEBPLEDGETRNRQ": {
                String type = "NEWEBENDRSTRNRQ".equals(name) ? "BC07" : "NEWEBDISCNTTRNRQ".equals(name) ? "BC08" : "BC11";
                for (Element c : body.getChildren("CONTENT")) {
                    Note note = notes.get(text(c, "DRAFTNO"));
                    if (note == null || note.busy != null) {
                        return new String[]{"E4001", "票据" + text(c, "DRAFTNO") + "当前不可操作"};
                    }
                    if ("BC07".equals(type) && !note.amount.equals(text(c, "DRAFTAMT"))) {
                        return new String[]{"E4002", "票据" + text(c, "DRAFTNO") + "票面金额不符"};
                    }
                }
                for (Element c : body.getChildren("CONTENT")) {
                    Note note = notes.get(text(c, "DRAFTNO"));
                    App app = "BC07".equals(type)
                            ? new App(next("YW"), type, note.draftNo, text(c, "ENDRDRAFTAMT"), acct, text(c, "ENDRSEACCTID"), text(c, "ENDRSENAME"), text(c, "ENDORSEFLAG"), note.status)
                            : "BC08".equals(type)
                            ? new App(next("YW"), type, note.draftNo, text(c, "DSCNTDRAFTAMT"), acct, text(body, "SETTLEACCTID"), text(body, "SETTLEACCTNAME"), "", note.status)
                            : new App(next("YW"), type, note.draftNo, text(c, "PLEDGEAMT"), acct, text(c, "PLEDGEEACCTID"), text(c, "PLEDGEENAME"), "", note.status);
                    record(trnuid, app);
                    note.busy = app.bizNo;
                }
                return ok("已受理");
            }
            case "NEWEBRECEDEQUERYTRNRQ": {
                for (App app : apps) {
                    if (app.draftNo.equals(text(body, "DRAFTNO")) && REVOCABLE.contains(app.bizType) && !app.cancelled
                            && app.bizNo.equals(notes.get(app.draftNo).busy)) {
                        Element c = child(rsbody, "CONTENT");
                        text(c, "DRAFTNO", app.draftNo);
                        text(c, "DRAFTRANGE", "0");
                        text(c, "BIZTYPE", app.bizType);
                        text(c, "BIZNO", app.bizNo);
                    }
                }
                return ok("");
            }
            case "NEWEBRECEDETRNRQ": {
                List<App> targets = new ArrayList<>();
                for (Element c : body.getChildren("CONTENT")) {
                    App app = apps.stream().filter(a -> a.bizNo.equals(text(c, "BIZNO"))).findFirst().orElse(null);
                    if (app == null || app.cancelled || !app.draftNo.equals(text(c, "DRAFTNO")) || !app.bizType.equals(text(c, "BIZTYPE"))) {
                        return new String[]{"E5001", "撤回的业务不存在：" + text(c, "BIZNO")};
                    }
                    targets.add(app);
                }
                for (App app : targets) {
                    app.cancelled = true;
                    Note note = notes.get(app.draftNo);
                    note.busy = null;
                    note.status = app.prevStatus;
                    record(trnuid, new App(next("YW"), "SD91", app.draftNo, app.amount, acct, "", "", "", app.prevStatus));
                }
                return ok("撤回已受理");
            }
            case "NEWEBBIZPROCESSSTSQUERYTRNRQ": {
                List<App> batch = batches.get(text(body, "CLIENTREF"));
                if (batch == null) {
                    return new String[]{"E6001", "无此业务：" + text(body, "CLIENTREF")};
                }
                for (App app : batch) {
                    Note note = notes.get(app.draftNo);
                    boolean signed = List.of("BC02", "BC03", "BC07", "BC11").contains(app.bizType);
                    Element c = child(rsbody, "CONTENT");
                    text(c, "DRAFTNO", app.draftNo);
                    text(c, "DRAFTRANGE", "0");
                    text(c, "DRAFTSTATUS", app.cancelled ? app.prevStatus : note.status);
                    text(c, "CIBDRAFTSTATUS", note.status);
                    text(c, "TRANSFLAG", app.transFlag.isEmpty() ? "EM00" : app.transFlag);
                    text(c, "CPEBIZPRCSTS", app.cancelled ? "S02" : signed ? "S04" : "S02");
                    text(c, "RSPREMARK", app.cancelled ? "业务已撤回" : "业务处理成功");
                    text(c, "BIZAPPPRCMSG", app.cancelled ? "业务已撤回" : "业务处理成功");
                }
                return ok("");
            }
            case "NEWEBBACKQUERYTRNRQ": {
                if (!notes.containsKey(text(body, "DRAFTNO"))) {
                    return new String[]{"E7001", "票据不存在：" + text(body, "DRAFTNO")};
                }
                List<App> sides = apps.stream().filter(a -> a.draftNo.equals(text(body, "DRAFTNO"))
                        && SIDE_TYPE.containsKey(a.bizType) && !a.cancelled).toList();
                int size = Math.min(pageCap, Integer.parseInt(body.getAttributeValue("SIZE", "100")));
                int page = Integer.parseInt(body.getAttributeValue("PAGE", "1"));
                rsbody.setAttribute("PAGE", String.valueOf(page));
                rsbody.setAttribute("TOTALPAGE", String.valueOf((sides.size() + size - 1) / size));
                for (int i = (page - 1) * size; i < Math.min(sides.size(), page * size); i++) {
                    App app = sides.get(i);
                    Element c = child(rsbody, "CONTENT");
                    text(c, "BEHAVETYPE", SIDE_TYPE.get(app.bizType));
                    text(c, "BEHAVEDATE", app.date);
                    Element req = child(c, "REQINFO");
                    text(req, "ACCTID", app.reqAcct);
                    text(req, "ACCTNAME", "");
                    Element rsp = child(c, "RSPINFO");
                    text(rsp, "ACCTID", app.rspAcct);
                    text(rsp, "ACCTNAME", app.rspName);
                    text(c, "BEHAVESEQ", app.transFlag);
                }
                return ok("");
            }
            default:
                return new String[]{"E9999", "不支持的交易：" + name};
        }
    }

    private Note issue(String amount) {
        Note note = new Note("5309" + LocalDate.now().format(DateTimeFormatter.ofPattern(DAY))
                + String.format("%018d", serial.incrementAndGet()), amount, "010004");
        notes.put(note.draftNo, note);
        return note;
    }

    /** The done status of the application is the note's status now (the bank settles at once). */
    private void record(String clientRef, App app) {
        apps.add(app);
        batches.computeIfAbsent(clientRef, k -> new CopyOnWriteArrayList<>()).add(app);
        Note note = notes.get(app.draftNo);
        if (DONE_STATUS.containsKey(app.bizType)) {
            note.status = DONE_STATUS.get(app.bizType);
        }
    }

    private String next(String prefix) {
        return prefix + LocalDate.now().format(DateTimeFormatter.ofPattern(DAY)) + String.format("%08d", serial.incrementAndGet());
    }

    private static String[] ok(String message) {
        return new String[]{"0", message};
    }

    /** Serves DOWNLOAD frames: the contract of the financing with that file id, gzip-packed, in blocks. */
    private void serveFiles() {
        while (!files.isClosed()) {
            try (Socket socket = files.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                DataInputStream request = new DataInputStream(new ByteArrayInputStream(frame));
                request.readByte();
                String fileId = request.readUTF();
                String fileName = request.readUTF();
                int start = request.readInt();
                int blockSize = request.readInt();
                received.add("DOWNLOAD " + fileId + " " + fileName);
                Financing f = financings.values().stream().filter(x -> x.fileId.equals(fileId) && x.fileName.equals(fileName)).findFirst().orElse(null);
                if (f == null) {
                    ByteArrayOutputStream error = new ByteArrayOutputStream();
                    DataOutputStream e = new DataOutputStream(error);
                    e.writeByte(9);
                    e.writeUTF("F404");
                    e.writeUTF("文件不存在：" + fileId);
                    send(out, error.toByteArray());
                    continue;
                }
                byte[] gz = gzip(f.contract);
                for (int block = start; (long) (block - 1) * blockSize < gz.length; block++) {
                    int from = (block - 1) * blockSize;
                    ByteArrayOutputStream part = new ByteArrayOutputStream();
                    DataOutputStream p = new DataOutputStream(part);
                    p.writeByte(2);
                    p.writeInt(block);
                    p.write(gz, from, Math.min(blockSize, gz.length - from));
                    send(out, part.toByteArray());
                }
                send(out, new byte[]{3});
                socket.shutdownOutput();
                in.readAllBytes();
            } catch (IOException e) {
                // the client went away or the service was closed
            }
        }
    }

    private static void send(DataOutputStream out, byte[] frame) throws IOException {
        out.writeInt(frame.length);
        out.write(frame);
        out.flush();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(data);
        }
        return bytes.toByteArray();
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element child(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    private static void text(Element parent, String name, String value) {
        child(parent, name).setText(value == null ? "" : value);
    }

    private static String text(Element parent, String name) {
        String value = parent == null ? null : parent.getChildText(name);
        return value == null ? "" : value.trim();
    }
}
