/*
 * Builds, once per JVM, the host-side state the note tests need, and offers helpers that call the
 * note methods as a request handler would. start brings up TestHost and CmbFront and makes an SM2
 * platform key pair and per-login keys. It hands the public halves to the front and stores the
 * private halves and symmetric keys as ciphered aqap_bd_cert records, then registers three logins
 * with their accounts. Each request helper builds an EBHeader and a body, installs an EBContext
 * through context and runs the method. The payment and receipt helpers then poll the stored infos
 * with await until the bank task has rewritten them. front, bankKey and the batch counter are
 * shared static state, so start must run before any helper.
 */
package kd.ebg.note.banks.cmb.opa.service;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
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
import kd.ebg.note.common.framework.properties.PropertyConfigItem;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.cmb.CmbFront;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/**
 * The host's part for this bank's tests: the app started once, the front-end stand-in, keys made here and stored
 * as the host stores them (aqap_bd_cert, ciphered), an SM login (drawer A, payee B, endorsee C, and X whose
 * business mode is not set), an AES login (D, E) and one without its customer number (Y), and the 013 methods called
 * as the handler calls them.
 */
final class Cmb {

    static final String VERSION = "CMB_OPA";
    static final String LOGIN = "CMB-T-SM";
    static final String UID = "N000100001";
    static final String AES_LOGIN = "CMB-T-AES";
    static final String AES_UID = "N000200002";
    static final String A = "755900000001";
    static final String B = "755900000002";
    static final String C = "755900000003";
    static final String X = "755900000009";
    static final String D = "755900000011";
    static final String E = "755900000012";
    /** On a login whose customer number (lgnnam) is not set. */
    static final String Y = "755900000021";
    /**
     * Holder names, written into each account record by login and used for payee and endorsee
     * names; an account missing from this map gets a null name.
     */
    static final Map<String, String> NAMES = Map.of(A, "甲公司", B, "乙公司", C, "丙公司", X, "戊公司", D, "丁公司", E, "己公司", Y, "庚公司");
    /**
     * Set once by start; a non-null value makes later start calls skip the setup.
     */
    static CmbFront front;
    /**
     * The platform public-key record: start creates it with empty content, and every useSm call
     * rewrites it.
     */
    private static DynamicObject bankKey;
    /**
     * Read and incremented only inside the synchronized batch, so concurrent callers get distinct
     * numbers.
     */
    private static int batches;

    private Cmb() {
    }

    static synchronized void start() throws Exception {
        // Placed before the guard, so every call reaches TestHost.start even when the rest of the
        // setup is already done.
        TestHost.start();
        if (front != null) {
            return;
        }
        front = CmbFront.start();
        // The public point goes to the front, and the 32-byte private scalar goes Base64-encoded
        // into the platform private-key record.
        AsymmetricCipherKeyPair platform = sm2KeyPair();
        front.platform(point(platform));
        storeCert("plateForm_private_certInfo", null, Base64.getEncoder().encodeToString(scalar(platform)));
        // Stored with empty content here; useSm(true) at the end of start fills it.
        bankKey = storeCert("plateForm_public_certInfo", null, "");

        // 16 random ASCII characters, so the key is 16 bytes in UTF-8.
        String sm4Key = randomKey(16);
        AsymmetricCipherKeyPair user = sm2KeyPair();
        // The front learns this login's UID, symmetric key and public point. login then stores the
        // same symmetric key and the matching private scalar on the host, so both ends hold paired
        // material.
        front.client(UID, true, sm4Key, point(user));
        login(LOGIN, UID, "SM", sm4Key, Base64.getEncoder().encodeToString(scalar(user)), A, B, C, X);

        // 32 ASCII characters, so the key is 32 bytes.
        String aesKey = randomKey(32);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair rsa = generator.generateKeyPair();
        // The JDK's RSA keys encode as X.509 for the public half, which goes to the front, and
        // PKCS#8 for the private half, which is stored Base64-encoded.
        front.client(AES_UID, false, aesKey, rsa.getPublic().getEncoded());
        login(AES_LOGIN, AES_UID, "AES", aesKey, Base64.getEncoder().encodeToString(rsa.getPrivate().getEncoded()), D, E);

        // A null uid leaves lgnnam out of the settings. This login reuses the SM login's symmetric
        // key and user private key, so the missing customer number is the only difference.
        login("CMB-T-NONAME", null, "SM", sm4Key, Base64.getEncoder().encodeToString(scalar(user)), Y);

        // Every account except X gets business mode MOD01, which is what leaves X without one.
        for (String acc : new String[]{A, B, C, D, E, Y}) {
            property(BankBusinessConfig.cmb_opa_S4001_busmod).setCurrentValuesWithObjectID(acc, List.of("MOD01"));
        }
        // Links the bank version to its bank keyword on the host.
        DynamicObject keyword = BusinessDataServiceHelper.newDynamicObject("ebg_bank_keywords");
        keyword.set("bank_version_id", VERSION);
        keyword.set("keyword", "招商银行");
        SaveServiceHelper.save(new DynamicObject[]{keyword});
        // The front's SM2 key is the stored bank key until useSm(false) is called.
        useSm(true);
    }

