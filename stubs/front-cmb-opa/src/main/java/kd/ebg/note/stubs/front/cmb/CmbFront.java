// Stand-in for the bank's front-end (CMB_OPA, 008_service): a loopback HTTP server taking the form posts the module
// sends (ALG, DATA, FUNCODE, INSPLAT, UID; DATA the URL-encoded Base64 of the encrypted JSON request), checking the
// client's signature (and the platform's under INSPLAT) and answering each transaction code, signed with its own key
// pair and encrypted with the client's key: SM2/SM3 and SM4/CBC when ALG=SM, else SHA256withRSA and AES/ECB.
package kd.ebg.note.stubs.front.cmb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * Keeps the notes it issued (billregister) and what was done to them. Issuing presents the note to the payee for
 * receipt (BC03); an endorsement (BC07) or a presentation for payment (BC13) likewise waits for the counterparty,
 * who answers it (combusreply) after finding it with replyabletrsqry; the applicant may withdraw a waiting business
 * (cancelabletrsqry, combuscancel). A note back with its drawer may be destroyed (oprablebilqry BC19,
 * billdestruction); a discount (BC08) is taken by the discounting bank at once. Every instruction is remembered by
 * its cnlRef, and biltrsdetailqry answers with its result and the note's status now (bilSts/trdSts).
 */
public class CmbFront implements AutoCloseable {

    /** A note's state: bilSts and trdSts. */
    public enum Phase {
        RECEIVE_PENDING("CS02", "TF0302"), ACCEPTED("CS02", "TF0101"), HELD("CS03", "TF0301"),
        WAITING("CS03", "TF0302"), PAID("CS06", "TF0501"), VOID("CS05", "TF0501");

        final String bilSts;
        final String trdSts;

        Phase(String bilSts, String trdSts) {
            this.bilSts = bilSts;
            this.trdSts = trdSts;
        }
    }

    /** A business waiting for the counterparty's answer. */
    record Pending(String busCod, String busSeq, String innNbr, String applicant, String counterparty,
                   String counterpartyName, Phase before, Phase after, boolean transfer) {
    }

    static final class Note {
        final Map<String, String> face = new TreeMap<>();
        String holder, holderName, busSeq;
        Phase phase;
        Pending pending;
        final List<String[]> endorsements = new ArrayList<>();
    }

    /** An instruction's outcome: the account that gave it, its note and, when refused, code and reason. */
    record Result(String account, String bilNbr, String rjcCod, String rjcRsn) {
    }

    /** A request received: its form fields and the decrypted JSON (request.head, request.body, signature). */
    public record Received(String funcode, Map<String, String> form, JSONObject message) {
        public JSONObject body() {
            return message.getJSONObject("request").getJSONObject("body");
        }
    }

    private record Client(boolean sm, String symmetricKey, byte[] publicKey) {
    }

