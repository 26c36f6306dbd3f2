/*
 * Prepares everything this bank's tests need and helps them wait for results. start is
 * synchronized and, on its first call, launches the bank front and the file service. It then
 * stores a CIB_DC bank login whose settings point at their ports, an account on that login, and
 * codeless schemes for accept and revocation. context and header build the calling context and
 * header for that account. awaitPayable and awaitReceivable poll the stored infos by batch until a
 * test's condition holds. The static fields written by start are shared by all tests in the JVM,
 * so start must run before anything reads front or contractPath.
 */
package kd.ebg.note.banks.cib.dc;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.cib.CibDcFront;

/**
 * The host's part for this bank's tests: the app started once, the front-end stand-in (one back record a
 * page) on free ports, the host's file service (tokens and uploads) on another, a bank login of CIB_DC whose
 * settings point at them, an account on it, and the codeless schemes of the accept and revocation requests.
 */
final class CibDcTestSupport {

    /**
     * The bank login number under which the settings are stored.
     */
    static final String LOGIN = "CIB-DC-LOGIN";
    /**
     * The account every context and header in these tests uses.
     */
    static final String ACC = "117010100100000006";
    /**
     * The bank version tied to the account and the scheme group.
     */
    static final String VERSION = "CIB_DC";
    /**
     * Null until the first start; its non-null value marks that setup is done.
     */
    static CibDcFront front;
    static Path contractPath;
    /** What the host's file service was sent to store. */
    static final List<String> uploads = new CopyOnWriteArrayList<>();
    /**
     * The scheme group, created by the first scheme call and reused by the next.
     */
    private static DynamicObject group;

    private CibDcTestSupport() {
    }

    /**
     * TestHost.start runs on every call, but the rest runs only while front is null, so repeated
     * calls reuse the same ports, folders and stored records.
     */
    static synchronized CibDcFront start() throws IOException {
        TestHost.start();
        if (front == null) {
            // Passes 1 to CibDcFront, which the class comment describes as one back record per
            // page.
            front = new CibDcFront(1).start();
            contractPath = Files.createTempDirectory("cib-contract");
            Map<String, String> settings = new HashMap<>();
            settings.put("ip", "127.0.0.1");
            settings.put("exchangePort", String.valueOf(front.port()));
            settings.put("exchangeProtocol", "http");
            settings.put("timeout", "1");
            settings.put("charset", "GBK");
            settings.put("cid", "1100343164");
            settings.put("userid", "CIB001");
            settings.put("userpass", "a1b2c3");
            settings.put("filePort", String.valueOf(front.filePort()));
            settings.put("fileReceivePath", Files.createTempDirectory("cib-recv").toString());
            settings.put("contractPath", contractPath.toString());
            // The file service is started here, so its port is known before the settings are
            // stored.
            settings.put("url", "http://127.0.0.1:" + fileService() + "/");
            settings.put("appId", "ebg");
            settings.put("appSecuret", "secret");
            settings.put("accountId", "dc-cib");
            settings.put("user", "13800000000");
            TestHost.storeLoginSettings(TestHost.TENANT, LOGIN, settings);
            TestHost.storeAccount(TestHost.TENANT, ACC, LOGIN, VERSION);
            // The schemes are saved only after the login and account exist.
            scheme("NEWEBACPTTRNRQ");
            scheme("NEWEBCANCLTRNRQ");
        }
        return front;
    }

    /**
     * Sets the current value of the first property item of BankBusinessConfig to "true" or
     * "false". The choice therefore depends on that item staying first in the list.
     */
    static void onlineRegister(boolean online) {
        new BankBusinessConfig().getAllPropertyConfigItems().get(0).setCurrentValues(List.of(String.valueOf(online)));
    }

