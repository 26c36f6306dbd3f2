// Stand-in for the bank's front-end (CCB direct-connect, 005_dc): a loopback server speaking its XML over TCP
// (<TX> requests with TX_CODE, answered with RETURN_CODE/RETURN_MSG/TX_INFO) and the two file uploads over HTTP
// (<simulator> to the front proxy, <frontProxyRequst> of codeless schemes). It answers from what it is sent and
// remembers the notes, so later queries return them with a status.
package kd.ebg.note.stubs.front.ccb;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class CcbDcFront implements Closeable {

    /** What the bank's note status (BkFlag1) becomes after each kind of transaction. */
    private static final Map<String, String> NOTE_STATUS = Map.of("6WH002", "020006", "6WH003", "020006",
            "6WH200", "020006", "6WH201", "020006", "6WH218", "020006", "6WH020/0001", "020006", "6WH004", "030006", "6WH203", "030006", "6WH055/0001", "030006", "6WH010", "190001");
    /** Status queries: the classic ones and those of the codeless schemes. */
    private static final Set<String> QUERIES = Set.of("6WH026", "6WH041", "6WH042", "6WH048", "6WH225", "6WH227",
            "6WH229", "6WH230", "6WH231", "6WH233", "6WH235", "6WH239", "6WH241", "6WH243", "6WH249");

    /** A note as the bank keeps it. */
    public static class Note {
        public String billNo;
        public String amount;
        public String dueDate;
        /** The transaction code that last acted on the note, with the kind of a batch file ("6WH020/0001"). */
        public String txCode;
        public String batchNo;
        public String serialNo;
        public String date;
        public String status = "00";
        public String summary = "交易成功";
        public String fromAcc;
        public String fromName;
        public String toAcc;
        public String toName;
        public String holderAcc;
        public final List<String> sides = new ArrayList<>();
    }

    private final String charset;
    private final AtomicLong serial = new AtomicLong();
    private final List<String> received = new ArrayList<>();
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final Map<String, String> files = new HashMap<>();
    /** Bill numbers whose history (6WH049) the bank fails to answer. */
    public final Set<String> noHistory = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public CcbDcFront(String charset) {
        this.charset = charset;
    }

    /** Binds 127.0.0.1 on a free port and answers each connection on its own thread. */
    public synchronized CcbDcFront start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "ccb-dc-front-conn").start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "ccb-dc-front");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** Every message received so far (TCP requests and HTTP bodies), in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The transaction codes received so far, in order. */
    public synchronized List<String> txCodes() {
        List<String> codes = new ArrayList<>();
        for (String message : received) {
            int start = message.indexOf("<TX_CODE>");
            if (start >= 0) {
                codes.add(message.substring(start + 9, message.indexOf("</TX_CODE>")));
            }
        }
        return codes;
    }

    /** The note the bank keeps under this bill number, or null. */
    public synchronized Note note(String billNo) {
        return notes.get(billNo);
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            while (true) {
                int n = in.read(chunk);
                if (n < 0) {
                    break;
                }
                buffer.write(chunk, 0, n);
                String text = buffer.toString(StandardCharsets.ISO_8859_1);
                if (text.startsWith("POST")) {
                    int headEnd = text.indexOf("\r\n\r\n");
                    if (headEnd > 0 && buffer.size() >= headEnd + 4 + contentLength(text.substring(0, headEnd))) {
                        byte[] all = buffer.toByteArray();
                        String body = new String(all, headEnd + 4, all.length - headEnd - 4, StandardCharsets.UTF_8);
                        byte[] answer = answerHttp(body);
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + answer.length
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        out.write(answer);
                        out.flush();
                        return;
                    }
                } else if (text.contains("</TX>")) {
                    OutputStream out = socket.getOutputStream();
                    out.write(answerTcp(buffer.toString(charset)).getBytes(charset));
                    out.flush();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int contentLength(String head) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                return Integer.parseInt(line.substring(15).trim());
            }
        }
        return 0;
    }

    private synchronized byte[] answerHttp(String body) throws Exception {
        received.add(body);
        Element root = parse(body);
        if ("frontProxyRequst".equals(root.getName())) {
            Element request = root.getChild("body");
            String name = "/upload/" + request.getChildText("fileName");
            String content = request.getChildText("bankFile");
            files.put(name, content);
            files.put(request.getChildText("fileName"), content);
            files.put(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))), content);
            Element answer = new Element("frontProxyResponse");
            Element header = add(answer, "header", null);
            add(header, "returnCode", "0000");
            add(header, "returnMsg", "ok");
            String bankMsg = "SUCCESS|0000|" + "文件已接收" + "|" + name;
            add(add(answer, "body", null), "bankMsg", Base64.getEncoder().encodeToString(bankMsg.getBytes(charset)));
            return xml(answer, charset).getBytes(charset);
        }
        Element reqPara = root.getChild("body").getChild("reqPara");
        String name = "/upload/" + reqPara.getChildText("file");
        String content = reqPara.getChildText("fileContent");
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8)));
        files.put(name, content);
        files.put(md5, content);
        Element answer = new Element("simulator");
        Element head = add(answer, "head", null);
        add(head, "rspcode", "BIZ_SUCCESS");
        add(head, "rspMsg", "ok");
        Element rspPara = add(add(answer, "body", null), "rspPara", null);
        Element status = add(rspPara, "status", null);
        add(status, "code", "SUCCESS");
        add(status, "msg", "上传成功");
        add(rspPara, "fileContent", name);
        add(rspPara, "MD5", md5);
        return xml(answer, "UTF-8").getBytes(StandardCharsets.UTF_8);
    }

    private synchronized String answerTcp(String message) throws Exception {
        received.add(message);
        Element request = parse(message);
        String code = request.getChildText("TX_CODE");
        Element tx = request.getChild("TX_INFO");
        Element answer = new Element("TX");
        add(answer, "REQUEST_SN", request.getChildText("REQUEST_SN"));
        add(answer, "TX_CODE", code);
        Element rc = add(answer, "RETURN_CODE", "000000");
        Element msg = add(answer, "RETURN_MSG", "交易成功");
        Element info = new Element("TX_INFO");
        if (tx == null) {
            rc.setText("0130Z1101002");
            msg.setText("报文缺少TX_INFO");
        } else if ("6W0112".equals(code)) {
            String path = tx.getChildText("SEND_FILE");
            String content = files.get(path);
            if (content == null) {
                rc.setText("0130Z110WH01");
                msg.setText("文件不存在:" + path);
            } else {
                String name = tx.getChildText("UPFILEPATH") + "/" + path.substring(path.lastIndexOf('/') + 1);
                files.put(name, content);
                add(info, "SEND_FILE", name);
            }
        } else if (QUERIES.contains(code)) {
            List<Note> found = new ArrayList<>();
            String batch = tx.getChildText("BkListNo1");
            List<String> bills = new ArrayList<>();
            for (Element row : rows(tx)) {
                String bill = first(row.getChildText("BkListNo1"), row.getChildText("BkListNo2"));
                if (bill != null) {
                    bills.add(bill);
                }
            }
            String dueFrom = first(tx.getChildText("Bk8Date3"), null);
            String dueTo = first(tx.getChildText("Bk8Date4"), dueFrom);
            for (Note note : notes.values()) {
                boolean due = dueFrom == null || note.dueDate == null || note.dueDate.compareTo(dueFrom) >= 0 && note.dueDate.compareTo(dueTo) <= 0;
                if ("6WH048".equals(code) ? note.batchNo.equals(batch) : due && (bills.isEmpty() || bills.contains(note.billNo))) {
                    found.add(note);
                }
            }
            list(info, found);
        } else if ("6WH028".equals(code) || "6WH242".equals(code) || "6WH032".equals(code) || "6WH023".equals(code) || "6WH274".equals(code)) {
            // waiting for an answer (notes sent to the asking account, where the request names one), held (notes signed
            // for) or issued and not yet sent on
            List<Note> found = new ArrayList<>();
            String asking = rows(tx).get(0).getChildText("BkAcctNo1");
            for (Note note : notes.values()) {
                boolean listed = "6WH032".equals(code) ? note.holderAcc != null
                        : "6WH023".equals(code) || "6WH274".equals(code) ? "020006".equals(status(note))
                        : note.toAcc != null && (asking == null || asking.equals(note.toAcc));
                if (listed) {
                    found.add(note);
                }
            }
            list(info, found);
        } else if ("6WH024".equals(code)) {
            Note note = notes.get(tx.getChildText("BkListNo1"));
            list(info, note == null ? List.of() : List.of(note));
        } else if ("6WH275".equals(code)) {
            // an issued note by its number (the number 6WH274 listed)
            Note note = notes.get(tx.getChildText("Bill_Acpt_Agrm_ID"));
            if (note != null) {
                Element grp = add(info, "Rslt_GRP", null);
                add(grp, "Bl_Acpt_Agrm_Bl_No", note.billNo);
                add(grp, "Rmtr_AcNoInf", note.fromAcc);
                add(grp, "Bl_Rmtr_AccNm", note.fromName);
                add(grp, "RcvPymtPs_AccNo", note.toAcc);
                add(grp, "Bl_RcvPymtPs_AccNm", note.toName);
                add(grp, "ExgBill_Plc_Bl_Amt", note.amount);
                add(grp, "IssuOfPpr_Dt", note.date);
                add(grp, "Bill_ExDat", note.dueDate);
            }
        } else if ("6WH004".equals(code) && tx.getChild("PAGE_JUMP") != null) {
            // a note's history (the new-generation interface answers under this code too)
            Note note = notes.get(tx.getChildText("Bill_No"));
            if (note == null) {
                rc.setText("YBLECDA66261");
                msg.setText("票据不存在:" + tx.getChildText("Bill_No"));
            } else {
                add(info, "ExgBill_Plc_Bl_Amt", note.amount);
                add(info, "Bill_ExDat", note.dueDate);
                add(info, "EBillFrbdTrsferMarkCd", "EM00");
                for (String side : note.sides) {
                    String[] parts = side.split("\\|");
                    Element grp = add(info, "BkPjxx_GRP", null);
                    add(grp, "EBill_Hist_Bhvr_TpCd", "ET05");
                    add(grp, "Bl_Ansr_IDCd", "SU00");
                    add(grp, "Bl_Ansr_Dt", parts[4]);
                    add(grp, "EBillFrbdTrsferMarkCd", parts[3]);
                    add(grp, "Bl_Aply_Psn_AccNm", parts[1]);
                    add(grp, "BlSignToAcptPsn_AccNm", parts[2]);
                }
            }
        } else if ("6WH049".equals(code)) {
            Note note = notes.get(tx.getChild("DETAILLIST").getChildText("BkListNo10"));
            Element detailList = add(info, "DETAILLIST", null);
            if (note != null && noHistory.contains(note.billNo)) {
                rc.setText("YBLECDA99999");
                msg.setText("系统忙");
            } else if (note != null) {
                Element row = add(detailList, "DETAILINFO", null);
                add(row, "BkAcctNo1", note.fromAcc);
                add(row, "Bk60Name1", note.fromName);
                add(row, "BkFlag1", status(note));
                add(row, "BkFlag2", "EM00");
                add(row, "BkAcctNo2", note.toAcc);
                add(row, "Bk60Name2", note.toName);
                add(row, "BkDetail7", String.join("|@|$", note.sides));
            }
        } else if ("6WH050".equals(code)) {
            // discount trial: interest = amount * yearly rate% * days / 360; the notes follow each other in LIST
            Element detailList = add(info, "DETAILLIST", null);
            List<Map<String, String>> trial = new ArrayList<>();
            for (Element field : tx.getChild("LIST").getChildren()) {
                if ("BkListNo1".equals(field.getName())) {
                    trial.add(new HashMap<>());
                }
                trial.get(trial.size() - 1).put(field.getName(), field.getText());
            }
            for (Map<String, String> row : trial) {
                LocalDate due;
                try {
                    due = LocalDate.parse(row.get("Bk10Date2"), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    due = null;
                }
                if (due == null || !due.isAfter(LocalDate.now())) {
                    rc.setText("YBLECDA10000");
                    msg.setText("到期日无效:" + row.get("Bk10Date2"));
                    detailList.removeContent();
                    break;
                }
                BigDecimal amount = new BigDecimal(row.get("BkAmt1"));
                long days = ChronoUnit.DAYS.between(LocalDate.now(), due);
                BigDecimal interest = amount.multiply(new BigDecimal(row.get("BkRate1"))).multiply(BigDecimal.valueOf(days))
                        .divide(BigDecimal.valueOf(36000), 2, RoundingMode.HALF_UP);
                Element out = add(detailList, "DETAILINFO", null);
                add(out, "BkListNo1", row.get("BkListNo1"));
                add(out, "BkAmt1", interest.toPlainString());
                add(out, "BkAmt3", amount.subtract(interest).toPlainString());
                add(out, "BkNum2", "0");
                add(out, "BkNum3", String.valueOf(days));
            }
        } else {
            submit(code, tx, info);
        }
        answer.addContent(info);
        return xml(answer, charset);
    }

    /** An instruction on notes: each note is remembered under a batch and serial number of the bank's own. */
    private void submit(String code, Element tx, Element info) {
        String batch = "CCB" + String.format("%08d", serial.incrementAndGet());
        String date = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        List<Note> sent = new ArrayList<>();
        String file = first(tx.getChildText("SEND_FILE"), tx.getChildText("MD5_Val"));
        List<Element> rows = rows(tx);
        if (file != null && rows.get(0) == tx) { // the notes are in the uploaded file
            String content = files.containsKey(file) ? files.get(file) : files.get(tx.getChildText("MD5_Val"));
            for (String line : content == null ? new String[0] : content.split("\r\n")) {
                String[] fields = line.split("\\|", -1);
                if (line.isBlank() || line.startsWith("#") || fields.length < 3) {
                    continue;
                }
                Note note = note(code + "/" + tx.getChildText("BkType1"), fields[0], null, batch, date);
                if ("6WH022".equals(code)) {
                    note.holderAcc = fields[2];
                } else if ("6WH020/0002".equals(note.txCode)) { // an endorsement: the endorsee is to answer it
                    note.toAcc = fields[10];
                    note.toName = fields[9];
                }
                sent.add(note);
            }
        } else {
            for (Element row : rows) {
                String bill = "6WH002".equals(code) ? row.getChildText("BkListNo2") : first(row.getChildText("BkListNo1"), first(row.getChildText("Bl_Acpt_Agrm_Bl_No"), row.getChildText("Bill_No")));
                if (bill == null) {
                    bill = "5" + String.format("%029d", serial.incrementAndGet()); // a new note gets a number of the bank's own
                }
                Note note = note(code, bill, first(row.getChildText("BkAmt1"), row.getChildText("Bl_Aply_Amt")), batch, date);
                note.dueDate = first(row.getChildText("Bk8Date2"), row.getChildText("Bill_ExDat"));
                note.fromAcc = first(row.getChildText("BkAcctNo1"), note.fromAcc);
                note.fromName = first(row.getChildText("Bk60Name1"), note.fromName);
                String toAcc = first(row.getChildText("BkAcctNo3"), row.getChildText("BkAcctNo4"));
                if (toAcc != null) {
                    note.toAcc = toAcc;
                    note.toName = first(row.getChildText("Bk60Name3"), row.getChildText("Bk60Name4"));
                    note.sides.add(String.join("|", "00", String.valueOf(note.fromName), String.valueOf(note.toName), "EM00", date));
                }
                sent.add(note);
            }
        }
        add(info, "BkListNo1", batch);
        add(info, "Btch_No", batch);
        add(info, "STS_TRACE_ID", batch);
        add(info, "TxnSrlNo", sent.isEmpty() ? null : sent.get(0).serialNo);
        add(info, "Pltfrm_Dt", date);
        Element detailList = add(info, "DETAILLIST", null);
        for (Note note : sent) {
            Element grp = add(info, "BkRspInfo_GRP", null);
            add(grp, "TxnSrlNo", note.serialNo);
            add(grp, "Pltfrm_Dt", date);
            add(grp, "Bl_Acpt_Agrm_Bl_No", note.billNo);
            Element row = add(detailList, "DETAILINFO", null);
            add(row, "BkListNo1", note.billNo);
            add(row, "BkFlag1", "00".equals(note.status) ? "01" : "02");
            add(row, "BkFlag2", "00".equals(note.status) ? "02" : note.status);
            add(row, "BkSumry", "00".equals(note.status) ? "已受理" : note.summary);
            add(row, "BkOldSeq", note.serialNo);
        }
    }

    /** The note rows of a request: DETAILLIST/DETAILINFO, DETAILINFO, Bkqryccpsq_GRP or G_GROUP, else TX_INFO itself. */
    private static List<Element> rows(Element tx) {
        List<Element> rows = new ArrayList<>();
        Element detailList = tx.getChild("DETAILLIST");
        rows.addAll(detailList != null ? detailList.getChildren("DETAILINFO") : tx.getChildren("DETAILINFO"));
        rows.addAll(tx.getChildren("Bkqryccpsq_GRP"));
        rows.addAll(tx.getChildren("G_GROUP"));
        if (rows.isEmpty()) {
            rows.add(tx);
        }
        return rows;
    }

    private Note note(String code, String billNo, String amount, String batch, String date) {
        Note note = notes.computeIfAbsent(billNo, key -> new Note());
        note.billNo = billNo;
        note.amount = amount != null ? amount : note.amount;
        note.txCode = code;
        note.batchNo = batch;
        note.serialNo = String.format("%012d", serial.incrementAndGet());
        note.date = date;
        note.status = "00";
        note.summary = "交易成功";
        if (note.amount != null && new BigDecimal(note.amount).signum() <= 0) {
            note.status = "22";
            note.summary = "票面金额须大于零";
        }
        return note;
    }

    /** The rows of a query answer: DETAILLIST/DETAILINFO and LIST, one each per note. */
    private void list(Element info, List<Note> found) {
        add(info, "BkTotNum", String.valueOf(found.size()));
        add(info, "TOTAL_REC", String.valueOf(found.size()));
        add(info, "TOTAL_PAGE", "1");
        add(info, "CURR_TOTAL_PAGE", "1");
        Element detailList = add(info, "DETAILLIST", null);
        for (Note note : found) {
            Element row = add(detailList, "DETAILINFO", null);
            for (String name : new String[]{"BkListNo1", "BkListNo2", "BkListNo5"}) {
                add(row, name, note.billNo);
            }
            add(row, "BkFlag1", status(note));
            add(row, "BkFlag2", note.status);
            add(row, "BkSumry", note.summary);
            add(row, "BkAmt1", note.amount);
            add(row, "Bk8Date2", note.dueDate);
            add(row, "BkType2", "5");
            add(row, "BkType1", "AC01");
            add(row, "BkOldSeq", note.serialNo);
            add(row, "BkOldPlatDate", note.date);
            add(row, "BkAcctNo1", note.holderAcc);
            add(row, "BkAcctNo6", note.fromAcc);
            add(row, "Bk60Name6", note.fromName);
            add(row, "BkAcctNo7", note.toAcc);
            add(row, "Bk60Name2", note.toName);
            Element list = add(info, "LIST", null);
            add(list, "BkListNo1", note.billNo);
            add(list, "BkFlag2", note.status);
            add(list, "BkSumry", note.summary);
        }
    }

    private static String status(Note note) {
        return NOTE_STATUS.getOrDefault(note.txCode, "000006");
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : b != null && !b.isEmpty() ? b : null;
    }

    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    private static Element parse(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml.trim())).getRootElement();
    }

    private static String xml(Element root, String encoding) {
        return new XMLOutputter(Format.getPrettyFormat().setEncoding(encoding)).outputString(new org.jdom2.Document(root));
    }
}
