// Stand-in for the bank's front-end of CCB_CCIP (004_service): a loopback TCP server taking one GBK
// <Transaction> request per connection (read up to its end tag, or until the client goes idle) and answering the detail queries
// with a bare <Transaction>, every other code wrapped as the front machine does (<header><returnCode>,
// <body><bankMsg> = Base64 of the bank's <Transaction>); plus the HTTP file proxy that takes the
// uploaded note files (<frontProxyRequst>). It answers from what it is sent and remembers the notes,
// transactions and files, so later queries return them with their state.
package kd.ebg.note.stubs.front.ccb;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class CcbCcipFront implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");
    /** Codes answered with a bare <Transaction> (the detail queries); all others are wrapped. */
    private static final Set<String> BARE = Set.of("P1CPEQ521", "P1CPEQ503", "P1CPEQ502", "P1ECDS256", "P1ECDS278");
    /** Reply type a pending business waits for (Bl_Ansr_TpCd of the sign), by business. */
    private static final Map<String, String> REPLY = Map.of("accept", "0001", "receive", "0002", "endorse", "0003",
            "payment", "0014", "classicReceive", "0003", "classicAccept", "0002");
    /** The classic pending-list type (BkType2 of P1ECDS256) a pending business shows under. */
    private static final Map<String, String> CLASSIC_TYPE = Map.of("receive", "0003", "classicReceive", "0003", "endorse", "0004");
    /** Note state after a business is signed, by business. */
    private static final Map<String, String> SIGNED = Map.of("accept", "CS02", "receive", "CS03", "endorse", "CS03",
            "payment", "CS09", "classicReceive", "030006", "classicAccept", "020006");

    private final ServerSocket server;
    private final HttpServer proxy;
    private final List<Element> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> files = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final List<Txn> txns = new ArrayList<>();
    private final AtomicLong serial = new AtomicLong(1);
    private final String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

    /** A note as the bank holds it. */
    private static final class Note {
        String no, paperNo, contractNo, draftType, amount, issue, due, status, transfer = "EM00";
        String drawerAcc, drawerName, drawerCnaps, drawerBank, acceptorAcc, acceptorName, acceptorCnaps, acceptorBank;
        String holderAcc, holderName, holderCnaps, holderBank;
        final List<String[]> sides = new ArrayList<>();
    }

    /** One business on one note: who asked, who must answer, its state (TRN_ST_CD). */
    private static final class Txn {
        String serial, batch, billNo, kind, state, comment, amount;
        String fromAcc, fromName, fromCnaps, toAcc, toName, toCnaps, toBank;
    }

    private CcbCcipFront() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] answer;
            try (InputStream in = exchange.getRequestBody()) {
                answer = upload(new String(in.readAllBytes(), GBK)).getBytes(GBK);
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public static CcbCcipFront start() throws IOException {
        CcbCcipFront front = new CcbCcipFront();
        front.proxy.start();
        Thread acceptor = new Thread(front::acceptLoop, "ccb-ccip-front");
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

    /** Every <Transaction> request received, in order. */
    public List<Element> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received with this transaction code (SYS_TX_CODE). */
    public List<Element> received(String txCode) {
        List<Element> result = new ArrayList<>();
        for (Element t : received()) {
            if (txCode.equals(t.getChild("Transaction_Header").getChildText("SYS_TX_CODE"))) {
                result.add(t);
            }
        }
        return result;
    }

    /** The uploaded files: name to content. */
    public Map<String, String> files() {
        synchronized (files) {
            return new LinkedHashMap<>(files);
        }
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
                Thread worker = new Thread(() -> serve(socket), "ccb-ccip-front-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            String request = readMessage(s);
            String answer;
            Element root = null;
            try {
                root = new SAXBuilder().build(new StringReader(request)).getRootElement();
            } catch (Exception e) {
                // not a message: the front machine refuses it
            }
            if (root == null || root.getChild("Transaction_Header") == null) {
                answer = wrap("9999", "报文为空或格式错误", null);
            } else {
                received.add(root.clone());
                String code = root.getChild("Transaction_Header").getChildText("SYS_TX_CODE");
                Element bank;
                synchronized (notes) {
                    bank = handle(code, root.getChild("Transaction_Body").getChild("request"));
                }
                answer = BARE.contains(code) ? xml(bank) : wrap("0000", "成功", xml(bank));
            }
            s.getOutputStream().write(answer.getBytes(GBK));
            s.getOutputStream().flush();
        } catch (Exception e) {
            // connection dropped: nothing to answer
        }
    }

    /**
     * The client keeps its side open while it waits, so a message ends with its root's end tag, the
     * end of the stream, or two idle seconds (then what came so far, maybe nothing, is the message).
     */
    private static String readMessage(Socket socket) throws IOException {
        socket.setSoTimeout(2000);
        InputStream in = socket.getInputStream();
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try {
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
                if (buffer.toString(GBK).trim().endsWith("</Transaction>")) {
                    break;
                }
            }
        } catch (java.net.SocketTimeoutException idle) {
            // idle: take what came
        }
        return buffer.toString(GBK);
    }

    private Element handle(String code, Element rq) {
        Element response = new Element("response");
        switch (code) {
            case "P1CPEN020":
                return register(rq, response, false);
            case "P1CPEN021":
            case "P1ECDS221": {
                String type = text(rq, "Btch_Txn_Tp");
                if (type.isEmpty()) {
                    return "P1ECDS221".equals(code) ? register(rq, response, true) : fail("Btch_Txn_Tp 为空");
                }
                return batch(type, rq, response);
            }
            case "P1ECDS224":
                return classicBatch(rq, response);
            case "P1CPEN023":
                return sign(rq, response);
            case "P1CPEN016":
            case "P1CPEN011": {
                Element grp = rq.getChild("G_GROUP");
                Txn t = "P1CPEN016".equals(code) ? undo(text(grp, "Bill_No"), null, text(grp, "Aply_Psn_AccNo"), "revoke")
                        : payment(grp);
                response.addContent(new Element("G_GROUP").addContent(el("TxnSrlNo", t.serial)));
                return ok(response, 1);
            }
            case "P1CPEN015": {
                Txn t = undo(text(rq, "Bill_No"), text(rq, "Ori_Pltfrm_TrcNo"), text(rq, "Aply_Psn_AccNo"), "cancel");
                response.addContent(el("TxnSrlNo", t.serial));
                return ok(response, 1);
            }
            case "P1CPEQ504":
            case "P1CPEQ506":
            case "P1CPEQ510":
            case "P1CPEQ518":
                return rows(byBatch(text(rq, "Btch_No")), "Rslt_GRP", response);
            case "P1CPEQ512":
            case "P1CPEQ514":
            case "P1CPEQ522":
                return rows(byBatch(text(rq, "Btch_No")), "BkPjxx_GRP", response);
            case "P1CPEQ508":
            case "P1CPEQ520":
            case "P1CPEQ528": {
                List<Txn> list = new ArrayList<>();
                for (Txn t : txns) {
                    if (t.billNo.equals(text(rq, "Bill_No"))) {
                        list.add(t);
                    }
                }
                return rows(list, "BkPjxx_GRP", response);
            }
            case "P1CPEQ521":
            case "P1ECDS256":
                return pending(code, rq, response);
            case "P1CPEQ503":
                return history(notes.get(text(rq, "Bill_No")), response);
            case "P1CPEQ502":
                return face(notes.get(text(rq, "Bill_No")), response);
            case "P1ECDS254":
                return classicRegistered(rq, response);
            case "P1ECDS277": {
                for (Txn t : byBatch(text(rq, "BkListNo1"))) {
                    Note n = notes.get(t.billNo);
                    response.addContent(new Element("Bkplmxcx_GRP").addContent(el("BkListNo1", t.billNo))
                            .addContent(el("BkFlag2", t.state)).addContent(el("BkFlag1", n == null ? "" : n.status))
                            .addContent(el("BkSumry", t.comment)));
                }
                return ok(response, 1);
            }
            case "P1ECDS278": {
                Note n = notes.get(text(rq.getChild("Bkqqplhpcx_GRP"), "BkListNo"));
                if (n != null && !n.sides.isEmpty()) {
                    List<String> entries = new ArrayList<>();
                    for (String[] side : n.sides) {
                        entries.add(String.join("|", "00", side[0], side[2], n.transfer, side[4]));
                    }
                    response.addContent(new Element("Bkplhpcx1_GRP").addContent(el("BkDetail7", String.join("|@|$", entries))));
                }
                return ok(response, 1);
            }
            default:
                return fail("不支持的交易码：" + code);
        }
    }

    /** Issue (new P1CPEN020/021 0001, classic P1ECDS221): one note per line of the file the message names. */
    private Element register(Element rq, Element response, boolean classic) {
        List<String[]> lines = file(rq);
        if (lines == null) {
            return fail("文件不存在或摘要不符");
        }
        String batch = next("PC");
        String draftType = classic ? text(rq, "BkType2") : text(rq, "ExgBill_Plc_Bl_CtCd");
        for (String[] f : lines) {
            Note n = new Note();
            n.draftType = draftType;
            n.no = String.format("5%08d%s%013d", 10500000, today, serial.getAndIncrement());
            if ("AC02".equals(draftType)) {
                // electronic issue record: amount, dates, drawer, acceptor, payee (classic lines have no number column)
                int[] ix = classic ? new int[]{1, 2, 3, 5, 14, 18} : new int[]{2, 3, 4, 7, 13, 17};
                n.amount = f[ix[0]];
                n.issue = f[ix[1]];
                n.due = f[ix[2]];
                n.drawerName = f[ix[3]];
                n.drawerAcc = f[ix[3] + 1];
                n.drawerCnaps = f[ix[3] + 2];
                n.drawerBank = f[ix[3] + 3];
                n.acceptorName = f[ix[4]];
                n.acceptorAcc = f[ix[4] + 1];
                n.acceptorCnaps = f[ix[4] + 2];
                n.acceptorBank = f[ix[4] + 3];
                n.holderName = f[ix[5]];
                n.holderAcc = f[ix[5] + 1];
                n.holderCnaps = f[ix[5] + 2];
                n.holderBank = f[ix[5] + 3];
            } else {
                // paper note changed into an electronic one: its paper number and contract
                n.paperNo = f[classic ? 0 : 1];
                n.contractNo = classic ? f[1] : text(rq, "Bl_Acpt_Agrm_ID_Inf");
                n.issue = f[classic ? 4 : 2];
                n.due = f[classic ? 5 : 3];
            }
            n.status = classic ? "020006" : "CS01";
            notes.put(n.no, n);
            Txn t = txn(batch, n.no, classic ? "classicRegister" : "register", "14", "出票登记成功");
            t.amount = n.amount;
            t.toAcc = n.holderAcc;
        }
        response.addContent(el(classic ? "BkListNo1" : "Btch_No", batch));
        return ok(response, 1);
    }

    /** The new-generation batches of P1CPEN021 / P1ECDS221: register, accept, receive, endorse, discount, pledge. */
    private Element batch(String type, Element rq, Element response) {
        if ("0001".equals(type)) {
            return register(rq, response, false);
        }
        List<String[]> lines = file(rq);
        if (lines == null) {
            return fail("文件不存在或摘要不符");
        }
        String batch = next("PC");
        for (String[] f : lines) {
            // the receipt file has no number column
            String billNo = "0006".equals(type) ? f[0] : f[1];
            Note n = notes.get(billNo);
            Txn t;
            if (n == null) {
                t = txn(batch, billNo, "unknown", "22", "票据不存在");
            } else if ("0007".equals(type)) {
                t = pendingTxn(batch, n, "accept", drawer(n), acceptor(n));
            } else if ("0006".equals(type)) {
                t = pendingTxn(batch, n, "receive", drawer(n), holder(n));
            } else if ("0002".equals(type)) {
                if (!f[7].equals(n.holderAcc) || !"CS03".equals(n.status)) {
                    t = txn(batch, n.no, "endorse", "22", "背书人不是持票人");
                } else {
                    t = pendingTxn(batch, n, "endorse", new String[]{f[7], f[6], f[8]}, new String[]{f[11], f[10], f[12], ""});
                }
            } else if ("0003".equals(type) && !f[22].equals(n.holderAcc) || "0013".equals(type) && !f[7].equals(n.holderAcc)) {
                t = txn(batch, n.no, "0003".equals(type) ? "discount" : "pledge", "22", "申请人不是持票人");
            } else if ("0003".equals(type)) {
                t = txn(batch, n.no, "discount", "14", "贴现成功");
                n.status = "CS05";
                n.holderAcc = f[26];
                n.holderName = f[25];
            } else if ("0013".equals(type)) {
                t = txn(batch, n.no, "pledge", "14", "质押成功");
                n.status = "CS07";
            } else {
                t = txn(batch, n.no, "unknown", "22", "不支持的批量交易类型：" + type);
            }
            t.amount = n == null ? "" : n.amount;
        }
        response.addContent(el("Btch_No", batch));
        return ok(response, 1);
    }

    /** Classic P1ECDS224: BkType 0002 prompt for acceptance, 0001 prompt for receipt. */
    private Element classicBatch(Element rq, Element response) {
        List<String[]> lines = file(rq);
        if (lines == null) {
            return fail("文件不存在或摘要不符");
        }
        String batch = next("PC");
        boolean accept = "0002".equals(text(rq, "BkType"));
        for (String[] f : lines) {
            Note n = notes.get(f[0]);
            if (n == null) {
                txn(batch, f[0], "unknown", "22", "票据不存在");
            } else if (accept) {
                pendingTxn(batch, n, "classicAccept", drawer(n), acceptor(n));
                n.status = "020001";
            } else {
                pendingTxn(batch, n, "classicReceive", drawer(n), holder(n));
                n.status = "030001";
            }
        }
        response.addContent(el("BkListNo1", batch));
        return ok(response, 1);
    }

    /** P1CPEN023: each line answers the pending business named by its original platform serial. */
    private Element sign(Element rq, Element response) {
        List<String[]> lines = file(rq);
        if (lines == null) {
            return fail("文件不存在或摘要不符");
        }
        String batch = next("PC");
        String replyType = text(rq, "Bl_Ansr_TpCd");
        for (String[] f : lines) {
            Txn pending = null;
            for (Txn t : txns) {
                if (t.serial.equals(f[10]) && "04".equals(t.state) && f[4].equals(t.toAcc) && replyType.equals(REPLY.get(t.kind))) {
                    pending = t;
                }
            }
            if (pending == null) {
                txn(batch, f[1], "sign", "22", "无待签收业务");
                continue;
            }
            Note n = notes.get(pending.billNo);
            if ("SU01".equals(f[7])) {
                pending.state = "15";
                pending.comment = "签收方驳回";
            } else {
                pending.state = "14";
                pending.comment = "签收成功";
                n.status = SIGNED.get(pending.kind);
                if ("endorse".equals(pending.kind)) {
                    n.sides.add(new String[]{pending.fromName, pending.fromAcc, f[5], f[4], today});
                }
                if ("endorse".equals(pending.kind) || "receive".equals(pending.kind)) {
                    n.holderAcc = f[4];
                    n.holderName = f[5];
                    n.holderCnaps = f[6];
                }
            }
            txn(batch, n.no, "sign", "14", "应答成功");
        }
        response.addContent(el("Btch_No", batch));
        return ok(response, 1);
    }

    /** P1CPEN011: presentment for payment, waiting for the acceptor's answer. */
    private Txn payment(Element grp) {
        Note n = notes.get(text(grp, "Bill_No"));
        if (n == null) {
            return txn(next("PC"), text(grp, "Bill_No"), "payment", "22", "票据不存在");
        }
        Txn t = pendingTxn(next("PC"), n, "payment", holder(n), acceptor(n));
        t.amount = text(grp, "Bl_Aply_Amt");
        return t;
    }

    /** P1CPEN016 revoke / P1CPEN015 cancel: withdraws the applicant's pending business on the note (the one named, if named). */
    private Txn undo(String billNo, String origin, String applicant, String kind) {
        Txn target = null;
        for (Txn t : txns) {
            if (t.billNo.equals(billNo) && "04".equals(t.state) && (origin == null || t.serial.equals(origin))
                    && (t.fromAcc == null || t.fromAcc.equals(applicant))) {
                target = t;
            }
        }
        if (target == null) {
            return txn(next("PC"), billNo, kind, "22", "无可撤销的业务");
        }
        target.state = "21";
        target.comment = "已撤销";
        return txn(next("PC"), billNo, kind, "14", "撤销成功");
    }

    /** P1CPEQ521 / P1ECDS256: the businesses waiting for this account's answer, of one reply type, the page the header asks. */
    private Element pending(String code, Element rq, Element response) {
        boolean classic = "P1ECDS256".equals(code);
        Element header = rq.getParentElement().getParentElement().getChild("Transaction_Header");
        int size = Integer.parseInt(text(header, "REC_IN_PAGE"));
        int page = Integer.parseInt(text(header, "PAGE_JUMP"));
        Element acctGrp = rq.getChild("BkAcctQuery_GRP");
        String acc = text(acctGrp, classic ? "BkEcdQueryAcct" : "Rltv_AccNo");
        String type = text(rq, classic ? "BkType2" : "Bl_Ansr_TpCd");
        List<Txn> list = new ArrayList<>();
        for (Txn t : txns) {
            boolean listed = classic ? type.equals(CLASSIC_TYPE.get(t.kind)) : type.equals(REPLY.get(t.kind)) && !t.kind.startsWith("classic");
            if ("04".equals(t.state) && acc.equals(t.toAcc) && listed) {
                list.add(t);
            }
        }
        for (Txn t : list.subList(Math.min((page - 1) * size, list.size()), Math.min(page * size, list.size()))) {
            Note n = notes.get(t.billNo);
            Element g = new Element("BkDqs_GRP");
            if (classic) {
                g.addContent(el("BkListNo1", n.no)).addContent(el("Bk60Name6", t.fromName)).addContent(el("BkAcctNo6", t.fromAcc))
                        .addContent(el("BkBrchNo6", t.fromCnaps)).addContent(el("BkOldSeq", t.serial)).addContent(el("BkOldPlatDate", today))
                        .addContent(el("Bk60Name2", t.toName)).addContent(el("BkAcctNo2", t.toAcc)).addContent(el("BkBrchNo2", t.toCnaps))
                        .addContent(el("Bk60Name1", n.drawerName)).addContent(el("BkAcctNo1", n.drawerAcc)).addContent(el("BkBrchNo1", n.drawerCnaps))
                        .addContent(el("Bk60Name3", n.acceptorName)).addContent(el("BkBrchNo3", n.acceptorCnaps)).addContent(el("BkAmt1", n.amount))
                        .addContent(el("Bk8Date1", n.issue)).addContent(el("Bk8Date2", n.due)).addContent(el("BkType3", n.transfer))
                        .addContent(el("BkFlag1", n.status));
            } else {
                g.addContent(el("Bill_No", n.no)).addContent(el("Bl_Aply_Psn_AccNm", t.fromName)).addContent(el("Aply_Psn_AccNo", t.fromAcc))
                        .addContent(el("Aply_Psn_DepBnk_BrNo", t.fromCnaps)).addContent(el("TxnSrlNo", t.serial)).addContent(el("Pltfrm_Dt", today))
                        .addContent(el("BlSignToAcptPsn_AccNm", t.toName)).addContent(el("SignToAcpt_Psn_AccNo", t.toAcc))
                        .addContent(el("SignToAcptPsnDBnkBrNo", t.toCnaps)).addContent(el("BlSignToAcptPsnDpBkNm", t.toBank))
                        .addContent(el("Bl_Rmtr_AccNm", n.drawerName)).addContent(el("Rmtr_AcNoInf", n.drawerAcc)).addContent(el("Rmtr_DepBnk_BrNo", n.drawerCnaps))
                        .addContent(el("Bl_Acptr_AccNm", n.acceptorName)).addContent(el("Acptr_DepBnk_BrNo", n.acceptorCnaps))
                        .addContent(el("Acptr_AcNoInf", n.acceptorAcc)).addContent(el("Acptr_DpBkNm", n.acceptorBank)).addContent(el("TxnAmt", t.amount))
                        .addContent(el("IssuOfPpr_Dt", n.issue)).addContent(el("EBillFrbdTrsferMarkCd", n.transfer)).addContent(el("Bill_ExDat", n.due))
                        .addContent(el("SbBll_Rng_Strt_SN", "0")).addContent(el("SbBll_Rng_End_SN", "0")).addContent(el("EBill_Bl_StCd", n.status))
                        .addContent(el("BlGrdBagCrcl_Prmt_Ind", "0"));
            }
            response.addContent(g);
        }
        return ok(response, (list.size() + size - 1) / size);
    }

    /** P1CPEQ503: the note's history; its endorsements are ET05 entries. */
    private Element history(Note n, Element response) {
        if (n != null) {
            response.addContent(new Element("BkPjxx_GRP").addContent(el("EBill_Hist_Bhvr_TpCd", "ET01"))
                    .addContent(el("Bl_Aply_Psn_AccNm", n.drawerName)));
            for (String[] side : n.sides) {
                response.addContent(new Element("BkPjxx_GRP").addContent(el("EBill_Hist_Bhvr_TpCd", "ET05"))
                        .addContent(el("Bl_Ansr_Dt", side[4])).addContent(el("EBillFrbdTrsferMarkCd", n.transfer))
                        .addContent(el("Bl_Aply_Psn_AccNm", side[0])).addContent(el("Aply_Psn_AccNo", side[1]))
                        .addContent(el("BlSignToAcptPsn_AccNm", side[2])).addContent(el("SignToAcpt_Psn_AccNo", side[3]))
                        .addContent(el("Bl_Ansr_IDCd", "SU00")));
            }
        }
        return ok(response, 1);
    }

    /** P1CPEQ502: the face of the note. */
    private Element face(Note n, Element response) {
        if (n == null) {
            return fail("票据不存在");
        }
        response.addContent(el("ExgBill_Plc_Bl_CtCd", n.draftType)).addContent(el("ExgBill_Plc_Bl_Amt", n.amount))
                .addContent(el("IssuOfPpr_Dt", n.issue)).addContent(el("Bill_ExDat", n.due)).addContent(el("EBill_Bl_StCd", n.status))
                .addContent(el("EBillFrbdTrsferMarkCd", n.transfer)).addContent(el("Bl_Rmtr_Unn_Id_No", n.drawerAcc))
                .addContent(el("Bl_Rmtr_AccNm", n.drawerName)).addContent(el("Rmtr_DepBnk_BrNo", n.drawerCnaps))
                .addContent(el("Bl_Acptr_AccNm", n.acceptorName)).addContent(el("Acptr_DepBnk_BrNo", n.acceptorCnaps))
                .addContent(el("RcvPymtPs_AccNo", n.holderAcc)).addContent(el("Bl_RcvPymtPs_AccNm", n.holderName));
        return ok(response, 1);
    }

    /** P1ECDS254: the classic issues of a drawer account (and contract, when given). */
    private Element classicRegistered(Element rq, Element response) {
        String contract = text(rq, "BkListNo2");
        for (Txn t : txns) {
            Note n = notes.get(t.billNo);
            if ("classicRegister".equals(t.kind) && (contract.isEmpty() || contract.equals(n.contractNo))) {
                response.addContent(new Element("Bkplmxcx_GRP").addContent(el("BkListNo1", n.no)).addContent(el("BkListNo5", n.paperNo))
                        .addContent(el("BkFlag2", "00")).addContent(el("BkFlag1", n.status)).addContent(el("BkDetail3", t.comment)));
            }
        }
        return ok(response, 1);
    }

    private Element rows(List<Txn> list, String group, Element response) {
        for (Txn t : list) {
            Note n = notes.get(t.billNo);
            response.addContent(new Element(group).addContent(el("Bill_No", t.billNo))
                    .addContent(el("Bl_Acpt_Agrm_Bl_No", n == null ? "" : n.paperNo)).addContent(el("SbBll_Rng_Strt_SN", "0"))
                    .addContent(el("SbBll_Rng_End_SN", "0")).addContent(el("TRN_ST_CD", t.state)).addContent(el("Txn_Rslt", t.state))
                    .addContent(el("Txn_RsltCmnt", t.comment)).addContent(el("EBill_Bl_StCd", n == null ? "" : n.status))
                    .addContent(el("EBill_Bl_Crcl_IndCd", t.comment)).addContent(el("Pltfrm_Dt", today)).addContent(el("TxnSrlNo", t.serial))
                    .addContent(el("RcvPymtPs_AccNo", t.toAcc)).addContent(el("ExgBill_Plc_Bl_Amt", t.amount == null ? "0" : t.amount)));
        }
        return ok(response, 1);
    }

    private List<Txn> byBatch(String batch) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : txns) {
            if (t.batch.equals(batch)) {
                list.add(t);
            }
        }
        return list;
    }

    /** A business waiting for the answer of "to" (account, name, bank number, bank name), asked by "from". */
    private Txn pendingTxn(String batch, Note n, String kind, String[] from, String[] to) {
        Txn t = txn(batch, n.no, kind, "04", "待签收");
        t.fromAcc = from[0];
        t.fromName = from[1];
        t.fromCnaps = from[2];
        t.toAcc = to[0];
        t.toName = to[1];
        t.toCnaps = to[2];
        t.toBank = to[3];
        t.amount = n.amount;
        return t;
    }

    private static String[] drawer(Note n) {
        return new String[]{n.drawerAcc, n.drawerName, n.drawerCnaps, n.drawerBank};
    }

    private static String[] acceptor(Note n) {
        return new String[]{n.acceptorAcc, n.acceptorName, n.acceptorCnaps, n.acceptorBank};
    }

    private static String[] holder(Note n) {
        return new String[]{n.holderAcc, n.holderName, n.holderCnaps, n.holderBank};
    }

    private Txn txn(String batch, String billNo, String kind, String state, String comment) {
        Txn t = new Txn();
        t.serial = next("TS");
        t.batch = batch;
        t.billNo = billNo == null ? "" : billNo;
        t.kind = kind;
        t.state = state;
        t.comment = comment;
        txns.add(t);
        return t;
    }

    /** The lines (split on "|", header skipped) of the uploaded file the message names by its MD5; null if none. */
    private List<String[]> file(Element rq) {
        String md5 = text(rq, "MD5_Val").isEmpty() ? text(rq, "BkDetail1") : text(rq, "MD5_Val");
        String content = null;
        synchronized (files) {
            for (String c : files.values()) {
                if (md5(c).equals(md5)) {
                    content = c;
                }
            }
        }
        if (content == null) {
            return null;
        }
        List<String[]> lines = new ArrayList<>();
        for (String line : content.split("\r\n")) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                lines.add(line.split("\\|", -1));
            }
        }
        return lines;
    }

    /** The file proxy: stores the file and answers "SUCCESS|code|message|file" in Base64. */
    private String upload(String request) {
        try {
            Element root = new SAXBuilder().build(new StringReader(request)).getRootElement();
            Element body = root.getChild("body");
            String name = body.getChildText("fileName");
            String content = body.getChildText("bankFile");
            if (name == null || name.isEmpty() || content == null || content.isEmpty()) {
                return wrap("0000", "成功", "FAIL|E001|文件名或文件内容为空|");
            }
            files.put(name, content);
            return wrap("0000", "成功", "SUCCESS|0000|上传成功|" + name);
        } catch (Exception e) {
            return wrap("9999", "请求格式错误", null);
        }
    }

    private String next(String prefix) {
        return prefix + today + String.format("%08d", serial.getAndIncrement());
    }

    private Element ok(Element response, int totalPage) {
        return answer("00", "000000000000", "交易成功", response, totalPage);
    }

    private Element fail(String message) {
        return answer("01", "YBLA0001", message, new Element("response"), 0);
    }

    private static Element answer(String status, String code, String message, Element response, int totalPage) {
        Element root = new Element("Transaction");
        root.addContent(new Element("Transaction_Header").addContent(el("SYS_TX_STATUS", status)).addContent(el("SYS_RESP_CODE", code))
                .addContent(el("SYS_RESP_DESC", message)).addContent(el("TOTAL_PAGE", String.valueOf(totalPage))));
        root.addContent(new Element("Transaction_Body").addContent(response));
        return root;
    }

    /** The front machine's envelope; the bank's message travels Base64-encoded in body/bankMsg. */
    private static String wrap(String returnCode, String returnMsg, String bankMsg) {
        Element root = new Element("frontProxyResponse");
        root.addContent(new Element("header").addContent(el("returnCode", returnCode)).addContent(el("returnMsg", returnMsg)));
        if (bankMsg != null) {
            root.addContent(new Element("body").addContent(el("bankMsg", Base64.getEncoder().encodeToString(bankMsg.getBytes(GBK)))));
        }
        return xml(root);
    }

    private static String xml(Element root) {
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK")).outputString(new org.jdom2.Document(root.detach()));
    }

    private static Element el(String name, String text) {
        return new Element(name).setText(text == null ? "" : text);
    }

    private static String text(Element parent, String name) {
        String value = parent == null ? null : parent.getChildTextTrim(name);
        return value == null ? "" : value;
    }

    private static String md5(String content) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content.getBytes(GBK))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
