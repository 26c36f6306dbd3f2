/*
 * Sends signed requests through the gateway's doCustomService and reads the signed response back
 * through TestHost. Each of the seven business types reaches its handler, is refused for lack of a
 * licence and writes one log entry. Requests with no tenant context, an old request time, data
 * changed after signing, or an unknown business type each get their own error.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.log.api.InMemoryLogService;
import kd.ebg.egf.common.entity.service.EBServiceResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EBGatewayTest {

    private static final String[] BIZ_TYPES = {"queryNoteDetail", "queryNoteInfo", "notePayable", "queryNotePayable",
            "noteReceivable", "queryNoteReceivable", "noteStatusUpdate"};

    @BeforeEach
    void start() {
        TestHost.start();
    }

    /**
     * Every call also checks that the ApiResult's success flag agrees with a "success" response
     * code.
     */
    private EBServiceResponse call(Map<String, Object> params) {
        ApiResult result = EBGateway.getInstance().doCustomService(params);
        EBServiceResponse response = TestHost.signedResponse(result);
        assertEquals(result.isSuccess(), "success".equals(response.getResponseCode()));
        return response;
    }

    @Test
    void eachBizTypeReachesItsHandlerAndTheLicenceRefusal() {
        // The log count is taken before the loop, so the final check expects exactly one new entry
        // for each business type.
        int logs = InMemoryLogService.getLogs().size();
        for (String bizType : BIZ_TYPES) {
            EBServiceResponse response = call(TestHost.signed(bizType));
            assertEquals("base_error", response.getResponseCode(), bizType);
            assertTrue(response.getData().contains("no valid licence for tenant " + TestHost.TENANT), response.getData());
        }
        assertEquals(logs + BIZ_TYPES.length, InMemoryLogService.getLogs().size());
    }

    @Test
    void refusedRequestsAnswerTheirErrors() {
        // With a null tenant context, the gateway answers security_error.
        TestHost.context(null);
        EBServiceResponse noTenant = call(TestHost.signed("notePayable"));
        assertEquals("security_error", noTenant.getResponseCode());
        assertTrue(noTenant.getData().contains("不存在"));

        TestHost.context(TestHost.TENANT);
        String data = TestHost.data("notePayable", null);
        // A request time 600,000 ms (ten minutes) before now fails the timeliness check.
        EBServiceResponse late = call(TestHost.signed(TestHost.TENANT, System.currentTimeMillis() - 600_000, "notePayable", data));
        assertTrue(late.getData().contains("请求时效"));

        Map<String, Object> tampered = TestHost.signed("notePayable");
        // Replacing the data after signing leaves the signature covering the old data, so
        // verification fails.
        tampered.put("data", TestHost.data("notePayable", "B2"));
        EBServiceResponse badSign = call(tampered);
        assertEquals("security_error", badSign.getResponseCode());
        assertTrue(badSign.getData().contains("验证签名未通过"));

        // A business type with no handler gets a response code other than "success".
        EBServiceResponse unknown = call(TestHost.signed("payAll"));
        assertFalse("success".equals(unknown.getResponseCode()));
        assertTrue(unknown.getData().contains("未知的业务类型"));
    }
}
