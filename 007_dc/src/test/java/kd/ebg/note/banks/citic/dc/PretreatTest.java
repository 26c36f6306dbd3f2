/*
 * Checks the class names that preTreatment writes onto payable and receivable infos. For each
 * sub-business, a classic info (flag 1) and a new-generation one (flag 0) go through one
 * preTreatment call, and their implementation and query class names are compared with the expected
 * table. The tests also check the package key taken from the batch serial and, for payables, the
 * initial status. Finally, a sub-business that is not in the table must throw with the exact
 * message. CiticBank.start and context are called before preTreatment in each test.
 */
package kd.ebg.note.banks.citic.dc;

import static kd.ebg.note.banks.citic.dc.CiticBank.DRAWER;
import static kd.ebg.note.banks.citic.dc.CiticBank.context;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.QueryPayable;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.register.CodelessQueryRegisterImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.QueryReceive;
import kd.ebg.note.business.notePayable.util.NotePayableUtil;
import kd.ebg.note.business.noteReceivable.util.NoteReceivableUtil;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;

/**
 * NotePayablePretreatImpl and NoteReceivablePretreatImpl as NotePayableMethod / NoteReceivableMethod reach them
 * (NotePayableUtil / NoteReceivableUtil.preTreatment): each sub-business gets the classic or new-generation class
 * and its query class by the ECDS flag, the batch as its package key; a sub-business without a class is refused.
 */
class PretreatTest {
    /**
     * Package prefixes for the classic payable and receivable classes (P, R) and the
     * new-generation ones (CP, CR); each expected name is a prefix plus sub-package and class.
     */
    private static final String P = "kd.ebg.note.banks.citic.dc.service.note.payable.";
    private static final String R = "kd.ebg.note.banks.citic.dc.service.note.receivable.";
    private static final String CP = "kd.ebg.note.banks.citic.dc.service.codeless.payable.";
    private static final String CR = "kd.ebg.note.banks.citic.dc.service.codeless.receivable.";

    @Test
    void payableSubBusinessesGetTheirClassesByEcdsFlag() throws Exception {
        CiticBank.start();
        context("notePayable", "notePayable", DRAWER);
        // Each row holds the sub-business, classic impl, classic query, new-generation impl and
        // new-generation query.
        String[][] expected = {
                {"remit_register", P + "register.RegisterNotePayableImpl", P + "register.QueryRegisterNotePayableImpl",
                        CP + "register.CodelessRegisterNotePayableImpl", CodelessQueryRegisterImpl.class.getName()},
                {"remit_accept", P + "accept.AcceptNotePayableImpl", P + "accept.QueryAcceptNotePayableImpl", CP + "accept.CodelessAcceptNotePayableImpl", QueryPayable.class.getName()},
                {"remit_receive", P + "receive.ReceiveNotePayableImpl", P + "receive.QueryReceiveNotePayableImpl", CP + "receive.CodelessReceiveNotePayableImpl", QueryPayable.class.getName()},
                {"remit_revocation", P + "revocation.RevocationNotePayableImpl", P + "revocation.QueryRevocationNotePayableImpl",
                        CP + "revocation.CodelessRevocationNotePayableImpl", QueryPayable.class.getName()},
                {"remit_cancle", P + "cancle.CancleNotePayableImpl", P + "cancle.QueryCancleNotePayableImpl", CP + "cancle.CodelessCancleNotePayableImpl", QueryPayable.class.getName()}};
        // Register's new-generation query class is CodelessQueryRegisterImpl; the other four
        // payable sub-businesses share QueryPayable.
        for (String[] row : expected) {
            NotePayableInfo classic = payable(row[0], "1");
            NotePayableInfo newGen = payable(row[0], "0");
            // Both flags go through the same call, so one batch can mix classic and new-generation
            // infos.
            NotePayableUtil.preTreatment(List.of(classic, newGen));
            assertEquals(List.of(row[1], row[2], row[3], row[4]),
                    List.of(classic.getImplClassName(), classic.getQueryImplClassName(), newGen.getImplClassName(), newGen.getQueryImplClassName()));
            // The package key equals the batch serial set in payable: PT- plus the sub-business.
            assertEquals("PT-" + row[0], newGen.getPackageKey());
            // Only the new-generation info's status is checked here, and it must be the initial
            // payment state.
            assertEquals(PaymentState.INITIAL.getId(), newGen.getStatus());
        }
        // The payable message shows the sub-business upper-cased (REMIT_CONFIRM), while the
        // receivable message below keeps remove_pledge as given.
        assertEquals("未找到REMIT_CONFIRM业务的实现类型。",
                assertThrows(EBServiceException.class, () -> NotePayableUtil.preTreatment(List.of(payable("remit_confirm", "1")))).getMessage());
    }