    /** A refusal of the whole request: resultcode and resultmsg of the answer's head. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final String PLACEHOLDER = "__signature_sigdat__";
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

    private final HttpServer server;
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, Note> notes = new HashMap<>();
    private final Map<String, Result> results = new HashMap<>();
    private final AsymmetricCipherKeyPair sm2;
    private final KeyPair rsa;
    private volatile byte[] platformKey;
    private long serial;

    private CmbFront() throws Exception {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        sm2 = generator.generateKeyPair();
        KeyPairGenerator rsaGenerator = KeyPairGenerator.getInstance("RSA");
        rsaGenerator.initialize(2048);
        rsa = rsaGenerator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1 with key pairs of its own. */
    public static CmbFront start() throws Exception {
        return new CmbFront();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Its SM2 public key (uncompressed point 04||X||Y), which signs its answers under ALG=SM. */
    public byte[] sm2PublicKey() {
        return ((ECPublicKeyParameters) sm2.getPublic()).getQ().getEncoded(false);
    }

    /** Its RSA public key (X.509), which signs its answers otherwise. */
    public byte[] rsaPublicKey() {
        return rsa.getPublic().getEncoded();
    }

    /**
     * A client (UID): SM or AES, its symmetric key (16 characters for SM4; 16, 24 or 32 for AES) and the public key
     * of its signatures (SM2 point, or RSA X.509).
     */
    public void client(String uid, boolean sm, String symmetricKey, byte[] publicKey) {
        clients.put(uid, new Client(sm, symmetricKey, publicKey));
    }

    /** The platform's SM2 public key, for the second signature of requests carrying INSPLAT. */
    public void platform(byte[] sm2PublicKey) {
        platformKey = sm2PublicKey;
    }

    public List<Received> received() {
        return new ArrayList<>(received);
    }

    public List<Received> received(String funcode) {
        return received.stream().filter(r -> funcode.equals(r.funcode())).collect(Collectors.toList());
    }

    /** The account now holding the note, null for a note it does not know. */
    public synchronized String holder(String bilNbr) {
        Note note = notes.get(bilNbr);
        return note == null ? null : note.holder;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String uid = form.get("UID");
            Client client = clients.get(uid);
            if (client == null || client.sm() != "SM".equals(form.get("ALG"))) {
                throw new IllegalArgumentException("unknown client or algorithm: " + uid + " " + form.get("ALG"));
            }
            // the module writes a null value as nothing after the colon ("key":,)
            JSONObject message = JSONObject.parseObject(decrypt(client, uid, form.get("DATA")).replaceAll("\":(?=[,}\\]])", "\":null"));
            checkSignatures(client, uid, message, "KINGDEE".equals(form.get("INSPLAT")));
            JSONObject head = message.getJSONObject("request").getJSONObject("head");
            String funcode = head.getString("funcode");
            if (!funcode.equals(form.get("FUNCODE")) || !uid.equals(head.getString("userid"))) {
                throw new IllegalArgumentException("FUNCODE/UID differ from the request head");
            }
            received.add(new Received(funcode, form, message));
            JSONObject body = new JSONObject();
            String code = "SUC0000";
            String msg = "";
            try {
                synchronized (this) {
                    answer(funcode, message.getJSONObject("request").getJSONObject("body"), body);
                }
            } catch (Refusal refusal) {
                code = refusal.code;
                msg = refusal.getMessage();
            }
            JSONObject rspHead = new JSONObject();
            rspHead.put("funcode", funcode);
            rspHead.put("reqid", head.getString("reqid"));
            rspHead.put("userid", uid);
            rspHead.put("resultcode", code);
            rspHead.put("resultmsg", msg);
            answer = signAndEncrypt(client, uid, rspHead, body);
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void answer(String funcode, JSONObject in, JSONObject out) {
        switch (funcode) {
            case "billregister" -> register(in, out);
            case "bnkbilnegqry" -> out.put("comQryZ1", array(obj("orgName", first(in, "qryHdr").getString("oprAcc") + "/招商银行",
                    "feeRate", "AAA", "textNo", "XY" + next())));
            case "biltrsdetailqry" -> result(first(in, "cltTrsDetailEdcInpDto"), out);
            case "oprablebilqry" -> operable(first(in, "cltBillQueryInpDto"), out);
            case "cancelabletrsqry" -> cancelable(first(in, "cltTrsCnlQueryInpDto"), out);
            case "combuscancel" -> cancel(in, out);
            case "billdestruction" -> destroy(in, out);
            case "combusreply" -> reply(in, out);
            case "endorsement" -> endorse(in, out);
            case "discount" -> discount(in, out);
            case "presentation" -> present(in, out);
            case "replyabletrsqry" -> waiting(first(in, "replyCltBilInfoInpDto"), out);
            case "bilinfqry" -> info(first(in, "BillQueryEdcInpDto"), out);
            default -> throw new Refusal("ERR0404", "unknown funcode " + funcode);
        }
    }

    private void register(JSONObject in, JSONObject out) {
        JSONObject opr = first(in, "batchBusOprX1");
        JSONObject scene = first(first(in, "batchDetail").getJSONObject("sceneDataMap"), "BillRegisterApplyBillX1");
        Note note = new Note();
        String bilNbr = "5308584000013" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%09d", next());
        BigDecimal amount = scene.getBigDecimal("bilAmt");
        note.face.put("bilNbr", bilNbr);
        note.face.put("bilSbs", "000000000001");
        note.face.put("bilSbe", String.format("%012d", amount.movePointRight(2).longValue()));
        note.face.put("subAmt", amount.toPlainString());
        for (String[] map : new String[][]{{"bilTyp", "bilTyp"}, {"isuDat", "issDat"}, {"dueDat", "dueDat"}, {"bilRmk", "bilRmk"},
                {"bilTrf", "bilTrf"}, {"divFlg", "divFlg"}, {"drwAcc", "drwEac"}, {"drwAcn", "drwNam"}, {"acpBrd", "acpBrd"},
                {"acpAcc", "acpEac"}, {"acpAcn", "acpNam"}, {"pyeBrd", "pyeBrd"}, {"pyeAcc", "pyeEac"}, {"pyeAcn", "pyeNam"}}) {
            note.face.put(map[0], scene.getString(map[1]));
        }
        note.holder = scene.getString("drwEac");
        note.holderName = scene.getString("drwNam");
        note.busSeq = "B" + next();
        note.phase = Phase.RECEIVE_PENDING;
        note.pending = new Pending("BC03", note.busSeq, "I" + next(), note.holder, scene.getString("pyeEac"),
                scene.getString("pyeNam"), Phase.ACCEPTED, Phase.HELD, true);
        notes.put(bilNbr, note);
        done(opr.getString("cnlRef"), opr.getString("sndEac"), bilNbr, null, null, out);
    }

    private void result(JSONObject in, JSONObject out) {
        Result result = results.get(in.getString("cltRef"));
        if (result == null || !result.account().equals(in.getString("cltEac"))) {
            throw new Refusal("ERR0001", "查无此交易");
        }
        out.put("intSrchZ1", array(obj("oprStp", "FIN", "rstFlg", result.rjcCod() == null ? "S" : "F",
                "rjcCod", result.rjcCod(), "rjcRsn", result.rjcRsn())));
        Note note = notes.get(result.bilNbr());
        out.put("cltTrsDetailEdcOutDto", array(obj("billFrontInfoEdcDto", array(note == null ? obj("bilNbr", result.bilNbr()) : front(note)))));
    }

    private void operable(JSONObject in, JSONObject out) {
        Note note = find(in);
        String acc = in.getString("cltEac");
        String busCod = in.getString("busCod");
        boolean allowed = note != null && ("BC19".equals(busCod)
                ? note.phase == Phase.ACCEPTED && acc.equals(note.face.get("drwAcc")) && acc.equals(note.holder)
                : List.of("BC07", "BC08", "BC13").contains(busCod) && note.phase == Phase.HELD && acc.equals(note.holder));
        out.put("cltBillQueryOutDto", allowed ? array(obj("cltBilInfoDto", array(obj("innNbr", "I" + next(), "busCod", busCod,
                "busSeq", note.busSeq)))) : new JSONArray());
    }

    private void cancelable(JSONObject in, JSONObject out) {
        Note note = find(in);
        Pending p = note == null ? null : note.pending;
        boolean allowed = p != null && p.busCod().equals(in.getString("busCodList")) && p.applicant().equals(in.getString("cltEac"));
        out.put("cltBillQueryOutDto", allowed ? array(obj("cltTrsApplyInfoDto", array(obj("innNbr", p.innNbr(), "busCod", p.busCod(),
                "busSeq", p.busSeq())))) : new JSONArray());
    }

    private void cancel(JSONObject in, JSONObject out) {
        JSONObject opr = first(in, "batchBusOprX1");
        JSONObject x2 = first(first(in, "batchDetail"), "BusinessCancelApplyX2");
        Note note = notes.get(x2.getString("bilNbr"));
        Pending p = note == null ? null : note.pending;
        if (p == null || !p.busSeq().equals(x2.getString("orgBus")) || !p.applicant().equals(opr.getString("sndEac"))) {
            done(opr.getString("cnlRef"), opr.getString("sndEac"), x2.getString("bilNbr"), "RJ02", "无可撤销的业务", out);
            return;
        }
        note.phase = p.before();
        note.pending = null;
        done(opr.getString("cnlRef"), opr.getString("sndEac"), x2.getString("bilNbr"), null, null, out);
    }

    private void destroy(JSONObject in, JSONObject out) {
        JSONObject opr = first(in, "batchBusOprX1");
        JSONObject scene = first(first(in, "batchDetail"), "sceneDataMap");
        Note note = notes.get(scene.getString("bilNbr"));
        String acc = opr.getString("sndEac");
        if (note == null || note.phase != Phase.ACCEPTED || !acc.equals(note.holder) || !note.busSeq.equals(scene.getString("orgBus"))) {
            done(opr.getString("cnlRef"), acc, scene.getString("bilNbr"), "RJ04", "票据状态不允许撤票", out);
            return;
        }
        note.phase = Phase.VOID;
        note.busSeq = "B" + next();
        done(opr.getString("cnlRef"), acc, scene.getString("bilNbr"), null, null, out);
    }

    private void reply(JSONObject in, JSONObject out) {
        JSONObject opr = first(in, "batchBusOprX1");
        JSONObject dtl = first(first(in, "batchDetail"), "ComReplyDtlX1");
        JSONObject bch = first(in, "ComReplyBchX1");
        Note note = notes.get(dtl.getString("bilNbr"));
        Pending p = note == null ? null : note.pending;
        if (p == null || !p.busSeq().equals(dtl.getString("busSeq")) || !p.busCod().equals(dtl.getString("busCod"))
                || !p.counterparty().equals(bch.getString("cltEac"))) {
            done(opr.getString("cnlRef"), opr.getString("sndEac"), dtl.getString("bilNbr"), "RJ03", "无待签收的业务", out);
            return;
        }
        note.pending = null;
        if ("SU00".equals(bch.getString("ansCod"))) {
            note.phase = p.after();
            if (p.transfer()) {
                transfer(note, p.counterparty(), p.counterpartyName(), !"BC03".equals(p.busCod()));
            }
            note.busSeq = "B" + next();
        } else {
            note.phase = p.before();
        }
        done(opr.getString("cnlRef"), opr.getString("sndEac"), dtl.getString("bilNbr"), null, null, out);
    }

    private void endorse(JSONObject in, JSONObject out) {
        JSONObject opr = first(in, "batchBusOprX1");
        JSONObject dtl = first(first(in, "batchDetail"), "ComReplyDtlX1");
        JSONObject app = first(in, "EndorseApplyX1");
        apply(opr, dtl.getString("bilNbr"), app.getString("appEac"), "BC07", app.getString("opcEac"), app.getString("opcNam"), Phase.HELD, true, out);
    }

    private void present(JSONObject in, JSONObject out) {
        JSONObject opr = first(in, "batchBusOprX1");
        JSONObject x2 = first(first(in, "batchDetail"), "PresentationApplyX2");
        Note note = notes.get(x2.getString("bilNbr"));
        String acceptor = note == null ? null : note.face.get(note.face.get("acpAcc") != null ? "acpAcc" : "acpBrd");
        apply(opr, x2.getString("bilNbr"), first(in, "PresentationApplyX1").getString("appEac"), "BC13", acceptor,
                note == null ? null : note.face.get("acpAcn"), Phase.PAID, false, out);
    }

    /** A business the holder applies for, waiting for the counterparty. */
    private void apply(JSONObject opr, String bilNbr, String applicant, String busCod, String counterparty, String counterpartyName,
                       Phase after, boolean transfer, JSONObject out) {
        Note note = notes.get(bilNbr);
        if (note == null || note.phase != Phase.HELD || !applicant.equals(note.holder) || counterparty == null) {
            done(opr.getString("cnlRef"), opr.getString("sndEac"), bilNbr, "RJ05", "票据状态不允许该业务", out);
            return;
        }
        note.phase = Phase.WAITING;
        note.pending = new Pending(busCod, "B" + next(), "I" + next(), applicant, counterparty, counterpartyName, Phase.HELD, after, transfer);
        done(opr.getString("cnlRef"), opr.getString("sndEac"), bilNbr, null, null, out);
    }

    private void discount(JSONObject in, JSONObject out) {
        JSONObject opr = first(in, "busOprX1");
        JSONObject app = first(in, "DiscountApplyX1");
        String bilNbr = first(in, "DiscountApplyX2").getString("bilNbr");
        Note note = notes.get(bilNbr);
        if (note == null || note.phase != Phase.HELD || !app.getString("appEac").equals(note.holder)) {
            done(opr.getString("cnlRef"), opr.getString("sndEac"), bilNbr, "RJ05", "票据状态不允许该业务", out);
            return;
        }
        transfer(note, app.getString("opcBrd"), app.getString("opcNam"), true);
        note.busSeq = "B" + next();
        done(opr.getString("cnlRef"), opr.getString("sndEac"), bilNbr, null, null, out);
    }

    private void transfer(Note note, String to, String toName, boolean endorsement) {
        if (endorsement) {
            note.endorsements.add(new String[]{note.holder, note.holderName, to, toName, LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)});
        }
        note.holder = to;
        note.holderName = toName;
    }

    private void waiting(JSONObject in, JSONObject out) {
        String acc = in.getString("cltEac");
        String min = in.getString("dueDatMin");
        String max = in.getString("dueDatMax");
        List<Note> found = notes.values().stream()
                .filter(n -> n.pending != null && acc.equals(n.pending.counterparty()))
                .filter(n -> in.getString("bilTyp") == null || in.getString("bilTyp").equals(n.face.get("bilTyp")))
                .filter(n -> (min == null || n.face.get("dueDat").compareTo(min) >= 0) && (max == null || n.face.get("dueDat").compareTo(max) <= 0))
                .sorted((a, b) -> a.face.get("bilNbr").compareTo(b.face.get("bilNbr"))).collect(Collectors.toList());
        int size = in.getIntValue("pageSize");
        int from = Math.min(found.size(), (in.getIntValue("pageNum") - 1) * size);
        List<Note> page = found.subList(from, Math.min(found.size(), from + size));
        JSONArray fronts = new JSONArray();
        JSONArray replies = new JSONArray();
        for (Note note : page) {
            fronts.add(front(note));
            replies.add(obj("busSeq", note.pending.busSeq(), "innNbr", note.pending.innNbr(), "prdIst", "PI" + note.pending.busCod(),
                    "busCod", note.pending.busCod()));
        }
        out.put("replyCltBilInfoOutDto", page.isEmpty() ? new JSONArray() : array(obj("billFrontInfoEdcDto", fronts, "cltTrsReplyInfoDto", replies)));
        out.put("srchPageZ1", array(obj("srchPageZ1", obj("pages", (found.size() + size - 1) / size, "total", found.size()))));
    }

    private void info(JSONObject in, JSONObject out) {
        Note note = find(in);
        if (note == null) {
            out.put("BillQueryEdcOutDto", new JSONArray());
            return;
        }
        JSONArray behind = new JSONArray();
        for (String[] e : note.endorsements) {
            behind.add(obj("sndAcc", e[0], "sndAcn", e[1], "rcvAcc", e[2], "rcvAcn", e[3], "edrDat", e[4]));
        }
        out.put("BillQueryEdcOutDto", array(obj("billFrontInfoEdcDto", array(front(note)), "billBehindInfoEdcDto", behind.isEmpty() ? null : behind)));
    }

    private Note find(JSONObject in) {
        Note note = notes.get(in.getString("bilNbr"));
        boolean range = note != null && (in.getString("bilSbs") == null || in.getString("bilSbs").equals(note.face.get("bilSbs")))
                && (in.getString("bilSbe") == null || in.getString("bilSbe").equals(note.face.get("bilSbe")));
        return range ? note : null;
    }

    private JSONObject front(Note note) {
        JSONObject front = new JSONObject();
        note.face.forEach((k, v) -> {
            if (v != null) {
                front.put(k, "subAmt".equals(k) ? new BigDecimal(v) : v);
            }
        });
        front.put("bilSts", note.phase.bilSts);
        front.put("trdSts", note.phase.trdSts);
        return front;
    }

    /** Remembers the instruction's outcome and gives the submit answer. */
    private void done(String cnlRef, String account, String bilNbr, String rjcCod, String rjcRsn, JSONObject out) {
        results.put(cnlRef, new Result(account, bilNbr, rjcCod, rjcRsn));
        out.put("batchBusOprZ1", array(obj("bchKey", "K" + next(), "bchSts", rjcCod == null ? "FIN" : "REJ",
                "rjcCod", rjcCod == null ? "" : rjcCod, "rjcRsn", rjcRsn == null ? "" : rjcRsn)));
    }

    private synchronized long next() {
        return ++serial;
    }

    // ---- signatures and encryption ----

    private static byte[] id(String uid) {
        return (uid + "0000000000000000").substring(0, 16).getBytes(StandardCharsets.UTF_8);
    }

    private String decrypt(Client client, String uid, String data) throws Exception {
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        byte[] key = client.symmetricKey().getBytes(StandardCharsets.UTF_8);
        return new String(client.sm() ? sm4(false, key, id(uid), bytes) : aes(Cipher.DECRYPT_MODE, key, bytes), StandardCharsets.UTF_8);
    }

    private void checkSignatures(Client client, String uid, JSONObject message, boolean platform) throws Exception {
        JSONObject signature = message.getJSONObject("signature");
        String sigdat = signature.getString("sigdat");
        String paltsigdat = (String) signature.remove("paltsigdat");
        signature.put("sigdat", PLACEHOLDER);
        byte[] orig = ordered(message).getBytes(StandardCharsets.UTF_8);
        boolean user = client.sm() ? sm2Verify(client.publicKey(), id(uid), orig, sigdat)
                : rsaVerify(client.publicKey(), orig, sigdat);
        if (!user) {
            throw new SecurityException("the client's signature does not verify");
        }
        if (platform && (paltsigdat == null || platformKey == null
                || !sm2Verify(platformKey, id(uid), sigdat.getBytes(StandardCharsets.UTF_8), paltsigdat))) {
            throw new SecurityException("the platform's signature does not verify");
        }
        signature.put("sigdat", sigdat);
        if (paltsigdat != null) {
            signature.put("paltsigdat", paltsigdat);
        }
    }

    private String signAndEncrypt(Client client, String uid, JSONObject head, JSONObject body) throws Exception {
        JSONObject message = obj("response", obj("head", head, "body", body),
                "signature", obj("sigdat", PLACEHOLDER, "sigtim", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))));
        byte[] orig = ordered(message).getBytes(StandardCharsets.UTF_8);
        String sigdat;
        if (client.sm()) {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
            signer.init(true, new ParametersWithID(new ParametersWithRandom(sm2.getPrivate(), new SecureRandom()), id(uid)));
            signer.update(orig, 0, orig.length);
            sigdat = Base64.getEncoder().encodeToString(signer.generateSignature());
        } else {
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(rsa.getPrivate());
            signature.update(orig);
            sigdat = Base64.getEncoder().encodeToString(signature.sign());
        }
        message.getJSONObject("signature").put("sigdat", sigdat);
        byte[] plain = ordered(message).getBytes(StandardCharsets.UTF_8);
        byte[] key = client.symmetricKey().getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(client.sm() ? sm4(true, key, id(uid), plain) : aes(Cipher.ENCRYPT_MODE, key, plain));
    }

    private static boolean sm2Verify(byte[] publicKey, byte[] id, byte[] msg, String sigdat) {
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
        signer.init(false, new ParametersWithID(new ECPublicKeyParameters(SM2.getCurve().decodePoint(publicKey), DOMAIN), id));
        signer.update(msg, 0, msg.length);
        return signer.verifySignature(Base64.getMimeDecoder().decode(sigdat));
    }

    private static boolean rsaVerify(byte[] publicKey, byte[] msg, String sigdat) throws Exception {
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
        signature.update(msg);
        return signature.verify(Base64.getMimeDecoder().decode(sigdat));
    }

    private static byte[] sm4(boolean encrypt, byte[] key, byte[] iv, byte[] input) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int len = cipher.processBytes(input, 0, input.length, out, 0);
        len += cipher.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }

    private static byte[] aes(int mode, byte[] key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(input);
    }

    /** The JSON text both sides sign: keys sorted at every level, array order kept, only double quotes escaped. */
    static String ordered(JSONObject json) {
        StringBuilder text = new StringBuilder("{");
        Iterator<String> keys = new TreeSet<>(json.keySet()).iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            text.append('"').append(key).append("\":").append(value(json.get(key)));
            if (keys.hasNext()) {
                text.append(',');
            }
        }
        return text.append('}').toString();
    }

    private static String value(Object val) {
        if (val instanceof JSONObject object) {
            return ordered(object);
        }
        if (val instanceof JSONArray array) {
            return array.stream().map(o -> o instanceof JSONObject object ? ordered(object) : o.toString().replaceAll("\"", "\\\\\""))
                    .collect(Collectors.joining(",", "[", "]"));
        }
        if (val instanceof String) {
            return "\"" + val.toString().replaceAll("\"", "\\\\\"") + "\"";
        }
        return val == null ? "" : val.toString().replaceAll("\"", "\\\\\"");
    }

    private static JSONObject first(JSONObject json, String key) {
        return json.getJSONArray(key).getJSONObject(0);
    }

    private static JSONArray array(Object... items) {
        return new JSONArray(new ArrayList<>(Arrays.asList(items)));
    }

    /** Pairs of key and value; a null value is left out. */
    private static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return json;
    }
}
