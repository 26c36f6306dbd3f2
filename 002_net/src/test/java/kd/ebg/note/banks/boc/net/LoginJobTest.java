package kd.ebg.note.banks.boc.net;

import static kd.ebg.note.banks.boc.net.BocTestSupport.pay;
import static kd.ebg.note.banks.boc.net.BocTestSupport.payable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.stubs.front.boc.BocFront;

import org.junit.jupiter.api.Test;

/**
 * The sign-on every operation goes through (LoginImpl, LoginAccess, LoginAccessManager): one session is taken (b2e0001)
 * and reused while its cached token lives; a session the bank ended is answered B107 and its token dropped, so the next
 * operation takes a new one; a refused sign-on fails the operation with the bank's answer.
 */
class LoginJobTest {

    /**
     * Ids of their own, so the sessions of other tests on the shared front-end stay apart.
     */
    private static final String LOGIN = "BOCN-L-LOGIN";
    private static final String ACC = "410000000401";

    @Test
    void sessionIsTakenReusedAndRenewed() {
        BocFront front = BocTestSupport.front();
        front.customer("C4001", "pw4001");
        BocTestSupport.login(LOGIN, ACC, "C4001", "pw4001", "北京测试签到有限公司");
        // Sign-ons are counted from here, since earlier tests on the same front-end also signed
        // on.
        int signOns = front.received("b2e0001").size();

        issue("BOCN-L-1").forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg()));
        issue("BOCN-L-2").forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg()));
        // Two batches needed only one sign-on.
        assertEquals(signOns + 1, front.received("b2e0001").size());
        assertEquals("pw4001", last(front, "b2e0001").rows().get(0).getChildText("oprpwd"));
        // 4 is two batches of two notes each, with one issue request per note. All four carry the
        // same token.
        List<String> tokens = tokens(front, 4);
        assertEquals(1, tokens.stream().distinct().count(), tokens.toString());
        assertTrue(tokens.get(0).startsWith("TK"));
        BocTestSupport.context(LOGIN, ACC, "notePayable", "remit_register");
        // With the context just set, searchLock() without an argument gives the same access as
        // naming the login.
        assertSame(LoginAccessManager.searchLock(LOGIN), LoginAccessManager.searchLock());

        // the bank ends its sessions: the cached token is still sent once, answered B107 and dropped
        front.expireSessions();
        NotePayableInfo ended = pay(LOGIN, ACC, "BOCN-L-3", "remit_register",
                List.of(payable("t1", "10.00", null, "650001", "1"))).get(0);
        assertEquals(PaymentState.FAIL.getId(), ended.getStatus());
        assertEquals("B107", ended.getBankStatus());
        // The ended session failed the batch with B107 without a new sign-on.
        assertEquals(signOns + 1, front.received("b2e0001").size());

        // so the next operation signs on again
        issue("BOCN-L-4").forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg()));
        assertEquals(signOns + 2, front.received("b2e0001").size());
        // The last batch's two requests carry a token other than the first session's.
        assertNotEquals(tokens.get(0), tokens(front, 2).get(0));
    }

    @Test
    void refusedSignOnFailsTheOperation() {
        BocFront front = BocTestSupport.front();
        front.customer("C4002", "pw4002");
        // Suffixed ids keep this login apart from the first test's. The stored password differs
        // from the customer's.
        BocTestSupport.login(LOGIN + "X", ACC + "9", "C4002", "wrong-password", "北京测试签到有限公司");
        int sent = front.received("b2e0101").size();
        NotePayableInfo info = pay(LOGIN + "X", ACC + "9", "BOCN-L-X", "remit_register",
                List.of(payable("x1", "10.00", null, "650001", "1"))).get(0);
        assertEquals(PaymentState.FAIL.getId(), info.getStatus());
        assertTrue(info.getErrorMsg().contains("签到（登录）失败:[rspcod:B011"), info.getErrorMsg());
        // A refused sign-on sends no issue request at all.
        assertEquals(sent, front.received("b2e0101").size());
    }

    private static List<NotePayableInfo> issue(String batch) {
        return pay(LOGIN, ACC, batch, "remit_register", List.of(payable("t1", "10.00", null, "650001", "1"),
                payable("t2", "20.00", null, "650002", "1")));
    }

    /** The session tokens of the last n issue requests. */
    private static List<String> tokens(BocFront front, int n) {
        List<BocFront.Received> issues = front.received("b2e0101");
        // n must not exceed the number of issue requests received, or subList throws.
        return issues.subList(issues.size() - n, issues.size()).stream().map(r -> r.token).collect(Collectors.toList());
    }

    private static BocFront.Received last(BocFront front, String trncod) {
        List<BocFront.Received> received = front.received(trncod);
        return received.get(received.size() - 1);
    }
}
