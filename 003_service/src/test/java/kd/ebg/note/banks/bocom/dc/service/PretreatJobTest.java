/*
 * Checks which submit and query classes the pretreats choose for each operation and flag, as the
 * business methods would. For payable and receivable it fills one info per sub business type in a
 * single batch, runs the util's preTreatment over the list, and compares simple class names by
 * position, with Codeless added for flag 0. For detail it asks BankBundleManager for the
 * INoteDetailPretreat matching a built request and lets appendData write the class name into that
 * request. The last block checks that a sub type with no registered class fails with an
 * EBServiceException whose message names it; the payable message upper-cases the type, while the
 * other two keep it as given.
 */
package kd.ebg.note.banks.bocom.dc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.bocom.dc.service.news.detail.CodeLessNoteDetailPretreat;
import kd.ebg.note.banks.bocom.dc.service.note.detail.NoteDetailPretreat;
import kd.ebg.note.business.noteDetail.atomic.INoteDetailPretreat;
import kd.ebg.note.business.notePayable.util.NotePayableUtil;
import kd.ebg.note.business.noteReceivable.util.NoteReceivableUtil;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The payable, receivable and detail pretreats, classic and new-generation, as the business methods call them:
 * NotePayableUtil / NoteReceivableUtil.preTreatment on a batch, and the detail pretreat found for the request.
 */
class PretreatJobTest {

    /**
     * Package prefix used to check that each chosen class sits under the right subpackage.
     */
    private static final String P = "kd.ebg.note.banks.bocom.dc.service.";

    @BeforeAll
    static void start() throws Exception {
        Bocom.start();
    }

    /**
     * Null-safe simple name: "a.b.C" gives "C", and a name with no dot comes back whole because
     * lastIndexOf returns -1 and substring(0) keeps everything.
     */
    private static String simple(String className) {
        return className == null ? null : className.substring(className.lastIndexOf('.') + 1);
    }