    /**
     * The bank's public key, one per bank version: the stand-in's SM2 key for the SM login, its RSA key for the AES
     * login.
     */
    static void useSm(boolean sm) throws Exception {
        // custom_id and number are read back from the record so the seed matches the one storeCert
        // used. cipher turns a null part into an empty one, so a null and an empty custom_id give
        // the same seed.
        bankKey.set("bank_config_value_tag", cipher(Base64.getEncoder().encodeToString(sm ? front.sm2PublicKey() : front.rsaPublicKey()),
                bankKey.getString("custom_id"), bankKey.getString("number")));
        SaveServiceHelper.save(new DynamicObject[]{bankKey});
    }

    static PropertyConfigItem property(String key) {
        // Linear search over every config item by key; an unknown key makes orElseThrow throw
        // NoSuchElementException.
        return new BankBusinessConfig().getAllPropertyConfigItems().stream().filter(i -> key.equals(i.getKey())).findFirst().orElseThrow();
    }

    private static void login(String loginId, String uid, String signType, String symmetricKey, String privateKey, String... accounts) {
        Map<String, String> settings = new HashMap<>();
        settings.put("ip", "127.0.0.1");
        settings.put("exchangePort", String.valueOf(front.port()));
        settings.put("exchangeUri", "/cdcserver/api/v2");
        settings.put("exchangeProtocol", "HTTP");
        settings.put("charset", "UTF-8");
        settings.put("timeout", "1");
        // Without a uid there is no lgnnam entry at all, which is the state the Y account's login
        // needs.
        if (uid != null) {
            settings.put("lgnnam", uid);
        }
        settings.put("sign_type", signType);
        TestHost.storeLoginSettings(TestHost.TENANT, loginId, settings);
        // Each account is bound to this login and version first, so loadSingle can find its record
        // by account number and tenant.
        for (String acc : accounts) {
            TestHost.storeAccount(TestHost.TENANT, acc, loginId, VERSION);
            DynamicObject acnt = BusinessDataServiceHelper.loadSingle(BankAcntRepository.ENTITY, "acc_no",
                    new QFilter[]{new QFilter("acc_no", "=", acc), new QFilter("custom_id", "=", TestHost.TENANT)});
            acnt.set("acc_name", NAMES.get(acc));
            acnt.set("bank_name", "招商银行深圳分行");
            acnt.set("cnaps", "308584000013");
            SaveServiceHelper.save(new DynamicObject[]{acnt});
        }
        // Every login keeps its symmetric key under aes_key and its private key under rsa_key,
        // whatever the sign type. For an SM login these hold the 16-character key and the SM2
        // scalar.
        storeCert("aes_key", loginId, symmetricKey);
        storeCert("rsa_key", loginId, privateKey);
    }

    /** A login's key (per login and customer), or a platform key of the bank version when loginId is null. */
    private static DynamicObject storeCert(String configId, String loginId, String content) {
        DynamicObject cert = BusinessDataServiceHelper.newDynamicObject("aqap_bd_cert");
        cert.set("bank_config_id", configId);
        cert.set("bank_version_id", VERSION);
        // Login keys are ciphered with the tenant as customer and no file id, and platform keys
        // with no customer and their own number, so the two kinds use different seeds.
        if (loginId != null) {
            cert.set("bank_login_id", loginId);
            cert.set("custom_id", TestHost.TENANT);
            cert.set("type", "bankLoginCer");
            cert.set("bank_config_value_tag", cipher(content, TestHost.TENANT, null));
        } else {
            cert.set("number", "CMB-PF-" + configId);
            cert.set("type", "plateFormCer");
            cert.set("bank_config_value_tag", cipher(content, null, "CMB-PF-" + configId));
        }
        SaveServiceHelper.save(new DynamicObject[]{cert});
        return cert;
    }

