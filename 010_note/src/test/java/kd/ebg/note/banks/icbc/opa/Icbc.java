package kd.ebg.note.banks.icbc.opa;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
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
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.icbc.IcbcOpaFront;

/**
 * The host's part for this bank's tests: the app started once, the open-platform stand-in, a bank login
 * pointing at it (app id, RSA2, the app's private key and the gateway's public key in the certificate store)
 * with accounts A (drawer), B (payee), C (endorsee), and a second login signing with a CA certificate (account D).
 * Keys and certificates are made here.
 */
final class Icbc {

    /**
     * Must equal the bankVersionID declared by the metadata class, because accounts, certificates
     * and the keyword are all stored under it.
     */
    static final String VERSION = "ICBC_OPA";
    static final String LOGIN = "ICBC-T-LOGIN";
    static final String LOGIN_CA = "ICBC-T-LOGIN-CA";
    static final String APP = "10000000000000010001";
    static final String APP_CA = "10000000000000010002";
    /**
     * A, B and C use the RSA2 login and D uses the CA login; context() picks the login by the same
     * split.
     */
    static final String A = "0200001009000000011";
    static final String B = "0200001009000000022";
    static final String C = "0200001009000000033";
    static final String D = "0200001009000000044";
    /**
     * Null until the first start(); its non-null value is what makes later start() calls return
     * early.
     */
    static IcbcOpaFront front;
    /**
     * Counter behind batch(); only changed inside the synchronized batch().
     */
    private static int batches;

    private Icbc() {
    }

