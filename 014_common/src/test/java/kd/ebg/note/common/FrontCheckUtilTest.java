/*
 * Exercises the front-end request checks: the timestamp window, tenant matching, the IP allow and
 * block lists, and the database patch check.
 */
package kd.ebg.note.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.common.front.api.boot.utils.FrontCheckUtil;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class FrontCheckUtilTest {

    private static EBServiceRequest request(String customerID, long timestamp) {
        EBServiceRequest request = new EBServiceRequest();
        request.setCustomerID(customerID);
        request.setTimestamp(timestamp);
        return request;
    }

    @Test
    void timeWindowRunsFromLimitBeforeNowToTolerateAfter() {
        // The clock is read once for all three calls, and the 10 000 ms margins on either side of
        // the 60 000 ms limit keep the results stable while the test runs.
        long now = System.currentTimeMillis();
        assertTrue(FrontCheckUtil.checkTimeLimited(request("t", now - 50_000), 60_000, 1_000));
        assertFalse(FrontCheckUtil.checkTimeLimited(request("t", now - 70_000), 60_000, 1_000));
        // This two-argument overload takes no tolerance and rejects a timestamp 5 000 ms ahead,
        // while the calls above allow 1 000 ms.
        assertFalse(FrontCheckUtil.checkTimeLimited(request("t", now + 5_000), 60_000));
    }

    @Test
    void requestMustNameItsTenant() {
        FrontCheckUtil.checkRequest(request("t", 1L), "t");
        assertThrows(IllegalArgumentException.class, () -> FrontCheckUtil.checkRequest(request("t", 1L), "u"));
        // A blank customer ID fails even when no tenant is given to compare against.
        assertThrows(IllegalArgumentException.class, () -> FrontCheckUtil.checkRequest(request(" ", 1L)));
        assertThrows(IllegalArgumentException.class, () -> FrontCheckUtil.checkRequest(null));
    }

    @Test
    void blockListWinsOverAllowList() {
        // When both lists are null, every address passes; a non-null list holds newline-separated
        // addresses.
        assertTrue(FrontCheckUtil.checkIPAllow("127.0.0.1", null, null));
        assertTrue(FrontCheckUtil.checkIPAllow("127.0.0.1", "127.0.0.2\n127.0.0.1", null));
        assertFalse(FrontCheckUtil.checkIPAllow("127.0.0.3", "127.0.0.2\n127.0.0.1", null));
        assertFalse(FrontCheckUtil.checkIPAllow("127.0.0.1", "127.0.0.1", "127.0.0.1"));
    }

    @Test
    void missingPatchFileIsReported() {
        assertThrows(EBServiceException.class, () -> FrontCheckUtil.checkDataBase(Optional.empty()));
    }
}
