/*
 * Test host for the CMBC_DC bank version. start brings up TestHost, starts the CmbcDcFront once,
 * stores login settings pointing at its port, saves one bank login with three accounts and
 * registers a codeless message scheme for each transaction code. Tests build headers and bodies
 * here and call NotePayableMethod, NoteReceivableMethod and their query methods directly, after
 * setting an EBContext the way the handler does. Results are read back by polling the stored infos
 * through waitFor until they leave SUBMITTING or show a fresh update time, for at most 20 seconds.
 * front, group and the batch counter are static and shared by every caller, so start and scheme
 * check before creating anything.
 */
package kd.ebg.note.banks.cmbc.dc;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableBody;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableBody;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.cmbc.CmbcDcFront;

/**
 * The host's part for this bank's tests: the started app, the front-end stand-in, a bank login pointing at it with
 * three accounts (drawer/acceptor A, payee B, endorsee C), and the 013 methods called as the handler calls them.
 */
final class CmbcDcHost {

    /**
     * Used as the key for the stored login settings, as the saved login's number and as
     * bank_login_id on every account.
     */
    static final String LOGIN = "CMBC-DC-LOGIN";
    static final String A = "6226009100000001", B = "6226009100000002", C = "6226009100000003";
    /**
     * Map.of gives an immutable map whose get throws NullPointerException on a null key, which is
     * why receiveOn checks for null first.
     */
    static final Map<String, String> NAMES = Map.of(A, "甲制造有限公司", B, "乙贸易有限公司", C, "丙物流有限公司");
    /**
     * Set by the first start and kept afterwards; tests read what the front-end received through
     * it.
     */
    static CmbcDcFront front;
    /**
     * Appended to every batch id so that two calls in the same millisecond still differ; only
     * changed inside the synchronized batch.
     */
    private static int batches;

    private CmbcDcHost() {
    }

    /**
     * synchronized so two callers cannot both see front as null and save the login and accounts
     * twice.
     */
    static synchronized CmbcDcFront start() throws Exception {
        // TestHost.start runs on every call; only the bank-specific setup below is guarded by the
        // null check.
        TestHost.start();
        if (front == null) {
            front = CmbcDcFront.start();
            Map<String, String> settings = new HashMap<>();
            settings.put("ip", "127.0.0.1");
            settings.put("exchangePort", String.valueOf(front.port()));
            settings.put("exchangeProtocol", "http");
            settings.put("charset", "GBK");
            settings.put("timeout", "1");
            settings.put("clientId", "2200111222");
            settings.put("userId", "2200111222001");
            settings.put("userPswd", "secret");
            settings.put("URL", "/weblogic/servlets/EService/CSM/E2B/E2BSignServlet");
            TestHost.storeLoginSettings(TestHost.TENANT, LOGIN, settings);
            DynamicObject login = BusinessDataServiceHelper.newDynamicObject("ebg_bank_login");
            login.set("number", LOGIN);
            login.set("custom_id", TestHost.TENANT);
            login.set("bank_version_id", "CMBC_DC");
            // bank_version_id must be CMBC_DC, the same version context() puts into the EBContext.
            SaveServiceHelper.save(new DynamicObject[]{login});
            // All three accounts share login, version, currency, bank name and CNAPS code; only
            // number and name differ.
            for (String acc : List.of(A, B, C)) {
                DynamicObject acnt = BusinessDataServiceHelper.newDynamicObject("ebg_bank_acnt");
                acnt.set("acc_no", acc);
                acnt.set("acc_name", NAMES.get(acc));
                acnt.set("custom_id", TestHost.TENANT);
                acnt.set("bank_login_id", LOGIN);
                acnt.set("bank_version_id", "CMBC_DC");
                acnt.set("currency", "CNY");
                acnt.set("bank_name", "中国民生银行北京分行");
                acnt.set("cnaps", "305100000013");
                SaveServiceHelper.save(new DynamicObject[]{acnt});
            }
            // Read two at a time by scheme: insId takes bankBatchSeqId, custAccount takes
            // drawerAccNo, and billNo takes billNo.
            String[] op = {"insId", "bankBatchSeqId", "custAccount", "drawerAccNo", "billNo", "billNo"};
            // Adds rcvAcctNo from payeeAccNo and rcvName from payeeAccName for the two operations
            // that name a receiving side.
            String[] to = {"insId", "bankBatchSeqId", "custAccount", "drawerAccNo", "billNo", "billNo", "rcvAcctNo", "payeeAccNo",
                    "rcvName", "payeeAccName"};
            for (String code : List.of("B2eNbsAcceptancebleDraft", "B2eNbsIssueDeliver", "B2eNbsDestructionRequest", "B2eNbsDraftRevocation_P")) {
                scheme(code, "notePayable", "op", op);
            }
            // The status query uses the op request layout but kind "query", which adds the
            // transStatus judgings.
            scheme("B2eNbsQryDraftTransStatus", "notePayable", "query", op);
            for (String code : List.of("B2eNbsDraftSignUp", "B2eNbsSendAuthReceipt", "B2eNbsDraftRevocation_R")) {
                scheme(code, "noteReceivable", "op", op);
            }
            scheme("B2eNbsEndorsement", "noteReceivable", "op", to);
            scheme("B2eNbsDraftDiscount", "noteReceivable", "op", to);
            scheme("B2eNbsComprehensiveQueryByTransId_S", "noteReceivable", "query", op);
            scheme("B2eNbsComprehensiveQueryByTransId_R", "noteReceivable", "query", op);
            // The answer varargs are read in pairs too: billNo fills noteNo, billMoney fills
            // amount, remitDt fills issueDate, and so on down to transFromRmark into remark.
            scheme("B2eNbsDraftHoldingBillsQry", "queryNoteDetail", "list", new String[]{"custAccount", "accno"}, "billNo", "noteNo",
                    "billMoney", "amount", "billType", "draftType", "remitDt", "issueDate", "dueDt", "dueDate", "drwrAcctNo", "drawerAccNo",
                    "transFromRmark", "remark");
        } else {
            // On later calls only the tenant context is set again; the saved login, accounts,
            // schemes and front-end are reused.
            TestHost.context(TestHost.TENANT);
        }
        return front;
    }

