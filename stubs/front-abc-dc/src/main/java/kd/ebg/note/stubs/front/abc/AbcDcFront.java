// Stand-in for the bank's front-end of ABC_DC (001_dc): a loopback server speaking its framing (a 7-byte
// head "0" + body length in bytes, space padded), GBK and its <ap> XML for each transaction code 001_dc
// sends, plus the HTTP file proxy (<simulator> XML) that serves the answer files it names. It answers from
// what it is sent and remembers the notes, so later queries return them with their state.
package kd.ebg.note.stubs.front.abc;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class AbcDcFront implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");
    /** Reply transactions (sign or refuse) and the business type they answer. */
    private static final Map<String, String> REPLY_TYPES = Map.of("CFRT52", "02", "CFRT54", "03", "CFRT71", "10",
            "CFRT61", "18", "CFRT63", "19", "CFRT65", "17");
    /** Application types named in look-ups (CQRM03) and pending lists (CQRM01), by business type. */
    private static final Map<String, String> APP_TYPES = Map.of("TRE004", "03", "TRE006", "10", "TRE012", "18",
            "TRE013", "19", "TRE015", "20", "TRE020", "02", "TRE021", "03", "TRE022", "10", "TRE029", "18");

    private final ServerSocket server;
    private final HttpServer proxy;
    private final List<Element> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();
    private final AtomicLong serial = new AtomicLong(1);

    /** One note as the bank holds it: state, the state before the pending application, and its flow. */
    private static final class Bill {
        String no, amount, type, issDate, dueDate, drawer, drawerName, holder, batchNo, status;
        String pendingType, pendingBusCode, pendingTo, pendingToBank, pendingFrom, pendingFromName, beforePending;
        final List<String> flow = new ArrayList<>();
    }

    private AbcDcFront() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] answer;
            try (InputStream in = exchange.getRequestBody()) {
                answer = fileAnswer(new String(in.readAllBytes(), GBK)).getBytes(GBK);
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public static AbcDcFront start() throws IOException {
        AbcDcFront front = new AbcDcFront();
        front.proxy.start();
        Thread acceptor = new Thread(front::acceptLoop, "abc-dc-front");
        acceptor.setDaemon(true);
        acceptor.start();
        return front;
    }

    /** The port of the front-end (setting exchangePort). */
    public int port() {
        return server.getLocalPort();
    }

    /** The port of the file proxy (setting frontProxy_Port). */
    public int proxyPort() {
        return proxy.getAddress().getPort();
    }

    /** Every <ap> request received, in order. */
    public List<Element> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received with this transaction code. */
    public List<Element> received(String transCode) {
        List<Element> result = new ArrayList<>();
        for (Element ap : received()) {
            if (transCode.equals(ap.getChildText("CCTransCode"))) {
                result.add(ap);
            }
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        proxy.stop(0);
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "abc-dc-front-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[7];
            in.readFully(head);
            byte[] body = new byte[Integer.parseInt(new String(head, GBK).trim())];
            in.readFully(body);
            Element ap = new SAXBuilder().build(new StringReader(new String(body, GBK))).getRootElement();
            received.add(ap.clone());
            Element answer;
            synchronized (bills) {
                answer = handle(ap);
            }
            byte[] out = new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true)).outputString(answer).getBytes(GBK);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            message.write(String.format("%-7s", "0" + out.length).getBytes(GBK));
            message.write(out);
            s.getOutputStream().write(message.toByteArray());
            s.getOutputStream().flush();
        } catch (Exception e) {
            // a broken request gets no answer; the plug-in sees the connection end
        }
    }

    private Element handle(Element ap) {
        String code = ap.getChildText("CCTransCode");
        Element answer = answer(ap);
        String billNo = text(ap, "IdNb");
        Bill bill = billNo == null ? null : bills.get(billNo);
        switch (code) {
            case "CFRT51": // issue, with the prompt for receipt sent at once
                bill = new Bill();
                bill.no = String.format("1103%s%018d", today("yyyyMMdd"), serial.getAndIncrement());
                bill.amount = ap.getChildText("Amt");
                bill.type = text(ap, "BillTyp");
                bill.issDate = text(ap, "IssDat");
                bill.dueDate = text(ap, "DueDat");
                bill.holder = text(ap, "DbAccNo");
                bill.drawer = bill.holder;
                bill.drawerName = text(ap, "FrNam");
                bill.batchNo = text(ap, "BatchNo");
                bill.status = "020006";
                bills.put(bill.no, bill);
                flow(bill, "001", text(ap, "FrNam"), bill.holder);
                apply(bill, "03", text(ap, "CrAccNo"), text(ap, "ToOpBnk"), text(ap, "FrNam"));
                return dealt(answer, "RET001", bill.no);
            case "CFRT69": // revoke the note (cancelled for good)
                if (bill == null) {
                    return fail(answer, "EB0001", "票据不存在");
                }
                bill.pendingType = null;
                bill.status = "000002";
                return dealt(answer, "RET001", bill.no);
            case "CFRT57": // withdraw the pending application named by its business code
                if (bill == null || bill.pendingType == null || !bill.pendingBusCode.equals(text(ap, "BusCode"))) {
                    return fail(answer, "EB0002", "无可撤回的申请");
                }
                bill.status = bill.beforePending;
                bill.pendingType = null;
                return dealt(answer, "RET001", bill.no);
            case "CFRT55": // endorse to the payee account
                bill = held(billNo, ap);
                apply(bill, "10", text(ap, "CrAccNo"), text(ap, "EseOpBnk"), text(ap, "EsrNam"));
                return dealt(answer, "RET001", bill.no);
            case "CFRT56": // discount: the discounting bank signs at once
                bill = held(billNo, ap);
                bill.status = "110106";
                flow(bill, "011", text(ap, "DBKNam"), "0");
                return dealt(answer, "RET001", bill.no);
            case "CFRT58": // present for payment: the acceptor pays at once
                bill = held(billNo, ap);
                bill.status = "200005";
                flow(bill, "020", text(ap, "AcepNam"), text(ap, "CrAccNo"));
                return dealt(answer, "RET001", bill.no);
            case "CQRM03": // the business code of a pending application
                if (bill == null || bill.pendingType == null || !bill.pendingType.equals(APP_TYPES.get(text(ap, "AppTyp")))) {
                    return noData(answer);
                }
                return records(answer, false, 6, List.of(bill.no, text(ap, "AppTyp"), bill.amount, today("yyyy-MM-dd"),
                        bill.pendingFromName, bill.pendingBusCode));
            case "CQRT14": // one note's state
                if (bill == null) {
                    return noData(answer);
                }
                Element ebInfo = child(child(answer, "Hermes"), "EBInfo");
                child(ebInfo, "IdNb").setText(bill.no);
                child(ebInfo, "BillSta").setText(bill.status);
                child(ebInfo, "BillAmt").setText(bill.amount);
                return answer;
            case "CQRM42": // the notes issued in a batch, in an answer file
                List<String> issued = new ArrayList<>();
                for (Bill b : bills.values()) {
                    if (b.batchNo != null && b.batchNo.equals(text(ap, "BatchNo"))) {
                        issued.addAll(List.of(b.no, b.amount, nz(b.pendingTo), b.type, b.status, b.batchNo,
                                b.issDate, b.dueDate, b.status.endsWith("06") ? "已签收" : "待签收", "交易成功"));
                    }
                }
                return records(answer, true, 10, issued);
            case "CQRM06": // a note's flow
                if (bill == null) {
                    return noData(answer);
                }
                return records(answer, false, 12, bill.flow);
            case "CQRM01": // the applications waiting for this account's answer
                List<String> waiting = new ArrayList<>();
                String type = APP_TYPES.get(text(ap, "ResTyp"));
                for (Bill b : bills.values()) {
                    if (b.pendingType != null && b.pendingType.equals(type) && b.pendingTo.equals(text(ap, "DbAccNo"))) {
                        waiting.addAll(List.of(b.no, b.pendingFromName, b.amount, today("yyyy-MM-dd"), today("HHmmss"),
                                b.pendingFromName, b.pendingBusCode, text(ap, "ResTyp")));
                    }
                }
                return records(answer, true, 8, waiting);
            case "CQRT07":
            case "CQRT09":
            case "CQRT11": // the details of one application waiting for an answer
                if (bill == null || bill.pendingType == null || !bill.pendingBusCode.equals(text(ap, "BusCode"))) {
                    return noData(answer);
                }
                Element info = child(child(answer, "Hermes"), "EBInfo");
                child(info, "IdNb").setText(bill.no);
                child(info, "BillAmt").setText(bill.amount);
                child(info, "BillTyp").setText(bill.type);
                child(info, "IssDat").setText(bill.issDate);
                child(info, "DueDat").setText(bill.dueDate);
                Element endorser = child(child(answer, "Hermes"), "Endrsr");
                child(endorser, "EsrNam").setText(bill.pendingFromName);
                child(endorser, "EsrAccNo").setText(bill.pendingFrom);
                child(child(child(answer, "Hermes"), "Endrsmt"), "EsmtDat").setText(today("yyyy-MM-dd"));
                Element drawer = child(child(answer, "Hermes"), "DrawerInfo");
                child(drawer, "FrNam").setText(nz(bill.drawerName));
                child(drawer, "FrAccNo").setText(nz(bill.drawer));
                child(child(child(answer, "Hermes"), "SpeInfo"), "RecvBK").setText(nz(bill.pendingToBank));
                child(child(child(answer, "Hermes"), "PayeeInfo"), "ToAccNo").setText(bill.pendingTo);
                return answer;
            default:
                if (REPLY_TYPES.containsKey(code)) { // sign (SU00) or refuse (SU01) an application
                    String signer = text(ap, "DbAccNo");
                    if (bill == null || !REPLY_TYPES.get(code).equals(bill.pendingType)
                            || !bill.pendingBusCode.equals(text(ap, "BusCode")) || !bill.pendingTo.equals(signer)) {
                        return fail(answer, "EB0003", "无待签收的申请");
                    }
                    boolean sign = !"SU01".equals(text(ap, "ResFlag"));
                    bill.status = sign ? bill.pendingType + "0006" : bill.beforePending;
                    if (sign) {
                        bill.holder = signer;
                        flow(bill, "0" + bill.pendingType, text(ap, "ResNam"), signer);
                    }
                    bill.pendingType = null;
                    return dealt(answer, "RET001", bill.no);
                }
                return fail(answer, "EB9999", "不支持的交易:" + code);
        }
    }

    /** A note the sender holds; one the bank has not seen is taken as endorsed to the sender before. */
    private Bill held(String billNo, Element ap) {
        Bill bill = bills.get(billNo);
        if (bill == null) {
            bill = new Bill();
            bill.no = billNo;
            bill.amount = ap.getChildText("Amt");
            bill.type = text(ap, "BillTyp");
            bill.issDate = text(ap, "IssDat");
            bill.dueDate = text(ap, "DueDat");
            bill.holder = text(ap, "DbAccNo");
            bill.status = "030006";
            bills.put(billNo, bill);
            flow(bill, "010", "", bill.holder);
        }
        return bill;
    }

    private void apply(Bill bill, String type, String to, String toBank, String fromName) {
        bill.beforePending = bill.status;
        bill.status = type + "0001";
        bill.pendingType = type;
        bill.pendingBusCode = String.format("BC%012d", serial.getAndIncrement());
        bill.pendingTo = to;
        bill.pendingToBank = toBank;
        bill.pendingFrom = bill.holder;
        bill.pendingFromName = fromName;
    }

    private static void flow(Bill bill, String bizType, String name, String accNo) {
        bill.flow.addAll(List.of(bizType, "业务" + bizType, today("yyyy-MM-dd"), "RC01", "企业", nz(name), "", "",
                "", nz(accNo), "", ""));
    }

    private Element answer(Element ap) {
        Element answer = new Element("ap");
        child(answer, "CCTransCode").setText(ap.getChildText("CCTransCode"));
        child(answer, "ReqSeqNo").setText(nz(ap.getChildText("ReqSeqNo")));
        child(answer, "RespSeqNo").setText(String.valueOf(serial.getAndIncrement()));
        child(answer, "RespDate").setText(today("yyyyMMdd"));
        child(answer, "RespCode").setText("0000");
        child(answer, "RespInfo").setText("交易成功");
        child(answer, "FileFlag").setText("0");
        child(child(answer, "Hermes"), "Head").addContent(new Element("MsgTyp").setText(text(ap, "MsgTyp")));
        return answer;
    }

    private static Element dealt(Element answer, String dealCode, String billNo) {
        Element head = child(child(answer, "Hermes"), "Head");
        child(head, "DealCode").setText(dealCode);
        child(head, "DealContent").setText("受理成功:" + billNo);
        return answer;
    }

    private static Element fail(Element answer, String code, String info) {
        child(answer, "RespCode").setText(code);
        child(answer, "RespInfo").setText(info);
        return answer;
    }

    private static Element noData(Element answer) {
        child(answer, "RespInfo").setText("查询无数据");
        child(child(answer, "Cme"), "RecordNum").setText("0");
        child(child(answer, "Cme"), "FieldNum").setText("0");
        return answer;
    }

    /** Records of fieldNum fields, "|" separated: inline, or in an answer file fetched through the proxy. */
    private Element records(Element answer, boolean inFile, int fieldNum, List<String> fields) {
        Element cme = child(answer, "Cme");
        child(cme, "FieldNum").setText(String.valueOf(fieldNum));
        child(cme, "RecordNum").setText(String.valueOf(fields.size() / fieldNum));
        child(cme, "ContLast");
        child(child(answer, "Cmp"), "ContFlag").setText("0");
        String data = String.join("|", fields);
        if (inFile && !fields.isEmpty()) {
            String fileName = "ABC" + serial.getAndIncrement() + ".txt";
            files.put(fileName, data);
            child(answer, "FileFlag").setText("1");
            child(child(answer, "Cmp"), "BatchFileName").setText(fileName);
        } else {
            child(child(answer, "Cmp"), "RespPrvData").setText(data);
        }
        return answer;
    }

    /** The file proxy: fetchFile / balanceFile give the content of an answer file by name. */
    private String fileAnswer(String request) {
        Element rsp = new Element("simulator");
        Element head = child(rsp, "head");
        Element status = child(child(child(rsp, "body"), "rspPara"), "status");
        try {
            Element simulator = new SAXBuilder().build(new StringReader(request)).getRootElement();
            String content;
            synchronized (bills) {
                content = files.get(text(simulator, "fileName"));
            }
            child(head, "rspcode").setText("BIZ_SUCCESS");
            if (content == null) {
                child(status, "code").setText("FILE_NOT_FOUND");
                child(status, "msg").setText("文件不存在:" + text(simulator, "fileName"));
            } else {
                child(status, "code").setText("SUCCESS");
                child(child(child(rsp, "body"), "rspPara"), "fileContent").setText(content);
            }
        } catch (Exception e) {
            child(head, "rspcode").setText("BIZ_FAIL");
            child(head, "rspMsg").setText(String.valueOf(e.getMessage()));
        }
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK")).outputString(new org.jdom2.Document(rsp));
    }

    /** The text of the first element of that name anywhere under root, or null. */
    private static String text(Element root, String name) {
        for (Element e : root.getDescendants(new org.jdom2.filter.ElementFilter(name))) {
            return e.getTextTrim();
        }
        return null;
    }

    /** The child of that name, added when absent. */
    private static Element child(Element parent, String name) {
        Element child = parent.getChild(name);
        if (child == null) {
            child = new Element(name);
            parent.addContent(child);
        }
        return child;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String today(String pattern) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern);
        return pattern.startsWith("H") ? LocalTime.now().format(format) : LocalDate.now().format(format);
    }
}