    @Test
    void pretreatsRouteEveryOperationToItsClasses() {
        // Set once for the whole test; the receivable and detail blocks run under this same
        // context.
        Bocom.context(Bocom.A, "notePayable");
        // payable: sub business type -> submit class and the query class it names
        String[][] payable = {{"remit_register", "RegisterNotePayableImpl", "QueryRegisterNotePayableImpl"},
                {"remit_accept", "AcceptNotePayableImpl", "QueryAcceptNotePayableImpl"},
                {"remit_receive", "ReceiveNotePayableImpl", "QueryReceiveNotePayableImpl"},
                {"remit_revocation", "RevocationNotePayableImpl", "QueryRevocationNotePayableImpl"},
                {"remit_cancle", "CancleNotePayableImpl", "QueryCancleNotePayableImpl"}};
        for (String flag : new String[]{"1", "0"}) {
            String prefix = "0".equals(flag) ? "Codeless" : "";
            List<NotePayableInfo> infos = new ArrayList<>();
            for (String[] row : payable) {
                NotePayableInfo info = new NotePayableInfo();
                info.setBankVersionID(Bocom.VERSION);
                // All five rows share one batch id, which preTreatment is expected to copy into
                // the package key.
                info.setBatchSeqId("PT-P-" + flag);
                info.setSubBizType(row[0]);
                info.setIsNewECDS(flag);
                infos.add(info);
            }
            // preTreatment updates the infos in place, so the loop below reads the same objects
            // back by index.
            NotePayableUtil.preTreatment(infos);
            for (int i = 0; i < payable.length; i++) {
                NotePayableInfo info = infos.get(i);
                // For example, remit_accept with flag 0 must resolve to
                // CodelessAcceptNotePayableImpl, and with flag 1 to AcceptNotePayableImpl.
                assertEquals(prefix + payable[i][1], simple(info.getImplClassName()));
                // Flag 0 classes must come from news.payable and flag 1 classes from note.payable.
                assertTrue(info.getImplClassName().startsWith(P + ("0".equals(flag) ? "news.payable." : "note.payable.")));
                assertEquals(prefix + payable[i][2], simple(info.getQueryImplClassName()));
                assertEquals("PT-P-" + flag, info.getPackageKey());
                // Pretreatment leaves the status at INITIAL; nothing has been submitted yet.
                assertEquals(PaymentState.INITIAL.getId(), info.getStatus());
            }
        }

        // receivable
        String[][] receivable = {{"note_signin", "SigninNoteReceivableImpl", "QuerySigninNoteReceivableImpl"},
                {"note_endorse", "EndorseNoteReceivableImpl", "QueryEndorseNoteReceivableImpl"},
                {"note_discount", "DiscountNoteReceivableImpl", "QueryDiscountNoteReceivableImpl"},
                {"note_discountAmount", "DiscountNoteReceivableImpl", "QueryDiscountNoteReceivableImpl"},
                {"present_payment", "PaymentNoteReceivableImpl", "QueryPaymentNoteReceivableImpl"},
                {"pledge_note", "PledgeNoteReceivableImpl", "QueryPledgeNoteReceivableImpl"},
                {"note_cancle", "CancleNoteReceivableImpl", "QueryCancleNoteReceivableImpl"}};
        // note_discountAmount is expected to share note_discount's submit and query classes.
        for (String flag : new String[]{"1", "0"}) {
            String prefix = "0".equals(flag) ? "Codeless" : "";
            List<NoteReceivableInfo> infos = new ArrayList<>();
            for (String[] row : receivable) {
                NoteReceivableInfo info = new NoteReceivableInfo();
                info.setBankVersionID(Bocom.VERSION);
                info.setBatchSeqId("PT-R-" + flag);
                info.setSubBizType(row[0]);
                info.setIsNewECDS(flag);
                infos.add(info);
            }
            NoteReceivableUtil.preTreatment(infos);
            for (int i = 0; i < receivable.length; i++) {
                assertEquals(prefix + receivable[i][1], simple(infos.get(i).getImplClassName()));
                assertEquals(prefix + receivable[i][2], simple(infos.get(i).getQueryImplClassName()));
                assertEquals(PaymentState.INITIAL.getId(), infos.get(i).getStatus());
            }
        }

        // detail: classic has a class for replies only, new-generation for replies and a note's face
        String[][] detail = {{"1", "reply", "NoteDetailImpl"}, {"0", "reply", "CodelessNoteDetailImpl"}, {"0", "info", "EndorseInfoImpl"}};
        // Flag 1 must get NoteDetailPretreat and flag 0 CodeLessNoteDetailPretreat; classic has no
        // info row because the pretreat only resolves reply for it.
        for (String[] row : detail) {
            NoteDetailRequest request = detailRequest(row[0], row[1]);
            INoteDetailPretreat pretreat = BankBundleManager.getInstance().getImpl(Bocom.VERSION, INoteDetailPretreat.class, request);
            assertEquals("1".equals(row[0]) ? NoteDetailPretreat.class : CodeLessNoteDetailPretreat.class, pretreat.getClass());
            // appendData writes the chosen class name into the request rather than returning it.
            pretreat.appendData(request);
            assertEquals(row[2], simple(request.getImplClassName()));
        }

        // what no class is registered for is refused before anything is stored or sent
        NotePayableInfo confirm = new NotePayableInfo();
        confirm.setBankVersionID(Bocom.VERSION);
        confirm.setSubBizType("remit_confirm");
        confirm.setIsNewECDS("0");
        // The payable pretreat reports the sub type in upper case.
        assertEquals("未找到REMIT_CONFIRM业务的实现类型。", assertThrows(EBServiceException.class,
                () -> NotePayableUtil.preTreatment(List.of(confirm))).getMessage());
        NoteReceivableInfo unpledge = new NoteReceivableInfo();
        unpledge.setBankVersionID(Bocom.VERSION);
        unpledge.setSubBizType("remove_pledge");
        unpledge.setIsNewECDS("1");
        // The receivable pretreat reports the sub type as given, in lower case.
        assertEquals("未找到remove_pledge业务的实现类型。", assertThrows(EBServiceException.class,
                () -> NoteReceivableUtil.preTreatment(List.of(unpledge))).getMessage());
        NoteDetailRequest held = detailRequest("0", "hold");
        assertEquals("未找到hold业务的实现类型。", assertThrows(EBServiceException.class,
                () -> BankBundleManager.getInstance().getImpl(Bocom.VERSION, INoteDetailPretreat.class, held).appendData(held)).getMessage());
    }

    /**
     * Only the flag is set on the body; the sub business type travels in the header built for
     * account B.
     */
    private static NoteDetailRequest detailRequest(String flag, String subBizType) {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setIsNewECDS(flag);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(Bocom.header(Bocom.B, "queryNoteDetail", subBizType));
        request.setBody(body);
        return request;
    }
}