    /**
     * Builds the context for the test login and account, installs it for the current thread
     * through EBContext.setContext, and returns it. The bank account is looked up by ACC and the
     * tenant.
     */
    static EBContext context(String bizName, String subBizName) {
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(LOGIN).bankVersionID(VERSION).bizName(bizName).subBizName(subBizName).build();
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(ACC, TestHost.TENANT));
        EBContext.setContext(context);
        return context;
    }

    /**
     * A header for the test account in CNY, stamped with the current time.
     */
    static EBHeader header(String bizType, String subBizType) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(ACC);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    static List<NotePayableInfo> awaitPayable(String batchSeqId, Predicate<NotePayableInfo> done) throws InterruptedException {
        return await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId), done);
    }

    static List<NoteReceivableInfo> awaitReceivable(String batchSeqId, Predicate<NoteReceivableInfo> done) throws InterruptedException {
        return await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batchSeqId), done);
    }

    /**
     * True once the status has moved past INITIAL, PACKAGED and SUBMITTING, whether the note then
     * succeeded or failed.
     */
    static boolean left(int status) {
        return status != PaymentState.INITIAL.getId() && status != PaymentState.PACKAGED.getId() && status != PaymentState.SUBMITTING.getId();
    }

    /**
     * Rereads the records every 100 ms for up to 20 s. It waits while the list is empty or any
     * record fails done. After the time runs out it returns the last read unchanged, so callers
     * must still check the result.
     */
    private static <T> List<T> await(Supplier<List<T>> read, Predicate<T> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        List<T> infos = read.get();
        while (System.currentTimeMillis() < end && (infos.isEmpty() || !infos.stream().allMatch(done))) {
            Thread.sleep(100);
            infos = read.get();
        }
        return infos;
    }

    /** The host's file service: app token, access token, and an upload answered with the stored file's url. */
    private static int fileService() throws IOException {
        // Port 0 lets the system choose a free port, and the chosen port is read back after the
        // server starts.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            // Tokens are derived from the request body's hash code, so the same body always gets
            // the same token.
            if (path.endsWith("api/getAppToken.do")) {
                answer = "{\"code\":0,\"data\":{\"app_token\":\"APP-" + body.hashCode() + "\"},\"success\":true}";
            } else if (path.endsWith("api/login.do")) {
                answer = "{\"code\":0,\"data\":{\"access_token\":\"ACC-" + body.hashCode() + "\"},\"success\":true}";
            } else {
                // Every other path counts as an upload. Its body is recorded, and its url carries
                // the upload count, so the first upload gets "/attachment/1".
                uploads.add(body);
                answer = "{\"status\":\"success\",\"url\":\"/attachment/" + uploads.size() + "\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    /** A codeless scheme of this bank's layout: one CONTENT per note, answered per note with a status and the client reference. */
    private static void scheme(String txCode) {
        // All schemes share one group, keyed by the bank version.
        if (group == null) {
            group = save(obj("note_bank_app_list", "longnumber", VERSION + ".note"));
        }
        // The request tree is flat: each row gives its id and its parent's id, and 0 marks the
        // root. CONTENT is the repeating node filled once per note.
        List<DynamicObject> request = new ArrayList<>(List.of(
                node(1, 0, "FOX", "structure_node"),
                node(2, 1, "SIGNONMSGSRQV1", "structure_node"),
                node(3, 2, "SONRQ", "structure_node"),
                node(4, 3, "CID", "business_node", "ebgparam_source", "BANK_LOGIN_CONFIG", "ebgparam", "cid"),
                node(5, 1, "SECURITIES_MSGSRQV1", "structure_node"),
                node(6, 5, txCode, "structure_node"),
                node(7, 6, "TRNUID", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("bankBatchSeqId")),
                node(8, 6, "RQBODY", "structure_node"),
                node(9, 8, "ACCTID", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("drawerAccNo")),
                node(10, 8, "CONTENT", "repeat_node"),
                node(11, 10, "DRAFTNO", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("billNo")),
                node(12, 10, "DRAFTAMT", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("amount")),
                node(13, 10, "REMARK", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("explanation"), "must", 0)));
        // Derives the answer's transaction name by replacing the final character with "S"; for
        // example, NEWEBACPTTRNRQ becomes NEWEBACPTTRNRS.
        String rs = txCode.substring(0, txCode.length() - 1) + "S";
        // The outer code "0" maps to MIDDLE, and a per-note code of "0" or "F" maps to SUBMITED or
        // FAIL. Each CLIENTREF in the answer is written into the matched note's reserved1, and
        // notes are matched by DRAFTNO.
        save(obj("ebg_code_less", "number", "CL-" + txCode, "group", group.get("id"), "trans_code", txCode,
                "biz_type_number", "notePayable", "contenttype", "xml", "is_fileupload", false,
                "bodyentryentity", rows(request.toArray(new DynamicObject[0])),
                "rspbody_entryentity", rows(
                        rsp(1, 0, "FOX", "structure_node"),
                        rsp(2, 1, "SIGNONMSGSRSV1", "structure_node"),
                        rsp(3, 2, "SONRS", "structure_node"),
                        rsp(4, 3, "STATUS", "structure_node"),
                        rsp(5, 4, "CODE", "business_node", "rsp_code_field", "out_code"),
                        rsp(6, 4, "MESSAGE", "business_node", "rsp_code_field", "out_msg"),
                        rsp(7, 1, "SECURITIES_MSGSRSV1", "structure_node"),
                        rsp(8, 7, rs, "structure_node"),
                        rsp(9, 8, "RSBODY", "structure_node"),
                        rsp(10, 9, "CONTENT", "repeat_node"),
                        rsp(11, 10, "DRAFTNO", "business_node", "rsp_match", "billNo"),
                        rsp(12, 10, "PRCSTS", "business_node", "rsp_code_field", "inner_code"),
                        rsp(13, 10, "PRCMSG", "business_node", "rsp_code_field", "inner_msg"),
                        rsp(14, 10, "CLIENTREF", "business_node", "rsp_ebgparam", "reserved1")),
                "rspcode_outentity", rows(rule("rsp_out_judgings", "0", "MIDDLE")),
                "rspcode_innerentity", rows(rule("rsp_inner_judgings", "0", "SUBMITED"), rule("rsp_inner_judgings", "F", "FAIL"))));
    }

    /**
     * Builds a request-tree row from the given extra key/value pairs, then sets its id, parent,
     * name and kind. The fixed fields are set after the extra pairs, so they win over any pair
     * with the same key.
     */
    private static DynamicObject node(long id, long pid, String name, String kind, Object... more) {
        DynamicObject row = obj("bodyentryentity", more);
        row.set("id", id);
        row.set("pid", pid);
        row.set("paramname", name);
        row.set("paramnode", kind);
        // must defaults to 1 only when no value was given, which is how REMARK keeps its 0.
        if (row.get("must") == null) {
            row.set("must", 1);
        }
        return row;
    }

    /**
     * Builds a response-tree row in the same way, using the rsp_ prefixed column names.
     */
    private static DynamicObject rsp(long id, long pid, String name, String kind, Object... more) {
        DynamicObject row = obj("rspbody_entryentity", more);
        row.set("id", id);
        row.set("pid", pid);
        row.set("rsp_paramname", name);
        row.set("rsp_paramnode", kind);
        return row;
    }

    /**
     * Saves the judging record first, so the rule row can hold its id.
     */
    private static DynamicObject rule(String refField, String code, String result) {
        return obj("rule", refField, save(obj("ebg_code_judgings", "code", code, "result", result)).get("id"));
    }

    /**
     * Builds a reference to a note metadata field, looked up by its number.
     */
    private static DynamicObject field(String number) {
        return obj("ebg_field", "number", number, "type", "NOTE_METADATA");
    }

    /**
     * keyValues must come in key/value pairs with String keys; an odd count fails with an
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static DynamicObject obj(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(List.of(rows));
        return collection;
    }

    /**
     * Returns the same object it saved, so callers can chain the save and read fields such as its
     * id.
     */
    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
