// Stand-in for the bank's front-end of ICBC_OPA (010_note): a loopback HTTP server playing the bank's open platform
// for the APIs 010_note calls (mybank/enterprise/bill/<api>/V1). It reads what the SDK replacement posts (form fields
// app_id, sign_type, biz_content JSON with snake_case keys, ca, sign …), checks the signature with the app's registered
// public key (for sign_type CA: the certificate sent in "ca", which must carry that key), and answers
// {"response_biz_content":{...},"sign":"..."} signed SHA1withRSA with a gateway key of its own. It answers from what it
// is sent and remembers the notes (package numbers, ranges, amounts, holders, pending applications, endorsements) and
// each instruction by its own serial number, so later queries return them with their state.
//
// Note states (bill_status): CS01 issued, CS02 accepted, CS03 received (held), CS04 discounted, CS05 paid, CS06 revoked.
// Circulation (range_stage): TF0101 free, TF0302 waiting for the other side to sign. Instruction results (instr_result):
// 15 done, 6 refused. Applications answer result "7" (accepted for processing) or "6" (refused, return_msg says why).
package kd.ebg.note.stubs.front.icbc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcbcOpaFront implements Closeable {

    private static final Pattern API = Pattern.compile(".*mybank/enterprise/bill/(\\w+)/V1");
    private static final String BANK_CNAPS = "102100099996";
    private static final String BANK_NAME = "中国工商银行";
    private static final int PAGE_SIZE = 2;

    private final HttpServer server;
    private final KeyPair gateway;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, String> customers = new ConcurrentHashMap<>();
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private final Map<String, Instr> instrs = new LinkedHashMap<>();
    private final AtomicLong serial = new AtomicLong(1);

    /** One note (package) as the bank holds it. */
    private static final class Bill {
        String packNo, bgn, end, drawer, payee, payeeName, holder, acceptType, acceptName, dueDate, drawDate, notNegotiable;
        String status, stage = "TF0101", pendingBusi, pendingTo, pendingFrom, pendingSerial, pendingDate;
        long amount;
        final List<JSONObject> rs = new ArrayList<>();
    }

    /** One instruction the bank processed: its API and the notes it touched, in request order. */
    private static final class Instr {
        String transCode;
        final List<Bill> bills = new ArrayList<>();
        String result = "15";
    }

    /** A refused application: the whole batch is answered result "6" with this reason. */
    private static final class Refused extends RuntimeException {
        Refused(String reason) {
            super(reason);
        }
    }

    private IcbcOpaFront() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // This stub makes a new gateway key pair on every start, so gatewayPublicKey() has to be
        // read again for each instance, unlike the bank's platform, whose gateway key is fixed.
        gateway = generator.generateKeyPair();
        // This stub binds a free loopback port picked at start, so baseUrl() differs on every run,
        // unlike the bank's platform, which answers at a fixed gateway address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
    }

    public static IcbcOpaFront start() throws Exception {
        IcbcOpaFront front = new IcbcOpaFront();
        front.server.start();
        return front;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The gateway address for the bank login's "ip" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The platform's (gateway's) public key, Base64 X.509, that answers are checked with. */
    public String gatewayPublicKey() {
        return Base64.getEncoder().encodeToString(gateway.getPublic().getEncoded());
    }

    /** An app the platform knows, with the public key (Base64 X.509) its requests are checked with. */
    public void registerApp(String appId, String publicKey) {
        apps.put(appId, publicKey.replaceAll("\\s", ""));
    }

    /** A customer account of the bank and its name. */
    public void customer(String accNo, String name) {
        customers.put(accNo, name);
    }

    /** The biz content of every request received for this API (e.g. "BIAPPLY"), in order. */
    public List<JSONObject> received(String api) {
        List<JSONObject> result = new ArrayList<>();
        synchronized (received) {
            for (JSONObject request : received) {
                if (api.equals(request.getString("api"))) {
                    result.add(request.getJSONObject("biz"));
                }
            }
        }
        return result;
    }

    /** The package numbers of the notes this account drew, in the order they were issued (the bank's own records). */
    public List<String> notesDrawnBy(String accNo) {
        List<String> result = new ArrayList<>();
        synchronized (bills) {
            for (Bill bill : bills.values()) {
                if (accNo.equals(bill.drawer)) {
                    result.add(bill.packNo);
                }
            }
        }
        return result;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = handle(path, params);
        } catch (Exception e) {
            answer = error(50000, "系统异常：" + e);
        }
        String content = JSON.toJSONString(answer);
        byte[] body = ("{\"response_biz_content\":" + content + ",\"sign\":\"" + sign(content) + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject handle(String path, Map<String, String> params) throws Exception {
        Matcher matcher = API.matcher(path);
        if (!matcher.matches()) {
            return error(40004, "接口不存在：" + path);
        }
        String api = matcher.group(1).toUpperCase();
        String publicKey = apps.get(params.get("app_id"));
        if (publicKey == null) {
            return error(40001, "应用不存在：" + params.get("app_id"));
        }
        if (!verified(path, params, publicKey)) {
            return error(40002, "签名验证失败");
        }
        JSONObject biz = JSON.parseObject(params.get("biz_content"));
        JSONObject request = new JSONObject();
        request.put("api", api);
        request.put("biz", biz);
        received.add(request);
        if (!api.equals(biz.getString("trans_code"))) {
            return error(40005, "交易码与接口不符：" + biz.getString("trans_code"));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("return_code", 0);
        answer.put("return_msg", "success");
        answer.put("msg_id", params.get("msg_id"));
        synchronized (bills) {
            switch (api) {
                case "QBILLINS":
                    return instruction(biz, answer);
                case "QBASICBILL":
                    return basic(biz, answer);
                case "QACPTBIL":
                    return acceptState(biz, answer);
                case "QSIGDTBILL":
                    return waiting(biz, answer);
                default:
                    return apply(api, biz, answer);
            }
        }
    }

    /** An application: checked and carried out for every row, or refused as a whole. */
    private JSONObject apply(String api, JSONObject biz, JSONObject answer) {
        Instr instr = new Instr();
        instr.transCode = api;
        String serialNo = nextSerial();
        try {
            switch (api) {
                case "BIAPPLY":
                    issue(biz, instr);
                    break;
                case "REVOBILL":
                    withdraw(biz, instr);
                    break;
                default:
                    // every row is checked before any is carried out, so a refused batch changes nothing
                    for (boolean carryOut : new boolean[]{false, true}) {
                        for (JSONObject rd : rows(biz)) {
                            Bill bill = bill(rd.getString("pack_no"));
                            if (!eq(bill.bgn, rd.getString("range_bgn")) || !eq(bill.end, rd.getString("range_end"))) {
                                throw new Refused("子票区间与票据不符：" + bill.packNo);
                            }
                            act(api, biz, rd, bill, serialNo, carryOut);
                            if (carryOut) {
                                instr.bills.add(bill);
                            }
                        }
                    }
            }
            answer.put("result", "7");
        } catch (Refused e) {
            // the refused instruction keeps the notes it named, so a query of it shows them refused
            instr.bills.clear();
            JSONArray named = biz.getJSONArray("rd");
            for (int i = 0; named != null && i < named.size(); i++) {
                Bill bill = bills.get(named.getJSONObject(i).getString("pack_no"));
                if (bill != null) {
                    instr.bills.add(bill);
                }
            }
            instr.result = "6";
            answer.put("result", "6");
            answer.put("return_msg", e.getMessage());
        }
        instrs.put(serialNo, instr);
        answer.put("REVOBILL".equals(api) ? "bat_serial_no_out" : "bat_serial_no", serialNo);
        return answer;
    }

    private void issue(JSONObject biz, Instr instr) {
        String drawDate = biz.getString("draw_date");
        List<Bill> issued = new ArrayList<>();
        for (JSONObject rd : rows(biz)) {
            Long amount = rd.getLong("bill_amount");
            if (amount == null || amount <= 0) {
                throw new Refused("票据金额必须大于0");
            }
            if (rd.getString("due_date") == null || rd.getString("due_date").compareTo(drawDate) <= 0) {
                throw new Refused("到期日必须晚于出票日：" + rd.getString("due_date"));
            }
            Bill bill = new Bill();
            bill.packNo = "5" + BANK_CNAPS + drawDate + String.format("%09d", serial.getAndIncrement());
            bill.bgn = String.format("%012d", 1);
            bill.end = String.format("%012d", amount);
            bill.amount = amount;
            bill.drawer = biz.getString("drawer_acct_no");
            bill.holder = bill.drawer;
            bill.payee = rd.getString("payee_acct_no");
            bill.payeeName = "1".equals(rd.getString("payee_icbc_flag")) ? customers.get(bill.payee) : rd.getString("payee_acct_name");
            bill.acceptType = biz.getString("accept_type");
            bill.acceptName = "1".equals(bill.acceptType) ? BANK_NAME : biz.getString("accept_name");
            bill.dueDate = rd.getString("due_date");
            bill.drawDate = drawDate;
            bill.notNegotiable = rd.getString("not_negotiable_flag");
            bill.status = "1".equals(biz.getString("auto_accept_flag")) && "1".equals(bill.acceptType) ? "CS02" : "CS01";
            if ("CS02".equals(bill.status) && "1".equals(biz.getString("auto_flag"))) {
                pend(bill, "NES_RB_02", bill.payee, bill.drawer, null);
            }
            issued.add(bill);
        }
        for (Bill bill : issued) {
            bills.put(bill.packNo, bill);
            instr.bills.add(bill);
        }
    }

    /** REVOBILL: withdraws what an earlier application left waiting for the other side. */
    private void withdraw(JSONObject biz, Instr instr) {
        String applied = biz.getString("apply_f_seqno");
        if (applied == null || !instrs.containsKey(applied)) {
            throw new Refused("原申请不存在：" + applied);
        }
        for (Bill bill : instrs.get(applied).bills) {
            if (!applied.equals(bill.pendingSerial)) {
                throw new Refused("原申请已处理，不能撤回：" + bill.packNo);
            }
        }
        for (Bill bill : instrs.get(applied).bills) {
            bill.pendingBusi = null;
            bill.pendingTo = null;
            bill.pendingSerial = null;
            bill.stage = "TF0101";
            instr.bills.add(bill);
        }
    }

    private void act(String api, JSONObject biz, JSONObject rd, Bill bill, String serialNo, boolean carryOut) {
        switch (api) {
            case "ACEPTBILL":
                owner(bill, bill.drawer, rd.getString("drwr_acct_no"), "CS01");
                if (!carryOut) {
                    return;
                }
                if ("1".equals(bill.acceptType)) {
                    bill.status = "CS02";
                } else {
                    pend(bill, "NES_AC_02", bill.acceptName, bill.drawer, serialNo);
                }
                break;
            case "COLBIAPPLY":
                owner(bill, bill.drawer, rd.getString("drawer_acct_no"), "CS02");
                if (rd.getLongValue("range_amt") != bill.amount) {
                    throw new Refused("包金额与票据不符：" + bill.packNo);
                }
                if (!carryOut) {
                    return;
                }
                pend(bill, "NES_RB_02", bill.payee, bill.drawer, serialNo);
                break;
            case "ADSTBILL":
                if (!"CS01".equals(bill.status) && !"CS02".equals(bill.status) || bill.pendingBusi != null || !bill.drawer.equals(rd.getString("drwr_acct_id"))) {
                    throw new Refused("票据状态不允许撤票：" + bill.packNo);
                }
                if (carryOut) {
                    bill.status = "CS06";
                }
                break;
            case "SIGCMTBILL":
                sign(biz, rd, bill, carryOut);
                break;
            case "ENDTBILAPP":
                owner(bill, bill.holder, rd.getString("endrsr_acct_id"), "CS03");
                if ("1".equals(bill.notNegotiable)) {
                    throw new Refused("票据不得转让：" + bill.packNo);
                }
                if (!carryOut) {
                    return;
                }
                pend(bill, "NES_ED_02", rd.getString("endrsee_acct_id"), bill.holder, serialNo);
                customers.putIfAbsent(rd.getString("endrsee_acct_id"), rd.getString("endrsee_name"));
                break;
            case "DSCTBILAPP":
                owner(bill, bill.holder, biz.getString("holder_acct_id"), "CS03");
                if (carryOut) {
                    bill.status = "CS04";
                    bill.holder = BANK_CNAPS;
                }
                break;
            case "PSAPPLY":
                owner(bill, bill.holder, rd.getString("holder_acct_no"), "CS03");
                if (carryOut) {
                    bill.status = "CS05";
                }
                break;
            default:
                throw new Refused("不支持的交易：" + api);
        }
    }

    /** SIGCMTBILL: the side the note waits for signs (SU00) or refuses (SU01, sign_result CP06). */
    private void sign(JSONObject biz, JSONObject rd, Bill bill, boolean carryOut) {
        if (bill.pendingBusi == null || !bill.pendingBusi.equals(rd.getString("busi_type")) || !bill.pendingTo.equals(rd.getString("sign_acct_no"))) {
            throw new Refused("票据不在待签收状态：" + bill.packNo);
        }
        boolean signs = "SU00".equals(biz.getString("sign_oper"));
        if (!signs && (!"SU01".equals(biz.getString("sign_oper")) || !"CP06".equals(rd.getString("sign_result")))) {
            throw new Refused("签收标志有误：" + biz.getString("sign_oper"));
        }
        if (!carryOut) {
            return;
        }
        if (signs) {
            if ("NES_RB_02".equals(bill.pendingBusi)) {
                bill.holder = bill.pendingTo;
                bill.status = "CS03";
            } else if ("NES_ED_02".equals(bill.pendingBusi)) {
                JSONObject endorsement = new JSONObject(true);
                endorsement.put("endor_type", "ET05");
                endorsement.put("apply_acct_no", bill.pendingFrom);
                endorsement.put("apply_name", customers.get(bill.pendingFrom));
                endorsement.put("apply_svcr", BANK_CNAPS);
                endorsement.put("apply_credit", "");
                endorsement.put("reply_acct_no", bill.pendingTo);
                endorsement.put("apply_acct_name", customers.get(bill.pendingTo));
                endorsement.put("act_date", today());
                endorsement.put("not_negotiablendor", bill.notNegotiable);
                bill.rs.add(endorsement);
                bill.holder = bill.pendingTo;
            } else if ("NES_AC_02".equals(bill.pendingBusi)) {
                bill.status = "CS02";
            }
        }
        bill.pendingBusi = null;
        bill.pendingTo = null;
        bill.pendingSerial = null;
        bill.stage = "TF0101";
    }

    private static void owner(Bill bill, String owner, String applicant, String status) {
        if (!owner.equals(applicant) || !status.equals(bill.status) || bill.pendingBusi != null) {
            throw new Refused("票据状态或权属不符：" + bill.packNo);
        }
    }

    private static void pend(Bill bill, String busi, String to, String from, String serialNo) {
        bill.pendingBusi = busi;
        bill.pendingTo = to;
        bill.pendingFrom = from;
        bill.pendingSerial = serialNo;
        bill.pendingDate = today();
        bill.stage = "TF0302";
    }

    /** QBILLINS: the rows of an earlier instruction, by the serial number it was answered with. */
    private JSONObject instruction(JSONObject biz, JSONObject answer) {
        Instr instr = instrs.get(biz.getString("qryf_seqno"));
        if (instr == null || !instr.transCode.equals(biz.getString("qry_trans_code"))) {
            return error(50001, "原交易不存在：" + biz.getString("qry_trans_code") + " " + biz.getString("qryf_seqno"));
        }
        JSONArray rd = new JSONArray();
        for (Bill bill : instr.bills) {
            JSONObject row = new JSONObject(true);
            row.put("instr_result", instr.result);
            row.put("range_bgn", bill.bgn);
            row.put("range_end", bill.end);
            row.put("range_amt", bill.amount);
            rd.add(row);
        }
        answer.put("rd", rd);
        return answer;
    }

    /** QBASICBILL: each asked note's state and endorsements; a package the bank does not know has none. */
    private JSONObject basic(JSONObject biz, JSONObject answer) {
        JSONArray rd = new JSONArray();
        for (JSONObject asked : rows(biz)) {
            Bill bill = bills.get(asked.getString("pack_no"));
            JSONObject row = new JSONObject(true);
            row.put("pack_no", asked.getString("pack_no"));
            row.put("bill_status", bill == null ? "" : bill.status);
            row.put("range_stage", bill == null ? "" : bill.stage);
            row.put("rs", bill == null ? new JSONArray() : new JSONArray(new ArrayList<>(bill.rs)));
            rd.add(row);
        }
        answer.put("rd", rd);
        return answer;
    }

    /** QACPTBIL: the acceptance state of each package asked for. */
    private JSONObject acceptState(JSONObject biz, JSONObject answer) {
        JSONArray rd = new JSONArray();
        JSONArray packs = biz.getJSONArray("pack_no_list");
        for (int i = 0; packs != null && i < packs.size(); i++) {
            Bill bill = bills.get(packs.getJSONObject(i).getString("pack_no"));
            JSONObject row = new JSONObject(true);
            row.put("pack_no", packs.getJSONObject(i).getString("pack_no"));
            row.put("range_status", bill == null ? "" : bill.status);
            rd.add(row);
        }
        answer.put("rd", rd);
        answer.put("next_tag", "");
        return answer;
    }

    /** QSIGDTBILL: notes waiting for this account to sign, of one business type, a page at a time. */
    private JSONObject waiting(JSONObject biz, JSONObject answer) {
        List<Bill> found = new ArrayList<>();
        for (Bill bill : bills.values()) {
            if (biz.getString("sign_acct_no").equals(bill.pendingTo) && biz.getString("busi_type").equals(bill.pendingBusi)
                    && within(bill.dueDate, biz.getString("due_begin_date"), biz.getString("due_end_date"))) {
                found.add(bill);
            }
        }
        int from = Integer.parseInt(biz.getString("next_tag") == null ? "0" : biz.getString("next_tag"));
        JSONArray rd = new JSONArray();
        for (Bill bill : found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()))) {
            JSONObject row = new JSONObject(true);
            row.put("bill_type", "AC01");
            row.put("drawer_acct_name", customers.get(bill.drawer));
            row.put("cd_no", bill.packNo);
            row.put("not_negotiable_flag", bill.notNegotiable);
            row.put("range_bgn", bill.bgn);
            row.put("range_end", bill.end);
            row.put("accept_bank_name", bill.acceptName);
            row.put("bill_amt", bill.amount);
            row.put("bill_due_date", bill.dueDate);
            row.put("apply_name", customers.get(bill.pendingFrom));
            row.put("apply_acct_no", bill.pendingFrom);
            row.put("apply_date", bill.pendingDate);
            row.put("apply_remark", "");
            rd.add(row);
        }
        answer.put("rd", rd);
        answer.put("next_tag", from + PAGE_SIZE < found.size() ? String.valueOf(from + PAGE_SIZE) : "");
        return answer;
    }

    private static boolean within(String day, String begin, String end) {
        return (begin == null || day.compareTo(begin) >= 0) && (end == null || day.compareTo(end) <= 0);
    }

    private Bill bill(String packNo) {
        Bill bill = packNo == null ? null : bills.get(packNo);
        if (bill == null) {
            throw new Refused("票据不存在：" + packNo);
        }
        return bill;
    }

    private static List<JSONObject> rows(JSONObject biz) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray rd = biz.getJSONArray("rd");
        if (rd == null || rd.isEmpty()) {
            throw new Refused("明细不能为空");
        }
        for (int i = 0; i < rd.size(); i++) {
            rows.add(rd.getJSONObject(i));
        }
        return rows;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private String nextSerial() {
        return "ICBC" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%08d", serial.getAndIncrement());
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static JSONObject error(int code, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("return_code", code);
        answer.put("return_msg", message);
        return answer;
    }

    /** The app's signature over "<path>?<other fields sorted, name=value joined by &>". */
    private static boolean verified(String path, Map<String, String> params, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        String algorithm;
        if ("CA".equals(params.get("sign_type"))) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(params.get("ca"))));
            if (!cert.getPublicKey().equals(key)) {
                return false;
            }
            algorithm = "SHA256withRSA";
        } else {
            algorithm = "RSA".equals(params.get("sign_type")) ? "SHA1withRSA" : "SHA256withRSA";
        }
        StringBuilder content = new StringBuilder(path).append('?');
        String sep = "";
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(param.getKey())) {
                content.append(sep).append(param.getKey()).append('=').append(param.getValue());
                sep = "&";
            }
        }
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(key);
        signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
        return params.get("sign") != null && signature.verify(Base64.getDecoder().decode(params.get("sign")));
    }

    private String sign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(gateway.getPrivate());
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