    /** A file as the host keeps it: "v1:" and the Base64 of its DESede cipher text under the customer's and file's key. */
    private static String cipher(String content, String customId, String certId) {
        try {
            // For the platform private key the seed is ":1:CMB-PF-plateForm_private_certInfo"; for
            // a login key it is the tenant followed by ":1:".
            String seed = (customId == null ? "" : customId) + ":1:" + (certId == null ? "" : certId);
            // SHA-256 yields 32 bytes, and the first 24 become the three-key DESede key.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)), 24);
            // ECB with PKCS5 padding adds 1 to 8 bytes, so a 16-character key becomes 24 bytes of
            // cipher text and 32 characters of Base64.
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return "v1:" + Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any JCE failure surfaces as an unchecked IllegalStateException, so storeCert and
            // useSm need not declare it.
            throw new IllegalStateException(e);
        }
    }

    private static AsymmetricCipherKeyPair sm2KeyPair() {
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        // Uses the standard SM2 curve parameters with a fresh SecureRandom, so each call yields a
        // new pair.
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN(), sm2.getH()), new SecureRandom()));
        return generator.generateKeyPair();
    }

    private static byte[] scalar(AsymmetricCipherKeyPair pair) {
        // BigInteger.toByteArray is minimal two's complement: it gives 33 bytes when the top bit
        // of a 32-byte value is set, and fewer than 32 when the value starts with zero bytes.
        byte[] d = ((ECPrivateKeyParameters) pair.getPrivate()).getD().toByteArray();
        byte[] out = new byte[32];
        // Right-aligns the value in exactly 32 bytes. From 33 bytes it drops the sign byte (source
        // offset 1, length 32); from 31 bytes it copies all 31 to offset 1, leaving one leading
        // zero.
        System.arraycopy(d, Math.max(0, d.length - 32), out, Math.max(0, 32 - d.length), Math.min(32, d.length));
        return out;
    }

    private static byte[] point(AsymmetricCipherKeyPair pair) {
        // Uncompressed SEC1 form: 0x04 followed by the 32-byte X and Y, 65 bytes in all.
        return ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
    }

    private static String randomKey(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < length; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        return key.toString();
    }

    /** A batch id no other run in this JVM uses. */
    static synchronized String batch(String prefix) {
        // % binds before +, so only the last five digits of the millisecond clock appear. With the
        // clock ending in 12345, the third call with prefix issue gives CMB-issue-12345-3.
        return "CMB-" + prefix + "-" + System.currentTimeMillis() % 100000 + "-" + ++batches;
    }

    static String login(String acc) {
        // D and E map to the AES login, Y to the login without a customer number, and every other
        // account, X included, to the SM login.
        return acc.equals(D) || acc.equals(E) ? AES_LOGIN : acc.equals(Y) ? "CMB-T-NONAME" : LOGIN;
    }

    /** The context the handler sets before the method runs. */
    static EBContext context(String acc, String bizName) {
        // Sets the host's tenant context before the EBContext is built and the account is looked
        // up.
        TestHost.context(TestHost.TENANT);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(login(acc)).bankVersionID(VERSION).bizName(bizName).subBizName(bizName).build();
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(acc, TestHost.TENANT));
        // Installed through EBContext.setContext and also returned, to be passed to
        // executeClientRequest.
        EBContext.setContext(context);
        return context;
    }

    static EBHeader header(String acc, String bizType, String subBizType) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(acc);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /** A note the drawer issues to payee; billNo and the sub-range only when the note exists already. */
    static NotePayableDetail payable(String batch, int i, String amount, String payee, QueryNotePayableDetail note) {
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(batch + "-" + i);
        // An amount that is not a plain decimal makes new BigDecimal throw NumberFormatException;
        // a valid one keeps its scale, so "700.00" stays 700.00.
        detail.setAmount(new BigDecimal(amount));
        detail.setDraftType("AC01");
        detail.setBookingDate(LocalDate.now());
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setTransferFlag("EM00");
        detail.setGrdBag("1");
        detail.setPayeeAccNo(payee);
        detail.setPayeeAccName(NAMES.get(payee));
        detail.setPayeeBankName("招商银行上海分行");
        detail.setPayeeCnapsCode("308290003020");
        detail.setAcceptorAccName("中国工商银行");
        detail.setAcceptorBankName("中国工商银行上海分行");
        detail.setAcceptorBankCnaps("102290000019");
        detail.setDesc("货款" + i);
        // Without a note the detail carries no bill number or range, which is the issuing case.
        if (note != null) {
            detail.setBillNo(note.getBillNo());
            detail.setStartNo(note.getStartNo());
            detail.setEndNo(note.getEndNo());
        }
        return detail;
    }

    /** notePayable for acc, then waits until the bank task has stored an answer for every note. */
    static List<NotePayableInfo> pay(String acc, String batch, String subBizType, List<NotePayableDetail> details) throws Exception {
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // The sum keeps its scale and is written without an exponent, so 700.00 and 800.00 give
        // "1500.00".
        body.setTotalAmount(details.stream().map(NotePayableDetail::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header(acc, "notePayable", subBizType));
        request.setBody(body);
        // The method's own answer is ignored; the result comes from the stored infos.
        new NotePayableMethod().executeClientRequest(request, context(acc, "notePayable"));
        return await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(i -> i.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    /** queryNotePayable for the batch; after the bank query task has stored its answer, the method's answer. */
    static List<QueryNotePayableDetail> queryPay(String acc, String batch) throws Exception {
        // Update times of the infos that are still neither SUCCESS nor FAIL, taken before the
        // query runs.
        List<LocalDateTime> before = NotePayableInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .filter(i -> i.getStatus() != PaymentState.SUCCESS.getId() && i.getStatus() != PaymentState.FAIL.getId())
                .map(NotePayableInfo::getUpdateTime).toList();
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batch);
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(header(acc, "queryNotePayable", "queryNotePayable"));
        request.setBody(body);
        // The first call's answer is discarded.
        new QueryNotePayableMethod().executeClientRequest(request, context(acc, "queryNotePayable"));
        // Done once no info still carries one of those update times, that is, once each open info
        // has been rewritten; finished infos pass at once. After 15 seconds await gives up anyway,
        // and the next call answers from whatever is stored.
        await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().noneMatch(i -> before.contains(i.getUpdateTime())));
        // A second call with the same request and a fresh context reads the answers stored by
        // then.
        return new QueryNotePayableMethod().executeClientRequest(request, context(acc, "queryNotePayable")).getBody().getDetails();
    }

    /** A receivable detail for a note (its number, sub-range and amount). */
    static NoteReceivableDetail receivable(String batch, int i, QueryNotePayableDetail note, String amount) {
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(batch + "-" + i);
        detail.setBillNo(note.getBillNo());
        detail.setStartNo(note.getStartNo());
        detail.setEndNo(note.getEndNo());
        detail.setOppAmount(amount);
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setDesc("收票" + i);
        return detail;
    }

    /** noteReceivable for acc, then waits until the bank task has stored an answer for every note. */
    static List<NoteReceivableInfo> receive(String acc, String batch, String subBizType, List<NoteReceivableDetail> details) throws Exception {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // oppAmount is a string, so each one is parsed before summing.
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
        // Same before-and-after scheme as queryPay, applied to the receivable infos.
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

    /** Notes the drawer issued to the payee (waiting for the payee's receipt), as the query answered them. */
    static List<QueryNotePayableDetail> issue(String drawer, String payee, String... amounts) throws Exception {
        String batch = batch("issue");
        List<NotePayableDetail> notes = new ArrayList<>();
        for (String amount : amounts) {
            // Details are numbered from 1 in the order of the amounts, so the i-th amount gets the
            // seq id batch-i.
            notes.add(payable(batch, notes.size() + 1, amount, payee, null));
        }
        // Notes go out under sub-business remit_register; queryPay then returns them with their
        // bill numbers and ranges.
        pay(drawer, batch, "remit_register", notes);
        return queryPay(drawer, batch);
    }

    /** queryNoteDetail for the notes waiting for acc's answer (tranType "10" reads their endorsements too). */
    static List<Detail> detail(String acc, String draftType, String tranType) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType(draftType);
        body.setTranType(tranType);
        body.setIsNewECDS("0");
        body.setPageNum(1);
        // The due-date window runs from today to one year ahead, both written as yyyyMMdd.
        body.setStartDueDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setEndDueDate(LocalDate.now().plusYears(1).format(DateTimeFormatter.BASIC_ISO_DATE));
        NoteDetailRequest request = new NoteDetailRequest();
        // Header and context both name the reply sub-business, whatever tranType is asked for.
        request.setHeader(header(acc, "queryNoteDetail", "reply"));
        request.setBody(body);
        // Returns the method's own answer directly, with no waiting.
        return new NoteDetailMethod().executeClientRequest(request, context(acc, "reply")).getBody().getDetails();
    }

    static <T> T await(Supplier<T> read, Predicate<T> done) {
        // 15-second deadline, polled every 50 ms. The first read comes before any check, so a
        // value that is already done returns without sleeping.
        long end = System.currentTimeMillis() + 15_000;
        T value = read.get();
        while (!done.test(value) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
            value = read.get();
        }
        // Returns the last read even if done never held, so callers must check the result
        // themselves; only a null read fails here, with NullPointerException.
        return Objects.requireNonNull(value);
    }
}
