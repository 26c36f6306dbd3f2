/*
 * Checks the routing that runs before any submission: NotePayableUtil.preTreatment and
 * NoteReceivableUtil.preTreatment take a bank version and a sub business type and fill in the
 * submit class name, the query class name, the package key and the initial status. Each table row
 * pairs a sub-type with the two class names expected under prefix P, and results are compared row
 * by row in list order. Sub-types with no class for this version must throw EBServiceException
 * with a message built from the type.
 */
package kd.ebg.note.banks.cmb.opa.service;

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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The payable and receivable pretreats as the business methods call them: NotePayableUtil / NoteReceivableUtil.preTreatment. */
class PretreatJobTest {

    /**
     * Package prefix shared by every expected class name; receivable names add "receivable." after
     * it.
     */
    private static final String P = "kd.ebg.note.banks.cmb.opa.service.note.";

    @BeforeAll
    static void start() throws Exception {
        Cmb.start();
    }

    @Test
    void pretreatsRouteEveryOperationToItsClasses() {
        // Context is set once, for notePayable, and the receivable pretreatment below runs under
        // that same context.
        Cmb.context(Cmb.A, "notePayable");
        // payable: sub business type -> submit class and the query class it names
        String[][] payable = {{"remit_register", "payable.register.RegisterNotePayableImpl", "payable.register.QueryRegisterNotePayableImpl"},
                {"remit_revocation", "payable.revocation.RevocationNotePayableImpl", "payable.revocation.QueryRevocationNotePayableImpl"},
                {"remit_cancle", "payable.cancle.CancleNotePayableImpl", "payable.cancle.QueryCancleNotePayableImpl"}};
        List<NotePayableInfo> payables = new ArrayList<>();
        for (String[] row : payable) {
            NotePayableInfo info = new NotePayableInfo();
            info.setBankVersionID(Cmb.VERSION);
            // The batch id is expected back as the package key.
            info.setBatchSeqId("PT-P");
            info.setSubBizType(row[0]);
            payables.add(info);
        }
        // The assertions read the same info objects back from the list, so the results must be set
        // on the objects passed in.
        NotePayableUtil.preTreatment(payables);
        for (int i = 0; i < payable.length; i++) {
            NotePayableInfo info = payables.get(i);
            // The four values are joined into one string so a single assertion shows every
            // mismatch; the first row expects P + "payable.register.RegisterNotePayableImpl", its
            // Query class, "PT-P" and INITIAL's id.
            assertEquals(P + payable[i][1] + " " + P + payable[i][2] + " PT-P " + PaymentState.INITIAL.getId(),
                    info.getImplClassName() + " " + info.getQueryImplClassName() + " " + info.getPackageKey() + " " + info.getStatus());
        }

        // receivable
        String[][] receivable = {{"note_signin", "signin.SigninNoteReceivableImpl", "signin.QuerySigninNoteReceivableImpl"},
                {"note_endorse", "endorse.EndorseNoteReceivableImpl", "endorse.QueryEndorseNoteReceivableImpl"},
                {"note_discount", "discount.DiscountNoteReceivableImpl", "discount.QueryDiscountNoteReceivableImpl"},
                {"note_discountAmount", "discount.DiscountNoteReceivableImpl", "discount.QueryDiscountNoteReceivableImpl"},
                {"present_payment", "payment.PaymentNoteReceivableImpl", "payment.QueryPaymentNoteReceivableImpl"},
                {"note_cancle", "cancle.CancleNoteReceivableImpl", "cancle.QueryCancleNoteReceivableImpl"}};
        // Built like the payable list; in the table note_discount and note_discountAmount route to
        // the same discount classes.
        List<NoteReceivableInfo> receivables = new ArrayList<>();
        for (String[] row : receivable) {
            NoteReceivableInfo info = new NoteReceivableInfo();
            info.setBankVersionID(Cmb.VERSION);
            info.setBatchSeqId("PT-R");
            info.setSubBizType(row[0]);
            receivables.add(info);
        }
        NoteReceivableUtil.preTreatment(receivables);
        for (int i = 0; i < receivable.length; i++) {
            NoteReceivableInfo info = receivables.get(i);
            // Receivable class names carry an extra "receivable." segment after P, unlike the
            // payable ones.
            assertEquals(P + "receivable." + receivable[i][1] + " " + P + "receivable." + receivable[i][2] + " PT-R " + PaymentState.INITIAL.getId(),
                    info.getImplClassName() + " " + info.getQueryImplClassName() + " " + info.getPackageKey() + " " + info.getStatus());
        }

        // what this bank has no class for is refused before anything is stored or sent
        for (String type : new String[]{"remit_accept", "remit_receive"}) {
            NotePayableInfo info = new NotePayableInfo();
            info.setBankVersionID(Cmb.VERSION);
            info.setSubBizType(type);
            // The payable message upper-cases the type, so remit_accept appears as REMIT_ACCEPT.
            assertEquals("未找到" + type.toUpperCase() + "业务的实现类型。",
                    assertThrows(EBServiceException.class, () -> NotePayableUtil.preTreatment(List.of(info))).getMessage());
        }
        for (String type : new String[]{"pledge_note", "remove_pledge"}) {
            NoteReceivableInfo info = new NoteReceivableInfo();
            info.setBankVersionID(Cmb.VERSION);
            info.setSubBizType(type);
            // The receivable message keeps the type as given, so pledge_note appears unchanged.
            assertEquals("未找到" + type + "业务的实现类型。",
                    assertThrows(EBServiceException.class, () -> NoteReceivableUtil.preTreatment(List.of(info))).getMessage());
        }
    }
}