    /**
     * TestHost.start() runs on every call, while the bank setup below runs only on the first;
     * synchronized keeps two test classes from both building it.
     */
    static synchronized void start() throws Exception {
        TestHost.start();
        if (front != null) {
            return;
        }
        front = IcbcOpaFront.start();
        front.customer(A, "甲公司");
        front.customer(B, "乙公司");
        front.customer(C, "丙公司");
        front.customer(D, "丁公司");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair app = generator.generateKeyPair();
        front.registerApp(APP, b64(app.getPublic().getEncoded()));
        TestHost.storeLoginSettings(TestHost.TENANT, LOGIN, Map.of("ip", front.baseUrl(), "appId", APP, "signType", "RSA2"));
        storeCert(LOGIN, "private_key", b64(app.getPrivate().getEncoded()).getBytes(StandardCharsets.UTF_8), null);
        // the gateway key as its file would hold it: Base64 broken into lines
        storeCert(LOGIN, "public_key", Base64.getMimeEncoder().encode(Base64.getDecoder().decode(front.gatewayPublicKey())), null);

        // the CA login: a PKCS#12 store with a self-signed certificate, made by the JDK's keytool
        File store = File.createTempFile("icbc-ca", ".p12");
        // The temp file exists but is empty; it is deleted so that keytool creates a new keystore
        // at that path rather than trying to load an empty file.
        store.delete();
        // Uses the keytool of the running JDK. The store and key passwords are the same because
        // only one password, the one given to storeCert below, goes with the store. The error
        // stream is merged so that a failure's message can be read from getInputStream.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "app",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + APP_CA + ",O=ICBC-TEST", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "ca-secret", "-keypass", "ca-secret")
                .redirectErrorStream(true).start();
        // A non-zero exit fails setup with keytool's own output as the message.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException(new String(keytool.getInputStream().readAllBytes()));
        }
        // The PKCS#12 bytes are kept in memory and stored whole as ca_pri_name; the temp file is
        // no longer needed.
        byte[] p12 = Files.readAllBytes(store.toPath());
        store.delete();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new java.io.ByteArrayInputStream(p12), "ca-secret".toCharArray());
        byte[] cert = keyStore.getCertificate("app").getEncoded();
        front.registerApp(APP_CA, b64(keyStore.getCertificate("app").getPublicKey().getEncoded()));
        TestHost.storeLoginSettings(TestHost.TENANT, LOGIN_CA, Map.of("ip", front.baseUrl(), "appId", APP_CA, "signType", "CA"));
        // Here the gateway key is stored as the single-line Base64 text, while the RSA2 login gets
        // the MIME line-broken form, so both forms are present.
        storeCert(LOGIN_CA, "public_key", front.gatewayPublicKey().getBytes(StandardCharsets.UTF_8), null);
        storeCert(LOGIN_CA, "ca_pri_name", p12, "ca-secret");
        storeCert(LOGIN_CA, "ca_pub_name", cert, null);

        // Stores A, B and C under the RSA2 login and D under the CA login.
        for (String acc : new String[]{A, B, C}) {
            TestHost.storeAccount(TestHost.TENANT, acc, LOGIN, VERSION);
        }
        TestHost.storeAccount(TestHost.TENANT, D, LOGIN_CA, VERSION);
        // Saves a keyword record that ties this bank-name text to VERSION.
        DynamicObject keyword = BusinessDataServiceHelper.newDynamicObject(BankKeyWordsService.ENTITY);
        keyword.set("bank_version_id", VERSION);
        keyword.set("keyword", "工商银行");
        SaveServiceHelper.save(new DynamicObject[]{keyword});
    }

    /**
     * A key or certificate file in the certificate store, ciphered the way the store keeps them:
     * "v1:" and the Base64 of the file under DESede with the key SHA-256("customID:1:")[0..24].
     */
    static void storeCert(String login, String configId, byte[] file, String password) throws Exception {
        // SHA-256 gives 32 bytes and DESede takes a 24-byte key, so only the first 24 are kept.
        // PKCS5 padding rounds up to a multiple of 8: a 100-byte file becomes 104 cipher bytes,
        // and 140 Base64 characters after "v1:".
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((TestHost.TENANT + ":1:").getBytes(StandardCharsets.UTF_8)), 24);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        DynamicObject cert = BusinessDataServiceHelper.newDynamicObject("aqap_bd_cert");
        cert.set("bank_config_id", configId);
        cert.set("bank_login_id", login);
        cert.set("bank_version_id", VERSION);
        cert.set("custom_id", TestHost.TENANT);
        cert.set("type", CertType.BANKLOGIN_CER.getType());
        cert.set("bank_config_value_tag", "v1:" + b64(cipher.doFinal(file)));
        // Null for every entry except the CA private key, whose store needs its password.
        cert.set("cert_password", password);
        SaveServiceHelper.save(new DynamicObject[]{cert});
    }

    /**
     * Plain Base64 with no line breaks, unlike the MIME encoder used for the first login's public
     * key.
     */
    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** A batch id no other run in this JVM uses. */
    static synchronized String batch(String prefix) {
        // The millisecond remainder varies between runs and the counter varies within a run. For
        // example, prefix "SIGN" at a time ending in 12345 on the third call gives
        // "ICBC-SIGN-12345-3".
        return "ICBC-" + prefix + "-" + System.currentTimeMillis() % 100000 + "-" + ++batches;
    }

    /** The context the handler sets before the method runs. */
    static EBContext context(String acc, String subBizName) {
        // The tenant context is set before the account lookup below. The login is chosen by
        // account: D uses the CA login, and every other account uses the RSA2 login.
        TestHost.context(TestHost.TENANT);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(D.equals(acc) ? LOGIN_CA : LOGIN).bankVersionID(VERSION).bizName(subBizName).subBizName(subBizName).build();
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(acc, TestHost.TENANT));
        // Installed as the current context and also returned, because the business methods receive
        // it as an argument.
        EBContext.setContext(context);
        return context;
    }

    static EBHeader header(String acc, String bizType, String subBizType) {
        // Currency is always CNY and the request time is the current time.
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(acc);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /** A payable note to the payee, accepted by this bank; billNo and range only when the note exists already. */
    static NotePayableDetail payable(String batch, int i, String amount, String payee, String billNo, String startNo, String endNo) {
        // The detail id is batch plus index, for example "ICBC-ISS-12345-1-2" for i = 2. The
        // amount is parsed with BigDecimal, so a non-numeric string throws. The due date is six
        // months from today, automatic accept and receive default to "0", and the payee name stays
        // fixed whatever payee account is passed.
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(batch + "-" + i);
        detail.setAmount(new BigDecimal(amount));
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setBookingDate(LocalDate.now());
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setAutoAccept("0");
        detail.setAutoReceive("0");
        detail.setPayeeAccNo(payee);
        detail.setPayeeAccName("乙公司");
        detail.setPayeeBankName("中国工商银行北京分行");
        detail.setPayeeCnapsCode("102100099996");
        detail.setAcceptorAccName("中国工商银行北京分行");
        detail.setAcceptorBankName("中国工商银行北京分行");
        detail.setAcceptorBankCnaps("102100099996");
        detail.setDrawerCnapsCode("102100099996");
        detail.setDrawerCnapsName("中国工商银行北京分行");
        detail.setBillNo(billNo);
        detail.setStartNo(startNo);
        detail.setEndNo(endNo);
        return detail;
    }

    /** notePayable for the drawer, then waits until the bank task has stored an answer for every note. */
    static List<NotePayableInfo> pay(String acc, String batch, String subBizType, List<NotePayableDetail> details) throws Exception {
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // The total is the exact sum of the amounts, for example 800.00, 900.00 and 700.00 give
        // "2400.00".
        body.setTotalAmount(details.stream().map(NotePayableDetail::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header(acc, "notePayable", subBizType));
        request.setBody(body);
        // The first call's reply is not used; the outcome is read from the stored rows.
        new NotePayableMethod().executeClientRequest(request, context(acc, "notePayable"));
        // Relies on status ids being ordered, so that SUBMITED or any later state ends the wait.
        // allMatch is true on an empty list, so a batch with no stored rows ends the wait at once.
        return await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(i -> i.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    /** queryNotePayable for the batch; after the bank query task has stored its answer, the method's answer. */
    static List<QueryNotePayableDetail> queryPay(String acc, String batch) throws Exception {
        // Records the update time of each row not yet in a final state. Rows already SUCCESS or
        // FAIL are left out because the query may not rewrite them.
        List<LocalDateTime> before = NotePayableInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .filter(i -> i.getStatus() != PaymentState.SUCCESS.getId() && i.getStatus() != PaymentState.FAIL.getId())
                .map(NotePayableInfo::getUpdateTime).toList();
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batch);
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(header(acc, "queryNotePayable", "queryNotePayable"));
        request.setBody(body);
        new QueryNotePayableMethod().executeClientRequest(request, context(acc, "queryNotePayable"));
        // The wait ends once no row still carries a recorded time, which means every pending row
        // was rewritten. For example, with rows in SUCCESS and SUBMITED at t1, before is [t1] and
        // the wait ends when that row's time differs from t1. If every row is final, before is
        // empty and there is no wait.
        await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().noneMatch(i -> before.contains(i.getUpdateTime())));
        // The second call answers from the rows the query task has just updated.
        return new QueryNotePayableMethod().executeClientRequest(request, context(acc, "queryNotePayable")).getBody().getDetails();
    }

    /** A receivable detail for a note the account holds or must sign. */
    static NoteReceivableDetail receivable(String batch, int i, String billNo, String amount, String startNo, String endNo) {
        // The amount stays a string here; receive parses it when totaling.
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(batch + "-" + i);
        detail.setBillNo(billNo);
        detail.setOppAmount(amount);
        detail.setStartNo(startNo);
        detail.setEndNo(endNo);
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setOtherInfo("SU00");
        return detail;
    }

    /** noteReceivable for acc, then waits until the bank task has stored an answer for every note. */
    static List<NoteReceivableInfo> receive(String acc, String batch, String subBizType, List<NoteReceivableDetail> details) throws Exception {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // Each oppAmount is parsed with BigDecimal, so a null or non-numeric amount throws before
        // anything is sent.
        body.setTotalAmount(details.stream().map(d -> new BigDecimal(d.getOppAmount())).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header(acc, "noteReceivable", subBizType));
        request.setBody(body);
        new NoteReceivableMethod().executeClientRequest(request, context(acc, "noteReceivable"));
        return await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(i -> i.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    /** queryNoteReceivable for the batch; after the bank query task has stored its answer, the method's answer. */
    static List<NoteReceivableDetail> queryReceive(String acc, String batch) throws Exception {
        // Same snapshot-then-wait scheme as queryPay, over the receivable rows.
        List<LocalDateTime> before = NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .filter(i -> i.getStatus() != PaymentState.SUCCESS.getId() && i.getStatus() != PaymentState.FAIL.getId())
                .map(NoteReceivableInfo::getUpdateTime).toList();
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        QueryNoteReceivableRequest request = new QueryNoteReceivableRequest();
        request.setHeader(header(acc, "queryNoteReceivable", "queryNoteReceivable"));
        request.setBody(body);
        new QueryNoteReceivableMethod().executeClientRequest(request, context(acc, "queryNoteReceivable"));
        await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().noneMatch(i -> before.contains(i.getUpdateTime())));
        return new QueryNoteReceivableMethod().executeClientRequest(request, context(acc, "queryNoteReceivable")).getBody().getDetails();
    }

    /**
     * Reads once before the loop, so a value that is already done returns without sleeping.
     * Otherwise it rereads every 50 ms for up to 10 seconds. On timeout it returns the last value
     * without failing, leaving the check to the caller's assertions. An interrupt re-sets the
     * thread's flag and polling continues.
     */
    static <T> T await(Supplier<T> read, Predicate<T> done) {
        long end = System.currentTimeMillis() + 10_000;
        T value = read.get();
        while (!done.test(value) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            value = read.get();
        }
        // A supplier that returns null throws NullPointerException here instead of returning null
        // to the caller.
        return Objects.requireNonNull(value);
    }
}