    /**
     * A codeless scheme in the host's data, laid out as this bank's messages: request CMBC/xDataBody/{name: field},
     * answer CMBC/responseHeader/status/{code,message} and, for a status query, xDataBody/{transStatus,transMsg}
     * (code "0" then the transaction's status decides), for a list, xDataBody/List/Map/{name: field}.
     */
    static synchronized void scheme(String transCode, String bizType, String kind, String[] request, String... answer) {
        // Any trans code already saved is skipped, so repeated starts add no duplicate scheme.
        if (BusinessDataServiceHelper.load("ebg_code_less", null, new kd.bos.orm.query.QFilter("trans_code", "=", transCode).toArray()).length > 0) {
            return;
        }
        // The group is created on the first scheme call and reused for every later scheme.
        if (group == null) {
            group = save(obj("note_bank_app_list", "longnumber", "CMBC_DC.note"));
        }
        // Rows form a tree through id and pid: CMBC (1) is the root, xDataBody (2) its child, and
        // the request fields hang under 2.
        DynamicObjectCollection body = rows(row("bodyentryentity", "id", 1L, "pid", 0L, "paramname", "CMBC", "paramnode", "structure_node", "must", 1),
                row("bodyentryentity", "id", 2L, "pid", 1L, "paramname", "xDataBody", "paramnode", "structure_node", "must", 1));
        // request is read in pairs, so an odd length throws ArrayIndexOutOfBoundsException; row
        // ids are 3 + i, which gives 3, 5, 7 for three pairs, unique without being consecutive.
        for (int i = 0; i < request.length; i += 2) {
            body.add(row("bodyentryentity", "id", 3L + i, "pid", 2L, "paramname", request[i], "paramnode", "business_node", "must", 0,
                    "ebgparam_source", "ebg_field", "ebg_field", obj("ebg_field", "number", request[i + 1], "type", "NOTE_METADATA")));
        }
        // Answer tree: CMBC (1) holds responseHeader (2) and xDataBody (6); status (3) under the
        // header holds code (4) as out_code and message (5) as out_msg.
        DynamicObjectCollection answerRows = rows(rsp(1, 0, "CMBC", "structure_node"), rsp(2, 1, "responseHeader", "structure_node"),
                rsp(3, 2, "status", "structure_node"), rsp(4, 3, "code", "business_node", "rsp_code_field", "out_code"),
                rsp(5, 3, "message", "business_node", "rsp_code_field", "out_msg"), rsp(6, 1, "xDataBody", "structure_node"));
        // Outer code 0 counts as SUBMITED for an op scheme and as MIDDLE for query and list
        // schemes; the three listed codes count as FAIL for every kind.
        DynamicObjectCollection out = rows(rule("rsp_out_judgings", "0", "op".equals(kind) ? "SUBMITED" : "MIDDLE"),
                rule("rsp_out_judgings", "E1001,E0404,E9999", "FAIL"));
        DynamicObjectCollection inner = new DynamicObjectCollection();
        // transStatus (7) and transMsg (8) under xDataBody (6) feed the inner judgings; op and
        // list schemes save an empty inner collection.
        if ("query".equals(kind)) {
            answerRows.add(rsp(7, 6, "transStatus", "business_node", "rsp_code_field", "inner_code"));
            answerRows.add(rsp(8, 6, "transMsg", "business_node", "rsp_code_field", "inner_msg"));
            inner.addAll(List.of(rule("rsp_inner_judgings", "4,6,8,11,13", "SUCCESS"), rule("rsp_inner_judgings", "1,3", "SUBMITED"),
                    rule("rsp_inner_judgings", "2,5,7", "FAIL")));
        } else if ("list".equals(kind)) {
            // List (7) under xDataBody, Map (8) as the repeating node, then one field row per
            // answer pair with ids 9 + i, such as 9, 11, 13.
            answerRows.add(rsp(7, 6, "List", "structure_node"));
            answerRows.add(rsp(8, 7, "Map", "repeat_node"));
            for (int i = 0; i < answer.length; i += 2) {
                answerRows.add(rsp(9 + i, 8, answer[i], "business_node", "rsp_ebgparam", answer[i + 1]));
            }
        }
        // Every entry built above is saved inside this one record, under number "CL-" plus the
        // trans code and with XML content.
        save(obj("ebg_code_less", "number", "CL-" + transCode, "group", group.get("id"), "trans_code", transCode,
                "biz_type_number", bizType, "contenttype", "xml", "is_fileupload", false, "bodyentryentity", body,
                "rspbody_entryentity", answerRows, "rspcode_outentity", out, "rspcode_innerentity", inner));
    }

