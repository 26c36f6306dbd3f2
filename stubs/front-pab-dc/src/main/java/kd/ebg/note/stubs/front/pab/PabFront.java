// Stand-in for the PAB bank's front-end (011_dc): a loopback TCP server that reads the 222-byte fixed head
// and the <Result><inputRoot>JSON</inputRoot></Result> body the module packs, answers each transaction code
// with <Result><outputRoot>JSON</outputRoot></Result> behind the same head, and remembers the notes and
// transactions it was sent, so later queries return them with their status.
package kd.ebg.note.stubs.front.pab;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class PabFront implements Closeable {

    /** Field widths of the head, in bytes: type, charset, protocol, enterprise, body length, trade code … attachments. */
    private static final int[] HEAD = {6, 2, 2, 20, 10, 6, 5, 2, 8, 6, 20, 6, 100, 1, 3, 1, 1, 12, 10, 1};
    private static final int HEAD_LEN = Arrays.stream(HEAD).sum();

    /** One message as received: the trade code of its head and the JSON of its inputRoot. */
    public record Received(String tradeCode, JSONObject body) {
    }

    private final ServerSocket server;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> bills = new LinkedHashMap<>();
    private final Map<String, JSONObject> trans = new LinkedHashMap<>();
    private long serial = 100000;

    private PabFront(ServerSocket server) {
        this.server = server;
        Thread thread = new Thread(this::serve, "pab-front-" + server.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    /** Listens on 127.0.0.1, on a free port. */
    public static PabFront start() throws IOException {
        return new PabFront(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
    }

    public int port() {
        return server.getLocalPort();
    }

    public List<Received> received() {
        return received;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /**
     * Another client of the bank issues a note to the payee, waiting for the payee to sign it; gives the note as
     * the bank lists it (billNo, billId, hldrId, and transId, msgId of the delivery to sign).
     */
    public synchronized JSONObject issueTo(String drawerAccNo, String drawerName, String payeeAccNo, String payeeName,
                                       String amount, String dueDt) {
        JSONObject fields = new JSONObject();
        fields.put("drwrAcctNo", drawerAccNo);
        fields.put("drwrName", drawerName);
        fields.put("pyeeAcctNo", payeeAccNo);
        fields.put("pyeeName", payeeName);
        fields.put("billMoney", amount);
        fields.put("dueDt", dueDt);
        fields.put("remitDt", LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        fields.put("billType", "AC01");
        fields.put("banEndrsmtMark", "EM00");
        JSONObject bill = newBill(fields);
        side(bill, drawerName, payeeName, fields.getString("remitDt"));
        return row(bill, newTrans(bill, "NES.003.20.00P", "1"));
    }

    /** The payee (another client of the bank) signs (SU00) or refuses (SU01) the note delivered to it by the transaction transId. */
    public synchronized void payeeSigns(String transId, String signFlag) {
        JSONObject delivery = trans.get(transId);
        JSONObject row = new JSONObject();
        row.put("transId", transId);
        row.put("msgId", delivery.getString("msgId"));
        row.put("hldrId", bills.get(delivery.getString("billId")).getString("hldrId"));
        row.put("signFlag", signFlag);
        JSONObject dto = new JSONObject();
        dto.put("reqInfoList", new JSONArray(List.of(row)));
        sign(dto);
    }

    /** The bank has the transaction transId only submitted (TBS21), not yet done. */
    public synchronized void submitted(String transId) {
        trans.get(transId).put("transStatus", "TBS21");
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> handle(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            String[] head = fields(new String(in.readNBytes(HEAD_LEN), StandardCharsets.ISO_8859_1));
            Charset charset = "02".equals(head[1].trim()) ? StandardCharsets.UTF_8 : Charset.forName("GBK");
            String xml = new String(in.readNBytes(Integer.parseInt(head[4].trim())), charset);
            String code = head[5].trim();
            JSONObject body = JSON.parseObject(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName("inputRoot").item(0).getTextContent());
            received.add(new Received(code, body));
            JSONObject answer = answer(code, body);
            byte[] out = (answer == null ? "" : "<?xml version=\"1.0\" encoding=\"" + charset.name() + "\"?><Result><outputRoot>"
                    + answer.toJSONString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</outputRoot></Result>").getBytes(charset);
            LocalDateTime now = LocalDateTime.now();
            String[] values = {head[0], head[1], head[2], head[3], String.valueOf(out.length), code, head[6], head[7],
                    now.format(DateTimeFormatter.ofPattern("yyyyMMdd")), now.format(DateTimeFormatter.ofPattern("HHmmss")),
                    head[10], answer == null ? "E99999" : "000000", answer == null ? "未知交易码" + code : "交易成功",
                    "0", "0", "0", "1", "RSA-SHA1", "0", "0"};
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            for (int i = 0; i < HEAD.length; i++) {
                message.write(fixed(values[i].trim(), HEAD[i], i == 4 || i == 14 || i == 18, charset));
            }
            message.write(out);
            socket.getOutputStream().write(message.toByteArray());
            socket.getOutputStream().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String[] fields(String head) {
        String[] fields = new String[HEAD.length];
        for (int i = 0, at = 0; i < HEAD.length; at += HEAD[i++]) {
            fields[i] = head.substring(at, at + HEAD[i]);
        }
        return fields;
    }

    private static byte[] fixed(String value, int width, boolean number, Charset charset) {
        byte[] bytes = value.getBytes(charset);
        byte[] field = new byte[width];
        Arrays.fill(field, (byte) (number ? '0' : ' '));
        int len = Math.min(bytes.length, width);
        System.arraycopy(bytes, 0, field, number ? width - len : 0, len);
        return field;
    }

    private synchronized JSONObject answer(String code, JSONObject in) {
        JSONObject dto = in.getJSONObject("requestDto");
        switch (code) {
            case "P70101": return register(dto);
            case "P70104": return apply(dto);
            case "P70105": return sign(dto);
            case "P70106": return withdraw(dto);
            case "P70102": return operable(dto);
            case "P70103": return held(dto, in.getJSONObject("pageInfo"));
            case "P70109": return status(dto);
            // The 6-byte code field holds "PICE07" for both PICE070111 (endorsement history, paged) and
            // PICE070110 (the draft itself, sent without pageInfo).
            case "PICE07": return in.containsKey("pageInfo") ? sides(dto) : draft(dto);
            default: return null;
        }
    }

    /** Issue registration: one note per row, answered with its bill and holder ids. */
    private JSONObject register(JSONObject dto) {
        JSONArray rows = new JSONArray();
        for (Object row : dto.getJSONArray("reqInfoList")) {
            rows.add(row(newBill((JSONObject) row), null));
        }
        return ok(rows);
    }

    /** An application on a note (issue confirm, accept, receive, endorse, discount, pledge, presentment) by its holder. */
    private JSONObject apply(JSONObject dto) {
        JSONArray rows = new JSONArray();
        for (Object o : dto.getJSONArray("reqInfoList")) {
            JSONObject r = (JSONObject) o;
            JSONObject bill = bills.get(r.getString("billId"));
            if (bill == null || !bill.getString("hldrId").equals(r.getString("hldrId"))
                    || !bill.getString("holder").equals(r.getString("applAcctNo"))) {
                return reply("PE0404", "票据不存在或申请人非持票人:" + r.getString("billId"));
            }
            String transNo = r.getString("transNo");
            if ("NES.001.20.00P".equals(transNo)) {
                side(bill, bill.getString("drwrName"), bill.getString("pyeeName"), bill.getString("remitDt"));
            } else if ("NES.006.20.00P".equals(transNo)) {
                JSONObject endorsee = r.getJSONObject("endrsmtInfo");
                side(bill, bill.getString("holderName"), endorsee.getString("endrseeName"), endorsee.getString("endrsmtDt"));
                bill.put("holder", endorsee.getString("endrseeAcctNo"));
                bill.put("holderName", endorsee.getString("endrseeName"));
            }
            // presenting the note for receipt (NES.003) delivers it to the payee, pending until the payee signs
            rows.add(row(bill, newTrans(bill, transNo, "NES.003.20.00P".equals(transNo) ? "1" : "2")));
        }
        return ok(rows);
    }

    /** Signing (SU00) or refusing (SU01) a note delivered to the payee, named by that delivery's transId and msgId. */
    private JSONObject sign(JSONObject dto) {
        JSONArray rows = new JSONArray();
        for (Object o : dto.getJSONArray("reqInfoList")) {
            JSONObject r = (JSONObject) o;
            JSONObject delivery = known(r);
            if (delivery == null || !bills.get(delivery.getString("billId")).getString("hldrId").equals(r.getString("hldrId"))) {
                return reply("PE0405", "待签收交易不存在:" + r.getString("transId"));
            }
            JSONObject bill = bills.get(delivery.getString("billId"));
            boolean refuse = "SU01".equals(r.getString("signFlag"));
            delivery.put("statusCode", refuse ? "3" : "2");
            if (!refuse) {
                bill.put("holder", bill.getString("pyeeAcctNo"));
                bill.put("holderName", bill.getString("pyeeName"));
            }
            rows.add(row(bill, newTrans(bill, r.getString("signFlag"), refuse ? "3" : "2")));
        }
        return ok(rows);
    }

    /** Withdrawal of an earlier application, named by its transId and msgId. */
    private JSONObject withdraw(JSONObject dto) {
        JSONArray rows = new JSONArray();
        for (Object o : dto.getJSONArray("reqInfoList")) {
            JSONObject r = (JSONObject) o;
            JSONObject applied = known(r);
            if (applied == null) {
                return reply("PE0405", "原交易不存在:" + r.getString("transId"));
            }
            applied.put("statusCode", "4");
            JSONObject withdrawal = newTrans(bills.get(applied.getString("billId")), "WITHDRAW", "2");
            withdrawal.put("transBusiStatus", "TBS33");
            withdrawal.put("transBusiStatusCn", "撤回成功");
            rows.add(row(bills.get(applied.getString("billId")), withdrawal));
        }
        return ok(rows);
    }

    /** The operable note named by billId (and billNo), held by the applicant. */
    private JSONObject operable(JSONObject dto) {
        JSONObject query = dto.getJSONArray("reqBillList").getJSONObject(0);
        JSONObject bill = bills.get(query.getString("billId"));
        JSONArray rows = new JSONArray();
        if (bill != null && bill.getString("holder").equals(dto.getString("applAcctNo"))
                && (query.getString("billNo") == null || query.getString("billNo").equals(bill.getString("billNo")))) {
            rows.add(row(bill, null));
        }
        return ok(rows);
    }

    /** The notes the account holds or is payee of, one page of pageSize, with each note's latest transaction. */
    private JSONObject held(JSONObject dto, JSONObject pageInfo) {
        String accNo = dto.getString("applAcctNo");
        List<JSONObject> notes = bills.values().stream()
                .filter(b -> accNo.equals(b.getString("holder")) || accNo.equals(b.getString("pyeeAcctNo"))).toList();
        int size = pageInfo.getIntValue("pageSize") > 0 ? pageInfo.getIntValue("pageSize") : 100;
        int page = pageInfo.getString("pageNo") == null ? 1 : pageInfo.getIntValue("pageNo");
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(notes.size(), page * size); i++) {
            rows.add(row(notes.get(i), null));
        }
        JSONObject answer = reply("000000", "交易成功");
        answer.put("list", rows);
        answer.put("pageInfo", page(page, size, Math.max(1, (notes.size() + size - 1) / size), notes.size()));
        return answer;
    }

    /** A transaction's state, by its transId. */
    private JSONObject status(JSONObject dto) {
        JSONObject t = trans.get(dto.getString("transId"));
        JSONArray rows = new JSONArray();
        if (t != null) {
            rows.add(row(bills.get(t.getString("billId")), t));
        }
        return ok(rows);
    }

    /** The endorsement history of the note with the billNo. */
    private JSONObject sides(JSONObject dto) {
        JSONObject bill = byBillNo(dto.getString("billNo"));
        JSONObject answer = reply("000000", "交易成功");
        answer.put("list", bill == null ? new JSONArray() : bill.getJSONArray("sides"));
        answer.put("pageInfo", page(1, 100, 1, bill == null ? 0 : bill.getJSONArray("sides").size()));
        return answer;
    }

    /** The draft's own fields, by billNo. */
    private JSONObject draft(JSONObject dto) {
        JSONObject bill = byBillNo(dto.getString("billNo"));
        if (bill == null) {
            return reply("PE0404", "票据不存在:" + dto.getString("billNo"));
        }
        JSONObject answer = row(bill, null);
        answer.putAll(reply("000000", "交易成功"));
        return answer;
    }

    private JSONObject newBill(JSONObject fields) {
        JSONObject bill = new JSONObject(new LinkedHashMap<>(fields));
        String id = next();
        bill.put("billId", id);
        bill.put("hldrId", next());
        bill.put("billNo", "5" + String.format("%029d", Long.parseLong(id)));
        bill.put("billRangeStart", "000000000001");
        bill.put("billRangeEnd", String.format("%012d", new BigDecimal(fields.getString("billMoney")).movePointRight(2).longValue()));
        bill.put("billStatus", "STBL1");
        bill.put("cirStatus", "VD01");
        bill.put("holder", fields.getString("drwrAcctNo"));
        bill.put("holderName", fields.getString("drwrName"));
        bill.put("sides", new JSONArray());
        bills.put(id, bill);
        return bill;
    }

    private JSONObject newTrans(JSONObject bill, String transNo, String statusCode) {
        JSONObject t = new JSONObject(new LinkedHashMap<>());
        t.put("transId", next());
        t.put("msgId", next());
        t.put("billId", bill.getString("billId"));
        t.put("transNo", transNo);
        t.put("statusCode", statusCode);
        boolean done = !"1".equals(statusCode);
        t.put("transStatus", done ? "TBS23" : "TBS21");
        t.put("transBusiStatus", done ? "TBS23" : "TBS21");
        t.put("transBusiStatusCn", "3".equals(statusCode) ? "已拒绝" : done ? "交易成功" : "待签收");
        trans.put(t.getString("transId"), t);
        bill.put("transId", t.getString("transId"));
        bill.put("msgId", t.getString("msgId"));
        return t;
    }

    /** The earlier transaction a row names by transId, if its msgId matches. */
    private JSONObject known(JSONObject row) {
        JSONObject t = trans.get(row.getString("transId"));
        return t != null && t.getString("msgId").equals(row.getString("msgId")) ? t : null;
    }

    private static void side(JSONObject bill, String from, String to, String date) {
        JSONObject side = new JSONObject();
        side.put("transFromName", from);
        side.put("transToName", to);
        side.put("signDt", date);
        bill.getJSONArray("sides").add(side);
    }

    private JSONObject byBillNo(String billNo) {
        return bills.values().stream().filter(b -> b.getString("billNo").equals(billNo)).findFirst().orElse(null);
    }

    private static JSONObject row(JSONObject bill, JSONObject t) {
        JSONObject row = new JSONObject(new LinkedHashMap<>(bill));
        row.remove("sides");
        if (t != null) {
            row.putAll(t);
        }
        return row;
    }

    private static JSONObject page(int page, int size, int pageCount, int count) {
        JSONObject info = new JSONObject();
        info.put("pageNo", page);
        info.put("pageSize", size);
        info.put("pageCount", pageCount);
        info.put("count", String.valueOf(count));
        return info;
    }

    private static JSONObject ok(JSONArray rows) {
        JSONObject data = new JSONObject();
        data.put("list", rows);
        data.put("pageInfo", page(1, 100, 1, rows.size()));
        JSONObject answer = reply("000000", "交易成功");
        answer.put("retData", data);
        return answer;
    }

    private static JSONObject reply(String code, String message) {
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        answer.put("retCode", code);
        answer.put("retMsg", message);
        return answer;
    }

    private String next() {
        return String.valueOf(++serial);
    }
}