    @Test
    void receivableSubBusinessesGetTheirClassesByEcdsFlag() throws Exception {
        CiticBank.start();
        context("noteReceivable", "noteReceivable", DRAWER);
        // note_discountAmount maps to the same discount classes as note_discount.
        String[][] expected = {
                {"note_signin", R + "signin.SigninNoteReceivableImpl", R + "signin.QuerySigninNoteReceivableImpl", CR + "signin.CodelessSigninNoteReceivableImpl"},
                {"note_endorse", R + "endorse.EndorseNoteReceivableImpl", R + "endorse.QueryEndorseNoteReceivableImpl", CR + "endorse.CodelessEndorseNoteReceivableImpl"},
                {"note_discount", R + "discount.DiscountNoteReceivableImpl", R + "discount.QueryDiscountNoteReceivableImpl", CR + "discount.CodelessDiscountNoteReceivableImpl"},
                {"note_discountAmount", R + "discount.DiscountNoteReceivableImpl", R + "discount.QueryDiscountNoteReceivableImpl", CR + "discount.CodelessDiscountNoteReceivableImpl"},
                {"present_payment", R + "payment.PaymentNoteReceivableImpl", R + "payment.QueryPaymentNoteReceivableImpl", CR + "payment.CodelessPaymentNoteReceivableImpl"},
                {"pledge_note", R + "pledge.PledgeNoteReceivableImpl", R + "pledge.QueryPledgeNoteReceivableImpl", CR + "pledge.CodelessPledgeNoteReceivableImpl"},
                {"note_cancle", R + "cancle.CancleNoteReceivableImpl", R + "cancle.QueryCancleNoteReceivableImpl", CR + "cancle.CodelessCancleNoteReceivableImpl"}};
        for (String[] row : expected) {
            NoteReceivableInfo classic = receivable(row[0], "1");
            NoteReceivableInfo newGen = receivable(row[0], "0");
            NoteReceivableUtil.preTreatment(List.of(classic, newGen));
            // Every new-generation receivable gets QueryReceive as its query class, so the table
            // leaves that column out.
            assertEquals(List.of(row[1], row[2], row[3], QueryReceive.class.getName()),
                    List.of(classic.getImplClassName(), classic.getQueryImplClassName(), newGen.getImplClassName(), newGen.getQueryImplClassName()));
            // On the receivable side, the classic info's package key is the one checked.
            assertEquals("PT-" + row[0], classic.getPackageKey());
        }
        assertEquals("未找到remove_pledge业务的实现类型。",
                assertThrows(EBServiceException.class, () -> NoteReceivableUtil.preTreatment(List.of(receivable("remove_pledge", "1")))).getMessage());
    }

    /**
     * Only version, batch serial, sub-business and flag are set; the batch serial doubles as the
     * expected package key.
     */
    private static NotePayableInfo payable(String subBizType, String newEcds) {
        NotePayableInfo info = new NotePayableInfo();
        info.setBankVersionID(CiticBank.VERSION);
        info.setBatchSeqId("PT-" + subBizType);
        info.setSubBizType(subBizType);
        info.setIsNewECDS(newEcds);
        return info;
    }

    /**
     * Sets the same four fields as payable, for the receivable side.
     */
    private static NoteReceivableInfo receivable(String subBizType, String newEcds) {
        NoteReceivableInfo info = new NoteReceivableInfo();
        info.setBankVersionID(CiticBank.VERSION);
        info.setBatchSeqId("PT-" + subBizType);
        info.setSubBizType(subBizType);
        info.setIsNewECDS(newEcds);
        return info;
    }
}