    /**
     * Created by the first scheme call and shared by every scheme afterwards; scheme being
     * synchronized keeps two callers from creating it twice.
     */
    private static DynamicObject group;

    /**
     * The extra pairs are set first, then id, pid, name and node kind, so these four win over the
     * same keys in more.
     */
    private static DynamicObject rsp(long id, long pid, String name, String kind, Object... more) {
        DynamicObject row = row("rspbody_entryentity", more);
        row.set("id", id);
        row.set("pid", pid);
        row.set("rsp_paramname", name);
        row.set("rsp_paramnode", kind);
        return row;
    }

    private static DynamicObject rule(String refField, String code, String result) {
        // The judging record is saved first so that the entry row can point at its id under
        // refField.
        return row("rule", refField, save(obj("ebg_code_judgings", "code", code, "result", result)).get("id"));
    }

    private static DynamicObject row(String entity, Object... keyValues) {
        return obj(entity, keyValues);
    }

    /**
     * keyValues alternate name and value; an odd count throws ArrayIndexOutOfBoundsException and a
     * non-String key throws ClassCastException.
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
     * Returns the object it saved so callers can save and use it in one expression.
     */
    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Builds for instance "CMBC-register-34567-7": the clock in milliseconds modulo 100000, not
     * zero-padded, plus the counter.
     */
    static synchronized String batch(String prefix) {
        return "CMBC-" + prefix + "-" + System.currentTimeMillis() % 100000 + "-" + (++batches);
    }

