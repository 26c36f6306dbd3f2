/*
 * Checks that the payable and receivable pretreatment utilities route each info by sub-business
 * type. For each info of one bank version, they fill in the submit and query implementation class
 * names, the package key and the initial status, and they refuse any sub-type that has no class.
 * Icbc.start and Icbc.context run before any pretreatment. Each table row pairs a sub-type with
 * its expected class names relative to P. The asserts read the same info objects back by index, so
 * preTreatment has to set fields in place and keep list order.
 */
package kd.ebg.note.banks.icbc.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.notePayable.util.NotePayableUtil;
import kd.ebg.note.business.noteReceivable.util.NoteReceivableUtil;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;

/**
 * The payable and receivable pretreats as the business methods call them (NotePayableUtil /
 * NoteReceivableUtil.preTreatment on a batch): each operation goes to its submit class and the query class
 * that names, packaged by batch; what the bank has no class for is refused.
 */
class PretreatJobTest {

    /**
     * Package prefix that the table entries are relative to; for example P +
     * "payable.accept.AcceptNotePayableImpl" is the full class name expected for remit_accept.
     */
    private static final String P = "kd.ebg.note.banks.icbc.opa.service.note.";

    @Test
    void pretreatsRouteEveryOperationToItsClasses() throws Exception {
        // This setup runs once and serves both the payable half and the receivable half below.
        Icbc.start();
        Icbc.context(Icbc.A, "notePayable");
        // Each row holds the sub-business type, then the submit class, then the query class, both
        // relative to P.
        String[][] payable = {{"remit_register", "payable.register.RegisterNotePayableImpl", "payable.register.QueryRegisterNotePayableImpl"},
                {"remit_accept", "payable.accept.AcceptNotePayableImpl", "payable.accept.QueryAcceptNotePayableImpl"},
                {"remit_receive", "payable.receive.ReceiveNotePayableImpl", "payable.receive.QueryReceiveNotePayableImpl"},
                {"remit_revocation", "payable.revocation.RevocationNotePayableImpl", "payable.revocation.QueryRevocationNotePayableImpl"},
                {"remit_cancle", "payable.cancle.CancleNotePayableImpl", "payable.cancle.QueryCancleNotePayableImpl"}};
        List<NotePayableInfo> payables = new ArrayList<>();
        for (String[] row : payable) {
            NotePayableInfo info = new NotePayableInfo();
            info.setBankVersionID(Icbc.VERSION);
            // Every info shares the batch id "PT-P", and the asserts expect that id back as each
            // info's package key.
            info.setBatchSeqId("PT-P");
            info.setSubBizType(row[0]);
            payables.add(info);
        }
        // The result is read from the same infos afterwards, so row i of the table is checked
        // against payables.get(i).
        NotePayableUtil.preTreatment(payables);
        for (int i = 0; i < payable.length; i++) {
            assertEquals(P + payable[i][1], payables.get(i).getImplClassName());
            assertEquals(P + payable[i][2], payables.get(i).getQueryImplClassName());
            assertEquals("PT-P", payables.get(i).getPackageKey());
            // Every routed info is expected to start in the INITIAL payment state.
            assertEquals(PaymentState.INITIAL.getId(), payables.get(i).getStatus());
        }

        // note_discount and note_discountAmount expect the same discount submit and query classes,
        // so two sub-types share one implementation.
        String[][] receivable = {{"note_signin", "receivable.signin.SigninNoteReceivableImpl", "receivable.signin.QuerySigninNoteReceivableImpl"},
                {"note_endorse", "receivable.endorse.EndorseNoteReceivableImpl", "receivable.endorse.QueryEndorseNoteReceivableImpl"},
                {"note_discount", "receivable.discount.DiscountNoteReceivableImpl", "receivable.discount.QueryDiscountNoteReceivableImpl"},
                {"note_discountAmount", "receivable.discount.DiscountNoteReceivableImpl", "receivable.discount.QueryDiscountNoteReceivableImpl"},
                {"present_payment", "receivable.payment.PaymentNoteReceivableImpl", "receivable.payment.QueryPaymentNoteReceivableImpl"},
                {"note_cancle", "receivable.cancle.CancleNoteReceivableImpl", "receivable.cancle.QueryCancleNoteReceivableImpl"}};
        List<NoteReceivableInfo> receivables = new ArrayList<>();
        for (String[] row : receivable) {
            NoteReceivableInfo info = new NoteReceivableInfo();
            info.setBankVersionID(Icbc.VERSION);
            info.setBatchSeqId("PT-R");
            info.setSubBizType(row[0]);
            receivables.add(info);
        }
        NoteReceivableUtil.preTreatment(receivables);
        for (int i = 0; i < receivable.length; i++) {
            assertEquals(P + receivable[i][1], receivables.get(i).getImplClassName());
            assertEquals(P + receivable[i][2], receivables.get(i).getQueryImplClassName());
            assertEquals("PT-R", receivables.get(i).getPackageKey());
            assertEquals(PaymentState.INITIAL.getId(), receivables.get(i).getStatus());
        }

        // guarantee confirmation and pledges: no class of this bank, refused before anything is stored or sent
        NotePayableInfo confirm = new NotePayableInfo();
        confirm.setBankVersionID(Icbc.VERSION);
        confirm.setSubBizType("remit_confirm");
        // The payable refusal message carries the sub-type upper-cased ("REMIT_CONFIRM"), while
        // the receivable messages below carry it as given. Both are compared exactly.
        assertEquals("未找到REMIT_CONFIRM业务的实现类型。", assertThrows(EBServiceException.class,
                () -> NotePayableUtil.preTreatment(List.of(confirm))).getMessage());
        // Each pledge type goes in its own one-element list, so each refusal is checked on its own
        // and not masked by the other.
        for (String type : new String[]{"pledge_note", "remove_pledge"}) {
            NoteReceivableInfo pledge = new NoteReceivableInfo();
            pledge.setBankVersionID(Icbc.VERSION);
            pledge.setSubBizType(type);
            assertEquals("未找到" + type + "业务的实现类型。", assertThrows(EBServiceException.class,
                    () -> NoteReceivableUtil.preTreatment(List.of(pledge))).getMessage());
        }
    }
}
