/*
 * Sends note-payable headers through EBServiceHandlerContainer, each built to fail one check, and
 * asserts on the refusal message. Settings are changed by editing the current values of
 * SystemPropertyConfig items. Those values outlive the instance used to set them, so each test
 * clears them afterwards.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;
import kd.ebg.note.common.framework.properties.SystemPropertyConfig;
import kd.ebg.note.mservice.boot.handler.EBServiceHandlerContainer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the handler checks before the business method: account, IP, data centre, currency, then the licence. */
class HandlerChecksTest {

    /**
     * Client name sent along with the identification code in the data-centre test.
     */
    private static final String NEXT_CLOUD = "金蝶下一代云ERP";

    @BeforeEach
    void start() {
        TestHost.start();
    }

    @AfterEach
    void reset() {
        // Resets every key a test may set to null; otherwise one test's IP or data-centre settings
        // would carry into the next.
        for (String key : new String[]{"datacenter_check", "datacenter_list", "ip_matching_mode", "config_ip_list"}) {
            setting(key, null);
        }
    }

    private static void setting(String key, List<String> values) {
        for (PropertyConfigItem item : new SystemPropertyConfig().getAllPropertyConfigItems()) {
            if (item.getKey().equals(key)) {
                item.setCurrentValues(values);
            }
        }
    }

    /**
     * Builds the header, runs it through the enhanced handler and requires the refusal to come
     * from the pre-check stage (inner exception "preException") before returning its message.
     */
    private static String refusal(String tenant, String accNo, String currency, String clientName, String code) {
        EBHeader header = new EBHeader();
        header.setBizType("notePayable");
        header.setSubBizType("notePayable");
        header.setCustomId(tenant);
        header.setAccNo(accNo);
        header.setCurrency(currency);
        header.setClientName(clientName);
        header.setIdentificationCode(code);
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header);
        EBResponse response = EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
        assertEquals("preException", response.getException().getInnerException());
        return response.getException().getMessage();
    }

    @Test
    void accountMustBeOnFileForTheTenant() {
        assertTrue(refusal(TestHost.TENANT, "999", "CNY", null, null).contains("账号[999]不存在"));
        // The known account is refused under another tenant, so the account lookup is made per
        // tenant.
        assertTrue(refusal("other-tenant", TestHost.ACC_NO, "CNY", null, null).contains("不存在"));
    }

    @Test
    void currencyMustBeIso() {
        assertTrue(refusal(TestHost.TENANT, TestHost.ACC_NO, "XYZ", null, null).contains("XYZ不是银企支持的标准币别"));
    }

    @Test
    void blackListedIpIsRefused() {
        RequestContext.get().setLoginIP("127.1.2.3");
        // With ip_matching_mode set to false, listed addresses are refused. A range such as 1-5 in
        // the third part covers 2, and an exact address in a later list entry also matches.
        setting("ip_matching_mode", List.of("false"));
        setting("config_ip_list", List.of("127.1.1-5.3"));
        assertTrue(refusal(TestHost.TENANT, TestHost.ACC_NO, "CNY", null, null).contains("127.1.2.3 在黑名单中"));
        setting("config_ip_list", List.of("127.9.1-5.3", "127.1.2.3"));
        assertTrue(refusal(TestHost.TENANT, TestHost.ACC_NO, "CNY", null, null).contains("127.1.2.3 在黑名单中"));
    }

    @Test
    void dataCentreCodeIsCheckedThenTheLicenceRefuses() {
        setting("datacenter_check", List.of("true"));
        setting("datacenter_list", List.of("dc-1"));
        // dc-2 is not in datacenter_list, so the identification check refuses it. dc-1 passes and
        // reaches the licence check, whose message names the tenant and TestHost's login
        // TEST_DC-1.
        assertTrue(refusal(TestHost.TENANT, TestHost.ACC_NO, "CNY", NEXT_CLOUD, "dc-2").contains("客户认证标识码认证失败"));
        assertEquals("no valid licence for tenant " + TestHost.TENANT + ", bank login TEST_DC-1",
                refusal(TestHost.TENANT, TestHost.ACC_NO, "CNY", NEXT_CLOUD, "dc-1"));
    }
}
