/*
 * Calls each note web-API service with requests signed by TestHost and checks that the gateway
 * signed each response. A well-formed request for a service's own biz type passes the earlier
 * steps and stops at the licence refusal. A mismatched tenant or biz type is refused earlier, with
 * its own response code. noteService is also checked as the JSON-text entry point.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.note.mservice.impl.NoteDetailService;
import kd.ebg.note.mservice.impl.NotePayableService;
import kd.ebg.note.mservice.impl.NoteReceivableService;
import kd.ebg.note.mservice.impl.NoteStatusUpdateService;
import kd.ebg.note.mservice.impl.QueryNoteInfoService;
import kd.ebg.note.mservice.impl.QueryNotePayableService;
import kd.ebg.note.mservice.impl.QueryNoteReceivableService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebApiServicesTest {

    @BeforeEach
    void start() {
        TestHost.start();
    }

    private static Map<String, IBillWebApiPlugin> services() {
        // A linked map keeps the services in a fixed order across runs.
        Map<String, IBillWebApiPlugin> services = new LinkedHashMap<>();
        services.put("queryNoteDetail", new NoteDetailService());
        services.put("queryNoteInfo", new QueryNoteInfoService());
        services.put("notePayable", new NotePayableService());
        services.put("queryNotePayable", new QueryNotePayableService());
        services.put("noteReceivable", new NoteReceivableService());
        services.put("queryNoteReceivable", new QueryNoteReceivableService());
        services.put("noteStatusUpdate", new NoteStatusUpdateService());
        return services;
    }

    @Test
    void eachServiceDispatchesItsOwnBizTypeUpToTheLicence() {
        services().forEach((bizType, service) -> {
            EBServiceResponse response = TestHost.signedResponse(service.doCustomService(TestHost.signed(bizType)));
            // base_error with the licence message shows that the request got past the signature,
            // tenant and biz-type checks. bizType labels the service that failed.
            assertEquals("base_error", response.getResponseCode(), bizType);
            assertTrue(response.getData().contains("no valid licence"), response.getData());
        });
    }

    @Test
    void serviceRefusesAnotherTenantAndAnotherBizType() {
        NotePayableService service = new NotePayableService();
        String data = TestHost.data("notePayable", null);
        EBServiceResponse otherTenant = TestHost.signedResponse(service.doCustomService(
                TestHost.signed("other-tenant", System.currentTimeMillis(), "notePayable", data)));
        assertEquals("security_error", otherTenant.getResponseCode());
        assertTrue(otherTenant.getData().contains("不匹配"));

        // A noteReceivable request sent to the payable service is refused as an unknown business
        // type.
        EBServiceResponse otherType = TestHost.signedResponse(service.doCustomService(TestHost.signed("noteReceivable")));
        assertEquals("biz_error", otherType.getResponseCode());
        assertTrue(otherType.getData().contains("未知的业务类型"));
    }

    @Test
    void noteServiceTakesAndAnswersJsonText() {
        String answer = new EBSyncServiceImpl().noteService(JSON.toJSONString(TestHost.signed("queryNoteInfo")));
        JSONObject result = JSON.parseObject(answer);
        // success is false, and the licence refusal sits in data.data of the returned JSON.
        assertFalse(result.getBooleanValue("success"));
        assertTrue(result.getJSONObject("data").getString("data").contains("no valid licence"));
    }
}
