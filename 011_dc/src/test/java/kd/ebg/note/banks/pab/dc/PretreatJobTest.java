/*
 * Checks that pretreatment routes each payable and receivable sub-business type to its submit
 * class and its query class, and sets the package key and status. The test builds one info per map
 * key and runs preTreatment on the whole list. It then turns each stored class name back into an
 * instance through BankBundleManager, under the same bank version, and compares that instance's
 * exact class with the expected pair. The payable half runs under the notePayable context and the
 * receivable half under the noteReceivable context. Each half ends with a type that has no route
 * and expects an EBServiceException that names that type.
 */
package kd.ebg.note.banks.pab.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.pab.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.receive.QueryReceivePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.receive.ReceivePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.util.NotePayableUtil;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.util.NoteReceivableUtil;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;

/**
 * The PAB payable and receivable pretreat classes as the 013 methods run them (preTreatment before packaging):
 * each sub-business type gets its submit and query class, both found again by name as the bank tasks look them
 * up, and the batch as package key; types without a route are refused.
 */
class PretreatJobTest {

    /**
     * Sets only the fields this test needs: the bank version, a batch ID shared by every payable
     * info, and a detail ID built from the type (for example "d-remit_accept"), so each info in
     * the batch has its own detail ID.
     */
    private static NotePayableInfo payable(String subBizType) {
        NotePayableInfo info = new NotePayableInfo();
        info.setBankVersionID("PAB_DC");
        info.setBatchSeqId("PAB-PRE-P");
        info.setDetailSeqId("d-" + subBizType);
        info.setSubBizType(subBizType);
        return info;
    }

    /**
     * Same shape as the payable builder but with its own batch ID, so the package-key check can
     * tell a receivable batch from a payable one.
     */
    private static NoteReceivableInfo receivable(String subBizType) {
        NoteReceivableInfo info = new NoteReceivableInfo();
        info.setBankVersionID("PAB_DC");
        info.setBatchSeqId("PAB-PRE-R");
        info.setDetailSeqId("d-" + subBizType);
        info.setSubBizType(subBizType);
        return info;
    }

    @Test
    void payableAndReceivableTypesAreRoutedToTheirClasses() {
        // Starts the host and sets the notePayable context before any bundle lookup or
        // pretreatment; the receivable half switches the context again further down.
        PabDcTestHost.start();
        PabDcTestHost.context("notePayable", "notePayable");
        BankBundleManager bundles = BankBundleManager.getInstance();
        // Maps each type to a pair in the order submit class (index 0), then query class (index
        // 1). Map.of has no fixed iteration order, so the info list order can change between runs.
        // For that reason the loop finds the expected pair by the info's own type and not by its
        // position.
        Map<String, List<Class<?>>> payables = Map.of(
                "remit_register", List.of(RegisterNotePayableImpl.class, QueryRegisterNotePayableImpl.class),
                "remit_accept", List.of(AcceptNotePayableImpl.class, QueryAcceptNotePayableImpl.class),
                "remit_cancle", List.of(CancleNotePayableImpl.class, QueryCancleNotePayableImpl.class),
                "remit_receive", List.of(ReceivePayableImpl.class, QueryReceivePayableImpl.class));
        List<NotePayableInfo> payableInfos = payables.keySet().stream().map(PretreatJobTest::payable).toList();
        // preTreatment fills the infos in place, and the loop below reads back the fields it set
        // on the same objects.
        NotePayableUtil.preTreatment(payableInfos);
        for (NotePayableInfo info : payableInfos) {
            List<Class<?>> classes = payables.get(info.getSubBizType());
            // The stored class name is resolved to an instance, and assertSame on getClass needs
            // the exact class, so a subclass or a proxy of the expected class would fail.
            assertSame(classes.get(0), bundles.getImplByClassName("PAB_DC", INotePayable.class, info.getImplClassName()).getClass());
            assertSame(classes.get(1), bundles.getImplByClassName("PAB_DC", IQueryNotePayable.class, info.getQueryImplClassName()).getClass());
            assertEquals("PAB-PRE-P", info.getPackageKey());
            // Payable pretreatment is expected to leave every routed info in the INITIAL state.
            assertEquals(PaymentState.INITIAL.getId(), info.getStatus());
        }
        // remit_revocation has no payable route under this bank version. Note that the message
        // shows the type in upper case ("REMIT_REVOCATION"), while the receivable message below
        // keeps the type as given.
        assertEquals("未找到REMIT_REVOCATION业务的实现类型。", assertThrows(EBServiceException.class,
                () -> NotePayableUtil.preTreatment(List.of(payable("remit_revocation")))).getMessage());

        // The same BankBundleManager instance is reused; only the context changes before
        // receivable pretreatment.
        PabDcTestHost.context("noteReceivable", "noteReceivable");
        // note_discount and note_discountAmount both expect the same pair of discount classes, so
        // two different types share one route.
        Map<String, List<Class<?>>> receivables = Map.of(
                "note_signin", List.of(SigninNoteReceivableImpl.class, QuerySigninNoteReceivableImpl.class),
                "note_endorse", List.of(EndorseNoteReceivableImpl.class, QueryEndorseNoteReceivableImpl.class),
                "note_discount", List.of(DiscountNoteReceivableImpl.class, QueryDiscountNoteReceivableImpl.class),
                "note_discountAmount", List.of(DiscountNoteReceivableImpl.class, QueryDiscountNoteReceivableImpl.class),
                "pledge_note", List.of(PledgeNoteReceivableImpl.class, QueryPledgeNoteReceivableImpl.class),
                "present_payment", List.of(PaymentNoteReceivableImpl.class, QueryPaymentNoteReceivableImpl.class),
                "note_cancle", List.of(CancleNoteReceivableImpl.class, QueryCancleNoteReceivableImpl.class));
        List<NoteReceivableInfo> receivableInfos = receivables.keySet().stream().map(PretreatJobTest::receivable).toList();
        NoteReceivableUtil.preTreatment(receivableInfos);
        for (NoteReceivableInfo info : receivableInfos) {
            List<Class<?>> classes = receivables.get(info.getSubBizType());
            // Same round trip as for payables: the class name is stored, then resolved, then
            // compared by exact class.
            assertSame(classes.get(0), bundles.getImplByClassName("PAB_DC", INoteReceivable.class, info.getImplClassName()).getClass());
            assertSame(classes.get(1), bundles.getImplByClassName("PAB_DC", IQueryNoteReceivable.class, info.getQueryImplClassName()).getClass());
            // the discount-amount route gives no package key of its own, so the pretreat's default (the batch) stays
            assertEquals("PAB-PRE-R", info.getPackageKey());
        }
        // The message here keeps the lower-case type "remove_pledge" exactly as it was set on the
        // info.
        assertEquals("未找到remove_pledge业务的实现类型。", assertThrows(EBServiceException.class,
                () -> NoteReceivableUtil.preTreatment(List.of(receivable("remove_pledge")))).getMessage());
    }
}