    /** The context the handler sets before a method runs (business type and sub-type from the request header). */
    static EBContext context(String acc, EBHeader header) {
        // bizName and subBizName come from the header, so the context and the request must be
        // built from the same header; the account is looked up by number within the tenant.
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(LOGIN).bankVersionID("CMBC_DC").bizName(header.getBizType()).subBizName(header.getSubBizType()).build();
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(acc, TestHost.TENANT));
        // Set as the current context before each method call; every request made here replaces it.
        EBContext.setContext(context);
        return context;
    }

    static EBHeader header(String bizType, String subBizType, String acc) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(acc);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /**
     * The amount string is parsed with BigDecimal, so a malformed value throws
     * NumberFormatException.
     */
    static NotePayableDetail payableNote(String detailSeqID, String amount) {
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setAmount(new BigDecimal(amount));
        return detail;
    }

    /** A note A draws on itself (acceptor) to the order of B. */
    static NotePayableDetail drawn(String detailSeqID, String amount) {
        // Booked today and due six months later, with A as acceptor and B as payee.
        NotePayableDetail detail = payableNote(detailSeqID, amount);
        detail.setDraftType("AC02");
        detail.setBookingDate(LocalDate.now());
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setPayeeAccNo(B);
        detail.setPayeeAccName(NAMES.get(B));
        detail.setPayeeBankName("中国民生银行上海分行");
        detail.setPayeeCnapsCode("305290000012");
        detail.setAcceptorAccNo(A);
        detail.setAcceptorAccName(NAMES.get(A));
        detail.setAcceptorBankName("中国民生银行北京分行");
        detail.setAcceptorBankCnaps("305100000013");
        detail.setDrawerCnapsCode("305100000013");
        detail.setDrawerCnapsName("中国民生银行北京分行");
        return detail;
    }

    /** Notes issued the classic way (issue, then three syncs: pending list, registration, its result). */
    static List<NotePayableInfo> issued(String prefix, String... amounts) throws Exception {
        // One batch for all amounts; the details get seq ids d1, d2, ... in order, and total is
        // their sum passed as a plain string.
        String batch = batch(prefix);
        List<NotePayableDetail> details = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < amounts.length; i++) {
            // The same seq ids d1, d2, ... recur in every batch; only the batch id tells them
            // apart.
            details.add(drawn("d" + (i + 1), amounts[i]));
            total = total.add(new BigDecimal(amounts[i]));
        }
        List<NotePayableInfo> infos = pay(batch, "remit_register", total.toPlainString(), details);
        // At most three query syncs, stopping once every note is SUCCESS; notes still short of
        // SUCCESS after the third are returned as they stand.
        for (int i = 0; i < 3 && infos.stream().anyMatch(n -> n.getStatus() != PaymentState.SUCCESS.getId()); i++) {
            infos = queryPay(batch);
        }
        return infos;
    }

    /** Notes issued by A, accepted (A signs as acceptor) and delivered to B (B signs), the classic way. */
    static List<NotePayableInfo> heldByB(String prefix, String... amounts) throws Exception {
        List<NotePayableInfo> notes = issued(prefix, amounts);
        // remit_accept is sent with neither tranType nor isNewECDS.
        payOn(prefix + "-ACPT", "remit_accept", null, null, notes);
        for (NotePayableInfo note : notes) {
            // One signing batch per note, A with operation code 02; the batch id for the query is
            // taken from the first returned info.
            queryReceive(A, receiveOn(A, prefix + "-SA", "note_signin", "02", null, null, List.of(note)).get(0).getBatchSeqId());
        }
        payOn(prefix + "-RCV", "remit_receive", null, null, notes);
        for (NotePayableInfo note : notes) {
            // B then signs each note with operation code 03, again one batch per note.
            queryReceive(B, receiveOn(B, prefix + "-SB", "note_signin", "03", null, null, List.of(note)).get(0).getBatchSeqId());
        }
        return notes;
    }

    /** A later operation on issued notes (by bill number; tranType for a cancel; isNewECDS "0" for the codeless line). */
    static List<NotePayableInfo> payOn(String prefix, String subBizType, String tranType, String isNewECDS,
                                       List<NotePayableInfo> notes) throws Exception {
        List<NotePayableDetail> details = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (NotePayableInfo note : notes) {
            // The new detail reuses the note's seq id and amount, and total adds up the notes'
            // amounts.
            NotePayableDetail detail = payableNote(note.getDetailSeqId(), note.getAmount().toPlainString());
            detail.setBillNo(note.getBillNo());
            detail.setContractNo(note.getContractNo());
            detail.setDraftType(note.getDraftType());
            detail.setTranType(tranType);
            detail.setIsNewECDS(isNewECDS);
            detail.setDesc("by test");
            details.add(detail);
            total = total.add(note.getAmount());
        }
        return pay(batch(prefix), subBizType, total.toPlainString(), details);
    }

    /** notePayable from account A; gives the notes as stored once the bank task has answered. */
    static List<NotePayableInfo> pay(String batch, String subBizType, String total, List<NotePayableDetail> details) throws Exception {
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        // Count and total are set from the caller's list and string, not recomputed here.
        body.setTotalCount(details.size());
        body.setTotalAmount(total);
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header("notePayable", subBizType, A));
        request.setBody(body);
        // The context is set right before the call, from the same header the request carries.
        new NotePayableMethod().executeClientRequest(request, context(A, request.getHeader()));
        // Polls until every stored info has a status id above SUBMITTING's, then sorts by detail
        // seq id; an empty result satisfies allMatch at the first read, and after 20 seconds
        // whatever is stored is returned without failing.
        return sorted(waitFor(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(i -> i.getStatus() > PaymentState.SUBMITTING.getId())));
    }

    /** queryNotePayable ("unittest": every call syncs); gives the notes once the sync has run. */
    static List<NotePayableInfo> queryPay(String batch) throws Exception {
        // Taken before the request, so an update time after it marks a sync made by this call.
        LocalDateTime before = LocalDateTime.now();
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batch);
        body.setReserved1("unittest");
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(header("queryNotePayable", "queryNotePayable", A));
        request.setBody(body);
        new QueryNotePayableMethod().executeClientRequest(request, context(A, request.getHeader()));
        // Only infos still SUBMITED or UNKNOWN need an update time after before; notes in any
        // other state pass at once.
        return sorted(waitFor(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch), infos -> infos.stream()
                .filter(i -> i.getStatus() == PaymentState.SUBMITED.getId() || i.getStatus() == PaymentState.UNKNOWN.getId())
                .allMatch(i -> i.getUpdateTime() != null && i.getUpdateTime().isAfter(before))));
    }

    /**
     * rgctId is stored as the detail's bankRefKey.
     */
    static NoteReceivableDetail receivableNote(String detailSeqID, String amount, String billNo, String rgctId, String operationCode) {
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setOppAmount(amount);
        detail.setBillNo(billNo);
        detail.setBankRefKey(rgctId);
        detail.setOperationCode(operationCode);
        return detail;
    }

    /** noteReceivable from the given account; gives the notes as stored once the bank task has answered. */
    static List<NoteReceivableInfo> receive(String acc, String batch, String subBizType, String total,
                                           List<NoteReceivableDetail> details) throws Exception {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        body.setTotalAmount(total);
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header("noteReceivable", subBizType, acc));
        request.setBody(body);
        // The context is built for the given account, so the method runs as that account, as with
        // pay for A.
        new NoteReceivableMethod().executeClientRequest(request, context(acc, request.getHeader()));
        return sortedR(waitFor(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(i -> i.getStatus() > PaymentState.SUBMITTING.getId())));
    }

    /** queryNoteReceivable ("unittest"); gives the notes once their sync has run. */
    static List<NoteReceivableInfo> queryReceive(String acc, String batch) throws Exception {
        LocalDateTime before = LocalDateTime.now();
        // The query reuses NoteReceivableBody; only the batch id and reserved1 are set on it.
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setReserved1("unittest");
        QueryNoteReceivableRequest request = new QueryNoteReceivableRequest();
        request.setHeader(header("queryNoteReceivable", "queryNoteReceivable", acc));
        request.setBody(body);
        new QueryNoteReceivableMethod().executeClientRequest(request, context(acc, request.getHeader()));
        // Same wait as queryPay: infos still SUBMITED or UNKNOWN must show an update time after
        // before.
        return sortedR(waitFor(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch), infos -> infos.stream()
                .filter(i -> i.getStatus() == PaymentState.SUBMITED.getId() || i.getStatus() == PaymentState.UNKNOWN.getId())
                .allMatch(i -> i.getUpdateTime() != null && i.getUpdateTime().isAfter(before))));
    }

    private static List<NotePayableInfo> sorted(List<NotePayableInfo> infos) {
        List<NotePayableInfo> list = new ArrayList<>(infos);
        // Sorted by string, so d10 comes before d2 in a batch of ten or more notes.
        list.sort(Comparator.comparing(NotePayableInfo::getDetailSeqId));
        return list;
    }

    private static List<NoteReceivableInfo> sortedR(List<NoteReceivableInfo> infos) {
        List<NoteReceivableInfo> list = new ArrayList<>(infos);
        // Same string order as sorted, for the receivable infos.
        list.sort(Comparator.comparing(NoteReceivableInfo::getDetailSeqId));
        return list;
    }

    /**
     * noteReceivable on notes issued earlier (bill number, registration id as bankRefKey), from the given account;
     * oppAccNo the other side (endorsee, discount in-account), isNewECDS "0" for the codeless line.
     */
    static List<NoteReceivableInfo> receiveOn(String acc, String prefix, String subBizType, String operationCode,
                                              String isNewECDS, String oppAccNo, List<NotePayableInfo> notes) throws Exception {
        List<NoteReceivableDetail> details = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (NotePayableInfo note : notes) {
            // The note's contract number goes in as rgctId and so becomes the detail's bankRefKey.
            NoteReceivableDetail detail = receivableNote(note.getDetailSeqId(), note.getAmount().toPlainString(),
                    note.getBillNo(), note.getContractNo(), operationCode);
            detail.setIsNewECDS(isNewECDS);
            detail.setDraftType(note.getDraftType());
            detail.setOppAccNo(oppAccNo);
            // The null check is needed because NAMES, built by Map.of, throws NullPointerException
            // on get(null).
            detail.setOppAccName(oppAccNo == null ? null : NAMES.get(oppAccNo));
            detail.setOppCnapsCode("305100000013");
            detail.setOppBankName("中国民生银行北京分行");
            detail.setAcceptorAccNo(oppAccNo);
            detail.setAcceptorCnapsCode("305100000013");
            // Every detail gets the same rate and a booking date of today in BASIC_ISO_DATE form,
            // eight digits yyyyMMdd.
            detail.setDisCountRate("2.15");
            detail.setBookingDate(LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
            detail.setOtherInfo("SU00");
            detail.setTransferFlag("EM00");
            detail.setDesc("by test");
            details.add(detail);
            total = total.add(note.getAmount());
        }
        // A fresh batch from the prefix, with total as the sum of the notes' amounts.
        return receive(acc, batch(prefix), subBizType, total.toPlainString(), details);
    }

    /** The body (xDataBody) of the last message the front-end got with this transaction code. */
    static org.jdom2.Element last(String trnCode) {
        // Throws IndexOutOfBoundsException when nothing was received with this code; getChild
        // returns null when the last message has no xDataBody child.
        List<org.jdom2.Element> got = front.received(trnCode);
        return got.get(got.size() - 1).getChild("xDataBody");
    }

    /**
     * Like a Supplier but allowed to throw checked exceptions, so the stored-info lookups can be
     * passed as lambdas.
     */
    interface Source<T> {
        T get() throws Exception;
    }

    static <T> T waitFor(Source<T> source, Predicate<T> done) throws InterruptedException {
        // The deadline is measured with nanoTime, which wall-clock changes do not affect.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        T value;
        do {
            // Sleeps before each read, so every wait lasts at least 100 ms, and the do-while reads
            // at least once, so value is always assigned.
            Thread.sleep(100);
            try {
                value = source.get();
            } catch (Exception e) {
                // Wraps checked failures so waitFor only declares InterruptedException.
                throw new IllegalStateException(e);
            }
        } while (!done.test(value) && System.nanoTime() < end);
        return value;
    }
}
