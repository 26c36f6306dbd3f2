/*
 * Shared setup for the mservice tests. start fixes the request context on the calling thread on
 * every call, but does the costly part (key properties, app start, sample account) only on the
 * first successful call, under the class lock. The caller pair signs requests and its public half
 * is set as the app's verify key. The gateway pair's private half is set as the app's signing key,
 * and signedResponse checks responses with the public half.
 */
package kd.ebg.note.mservice;

import com.alibaba.fastjson.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.entity.api.ApiResult;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.framework.security.util.EBFrontUtil;
import kd.ebg.note.mservice.boot.appstarter.EBGAppStarter;

/**
 * The host's part for the tests: the request context, a started app, caller and gateway keys of the
 * test's own, and signed web-API requests.
 */
public final class TestHost {

    public static final String TENANT = "tenant-test";
    public static final String ACC_NO = "6228000011112222";
    private static final KeyPair CALLER = newKeyPair();
    private static final KeyPair GATEWAY = newKeyPair();
    /**
     * Read and written only inside the synchronized start. It is set last, so a start that throws
     * is tried again on the next call.
     */
    private static boolean started;

    private TestHost() {
    }

    /** Sets the host context for this thread and starts the app once. */
    public static synchronized void start() {
        context(TENANT);
        if (!started) {
            // Set before EBGAppStarter.start so the keys are in place when the app comes up.
            System.setProperty(EBFrontUtil.VERIFY_PUBLIC_KEY, b64(CALLER.getPublic().getEncoded()));
            System.setProperty(EBFrontUtil.SIGN_PRIVATE_KEY, b64(GATEWAY.getPrivate().getEncoded()));
            new EBGAppStarter().start();
            // Stored after the app has started. Its login TEST_DC-1 is the one the tests' licence
            // refusals name.
            storeAccount(TENANT, ACC_NO, "TEST_DC-1", "TEST_DC");
            started = true;
        }
    }

    /**
     * Replaces the thread's RequestContext with a new one for the tenant, with user 1001 and login
     * IP 127.0.0.1. Because start calls this, a test that changes the IP gets it reset by the next
     * test.
     */
    public static void context(String tenant) {
        RequestContext context = new RequestContext();
        context.setTenantId(tenant);
        context.setUserId("1001");
        context.setLoginIP("127.0.0.1");
        RequestContext.set(context);
    }

    /** A bank login and an account on it, as the host's data would hold them. */
    public static void storeAccount(String tenant, String accNo, String bankLoginId, String bankVersionId) {
        // Both records carry the tenant as custom_id and share the login number and bank version;
        // the account is tied to its login through these.
        DynamicObject login = BusinessDataServiceHelper.newDynamicObject("ebg_bank_login");
        login.set("number", bankLoginId);
        login.set("custom_id", tenant);
        login.set("bank_version_id", bankVersionId);
        DynamicObject acnt = BusinessDataServiceHelper.newDynamicObject("ebg_bank_acnt");
        acnt.set("acc_no", accNo);
        acnt.set("custom_id", tenant);
        acnt.set("bank_login_id", bankLoginId);
        acnt.set("bank_version_id", bankVersionId);
        acnt.set("currency", "CNY");
        SaveServiceHelper.save(new DynamicObject[]{login, acnt});
    }

    /** The settings of a bank login (ip, ports, charset …), as the host's data would hold them. */
    public static void storeLoginSettings(String tenant, String bankLoginId, Map<String, String> settings) {
        // Saves one ebg_bank_login_param record per map entry, each with its own save call; an
        // empty map saves nothing.
        settings.forEach((key, value) -> {
            DynamicObject param = BusinessDataServiceHelper.newDynamicObject("ebg_bank_login_param");
            param.set("custom_id", tenant);
            param.set("bank_login_id", bankLoginId);
            param.set("param_key", key);
            param.set("param_value", value);
            SaveServiceHelper.save(new DynamicObject[]{param});
        });
    }

    /** The business request the gateway parses out of "data". */
    public static String data(String bizType, String batchSeqId) {
        JSONObject header = new JSONObject();
        header.put("bizType", bizType);
        header.put("subBizType", bizType);
        header.put("accNo", ACC_NO);
        header.put("currency", "CNY");
        // requestTime is the current time in milliseconds. A null batchSeqId is left out of the
        // JSON text by fastjson's default output.
        header.put("requestTime", System.currentTimeMillis());
        JSONObject body = new JSONObject();
        body.put("batchSeqId", batchSeqId);
        JSONObject data = new JSONObject();
        data.put("header", header);
        data.put("body", body);
        return data.toJSONString();
    }

    /** A web-API request signed with the caller's key. */
    public static Map<String, Object> signed(String customerID, long timestamp, String bizType, String data) {
        JSONObject params = new JSONObject();
        params.put("customerID", customerID);
        params.put("timestamp", timestamp);
        params.put("bizType", bizType);
        params.put("version", "1.0");
        params.put("data", data);
        // The signed text is customerID, timestamp, bizType and data joined with no separators,
        // e.g. "tenant-test" + "1700000000000" + "notePayable" + the data JSON.
        params.put("signature", EBFrontUtil.sign(customerID + timestamp + bizType + data, b64(CALLER.getPrivate().getEncoded())));
        params.put("signAlgorithm", "SHA1withRSA");
        return params;
    }

    public static Map<String, Object> signed(String bizType) {
        // Default tenant, current time and no batch sequence ID.
        return signed(TENANT, System.currentTimeMillis(), bizType, data(bizType, null));
    }

    /** The gateway's response, after checking it is signed with the gateway's key. */
    public static EBServiceResponse signedResponse(ApiResult result) {
        EBServiceResponse response = (EBServiceResponse) result.getData();
        // The response signature covers responseCode followed by data; a mismatch fails the test
        // and reports the code.
        if (!EBFrontUtil.verify(response.getResponseCode() + response.getData(), response.getSignature(),
                b64(GATEWAY.getPublic().getEncoded()))) {
            throw new AssertionError("response not signed by the gateway: " + response.getResponseCode());
        }
        return response;
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // Any generator failure is rethrown unchecked, because this runs in static field
            // initializers.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
