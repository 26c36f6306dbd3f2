/*
 * Maps bank status codes returned for receivable note operations onto a NoteReceivableInfo,
 * setting a PaymentState id, the raw bank status and a message on it. Each status method compares
 * bankStatus against fixed codes. setNoteSignStatus and setNoteCancelStatus also compare the
 * note's operation code. A match sets SUCCESS, or SUBMITED for the two pending codes in the
 * endorse and pledge methods, with localized text; anything else sets UNKNOWN and wraps the bank's
 * own message in a format. Every outcome goes through setNoteBusinessStatus, and each status
 * method then copies bankStatus into the note status field as its last step.
 */
package kd.ebg.note.banks.abc.dc.utils;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * Holds no fields, and every method is static and returns void. Each method changes only the
 * NoteReceivableInfo objects passed in, so callers read the outcome from those objects.
 */
public class NoteReceivableBusinessUtils {

    //设置返回状态对应的交换单的状态
    public static void setNoteBusinessStatus(NoteReceivableInfo noteInfo, PaymentState paymentState, String bankStatus, String bankMsg) {
        // getId is called before any field is written, so a null paymentState throws
        // NullPointerException and leaves the note unchanged.
        noteInfo.setStatus(paymentState.getId());
        noteInfo.setBankStatus(bankStatus);
        // Every caller in this class passes either localized text or the formatted unknown-status
        // text here, never the raw bankMsg on its own.
        noteInfo.setBankMsg(bankMsg);
    }

    /**
     * Applies one state, bank status and message to every note in the list. An empty list changes
     * nothing, and a null list throws NullPointerException from the loop. Unlike the single-note
     * overload, this one does not touch the note status field.
     */
    public static void setNoteBusinessStatus(List<NoteReceivableInfo> requestInfos, PaymentState paymentState,String bankStatus, String bankMsg) {
        for (NoteReceivableInfo noteInfo : requestInfos) {
            // getId is evaluated once per note. With a null paymentState the first iteration
            // throws before any note is changed, while an empty list never reaches this line.
            noteInfo.setStatus(paymentState.getId());
            noteInfo.setBankStatus(bankStatus);
            noteInfo.setBankMsg(bankMsg);
        }
    }

    /**
     * The sign outcome depends on the pair of the note's operation code and bankStatus, and only
     * the listed pairs count as SUCCESS. Example: operation 12 with 110106 hits a discount branch
     * and stores SUCCESS with key NoteReceivableBusinessUtils_5, while operation 10 with 110106
     * falls to the final else and becomes UNKNOWN.
     */
    public static void setNoteSignStatus(NoteReceivableInfo noteInfo, String bankStatus, String bankMsg) {
        // The operation code must already be set on the note. A null code matches no branch and
        // ends in UNKNOWN.
        String operationCode = noteInfo.getOperationCode();
        // The constants sit on the left of equals, so a null operationCode or bankStatus is never
        // dereferenced and simply fails the test.
        if ("02".equals(operationCode) && "020006".equals(bankStatus)) {
            // Success branches pass bankStatus through unchanged and take a fixed message from the
            // resource key, so the bank's bankMsg is dropped whenever the outcome is SUCCESS.
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("提示承兑已签收", "NoteReceivableBusinessUtils_0", "ebg-note-banks-abc-dc", new Object[0]));
        } else if ("03".equals(operationCode) && "030006".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("提示收票已签收", "NoteReceivableBusinessUtils_1", "ebg-note-banks-abc-dc", new Object[0]));
        } else if ("10".equals(operationCode) && "100006".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("背书已签收", "NoteReceivableBusinessUtils_2", "ebg-note-banks-abc-dc", new Object[0]));
        }else if ("18".equals(operationCode) && "180006".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("质押已签收", "NoteReceivableBusinessUtils_3", "ebg-note-banks-abc-dc", new Object[0]));
        }else if ("19".equals(operationCode) && "190006".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("质押解除已签收", "NoteReceivableBusinessUtils_4", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("12".equals(operationCode) && "120006".equals(bankStatus)){
            // Operation 12 accepts six distinct bank statuses, 120006, 110106, 140006, 150106,
            // 160006 and 130106, all with the same message key. setNoteDiscountStatus accepts the
            // same six without checking the operation code.
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("12".equals(operationCode) && "110106".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("12".equals(operationCode) && "140006".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("12".equals(operationCode) && "150106".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("12".equals(operationCode) && "160006".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("12".equals(operationCode) && "130106".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("20".equals(operationCode) && "200003".equals(bankStatus)){
            // Operations 20 and 25 each have two success codes and no pending code. They accept
            // the same codes as setNotePaymentStatus and setNoteDuePaymentStatus respectively.
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("提示付款已签收", "NoteReceivableBusinessUtils_6", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("20".equals(operationCode) && "200005".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("提示付款已签收", "NoteReceivableBusinessUtils_6", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("25".equals(operationCode) && "210003".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("逾期提示付款已签收", "NoteReceivableBusinessUtils_7", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("25".equals(operationCode) && "210005".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("逾期提示付款已签收", "NoteReceivableBusinessUtils_7", "ebg-note-banks-abc-dc", new Object[0]));
        }else {
            // This is the fallback for every unmatched pair. The resource text has one %s
            // placeholder that takes bankMsg, so the bank's message is kept in the stored text,
            // and a null bankMsg is formatted as the word null.
            setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                    String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
        }
        // This runs after every branch, so the note status field holds the raw bankStatus even
        // when the payment state is UNKNOWN.
        noteInfo.setNoteStatus(bankStatus);
    }

    /**
     * The endorse outcome depends on bankStatus alone, without the operation code. 100006 gives
     * SUCCESS, 100001 gives SUBMITED, and any other value, null included, gives UNKNOWN.
     */
    public static void setNoteEndorseStatus(NoteReceivableInfo noteInfo, String bankStatus, String bankMsg) {
        if ("100006".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("背书已签收", "NoteReceivableBusinessUtils_2", "ebg-note-banks-abc-dc", new Object[0]));
        } else if("100001".equals(bankStatus)){
            // This is the only code in this method that yields SUBMITED. Its message key _8
            // differs from the success key _2.
            setNoteBusinessStatus(noteInfo, PaymentState.SUBMITED, bankStatus,
                    ResManager.loadKDString("背书待签收", "NoteReceivableBusinessUtils_8", "ebg-note-banks-abc-dc", new Object[0]));
        }else{
            setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                    String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20","ebg-note-banks-abc-dc", new Object[0]),bankMsg));
        }
        noteInfo.setNoteStatus(bankStatus);
    }

    /**
     * Checks the six discount success codes in turn. They are distinct exact matches, so their
     * order does not change the result. There is no SUBMITED outcome, and any other code ends in
     * UNKNOWN.
     */
    public static void setNoteDiscountStatus(NoteReceivableInfo noteInfo, String bankStatus, String bankMsg) {
        if("120006".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("110106".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("140006".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("150106".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("160006".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else if("130106".equals(bankStatus)){
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("贴现已签收", "NoteReceivableBusinessUtils_5", "ebg-note-banks-abc-dc", new Object[0]));
        }else{
            setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                    String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]), bankMsg));
        }
        noteInfo.setNoteStatus(bankStatus);
    }

    /**
     * Same shape as setNoteEndorseStatus but with the 18-prefixed codes: 180006 gives SUCCESS,
     * 180001 gives SUBMITED, and anything else gives UNKNOWN.
     */
    public static void setNotePledgeStatus(NoteReceivableInfo noteInfo, String bankStatus, String bankMsg) {
        if ("180006".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("质押已签收", "NoteReceivableBusinessUtils_3", "ebg-note-banks-abc-dc", new Object[0]));
        } else if ("180001".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUBMITED, bankStatus,
                    ResManager.loadKDString("质押待签收", "NoteReceivableBusinessUtils_9", "ebg-note-banks-abc-dc", new Object[0]));
        } else{
            setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                    String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
        }
        noteInfo.setNoteStatus(bankStatus);
    }

    /**
     * Two codes, 200003 and 200005, both map to SUCCESS with message key _6. This method has no
     * SUBMITED case.
     */
    public static void setNotePaymentStatus(NoteReceivableInfo noteInfo, String bankStatus, String bankMsg) {
        if ("200003".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("提示付款已签收", "NoteReceivableBusinessUtils_6", "ebg-note-banks-abc-dc", new Object[0]));
        } else if ("200005".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("提示付款已签收", "NoteReceivableBusinessUtils_6", "ebg-note-banks-abc-dc", new Object[0]));
        } else{
            setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                    String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
        }
        noteInfo.setNoteStatus(bankStatus);
    }

    /**
     * Mirrors setNotePaymentStatus using 210003 and 210005 with message key _7. setNoteSignStatus
     * accepts these same codes only under operation code 25.
     */
    public static void setNoteDuePaymentStatus(NoteReceivableInfo noteInfo, String bankStatus, String bankMsg) {
        if ("210003".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("逾期提示付款已签收", "NoteReceivableBusinessUtils_7", "ebg-note-banks-abc-dc", new Object[0]));
        } else if ("210005".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("逾期提示付款已签收", "NoteReceivableBusinessUtils_7", "ebg-note-banks-abc-dc", new Object[0]));
        } else{
            setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                    String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
        }
        noteInfo.setNoteStatus(bankStatus);
    }


    /**
     * The cancel outcome is decided by operation code first, then by bankStatus. For 10, 18, 11,
     * 20 and 25, either 030006 or 100006 counts as SUCCESS. Operation 19 accepts only 180006, 02
     * needs 010004, and 03 needs 020006. Example: operation 18 with 100006 stores SUCCESS with key
     * _13, while operation 19 with 100006 stores UNKNOWN.
     */
    public static void setNoteCancelStatus(NoteReceivableInfo noteInfo, String bankStatus, String bankMsg) {
        String operationCode = noteInfo.getOperationCode();
        // For 02 and 03 the status is tested in the same condition as the code. A mismatched
        // status therefore skips past the later else-ifs, none of which test 02 or 03, and ends in
        // the final UNKNOWN branch.
        if ("02".equals(operationCode) && "010004".equals(bankStatus)) {
            setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                    ResManager.loadKDString("承兑撤销成功", "NoteReceivableBusinessUtils_10", "ebg-note-banks-abc-dc", new Object[0]));
        } else if ("03".equals(operationCode) && "020006".equals(bankStatus)) {
            if("020006".equals(bankStatus)){
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("提示收票撤销成功", "NoteReceivableBusinessUtils_11", "ebg-note-banks-abc-dc", new Object[0]));
            }else if ("010004".equals(bankStatus)){
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("提示收票撤销成功", "NoteReceivableBusinessUtils_11", "ebg-note-banks-abc-dc", new Object[0]));
            }
        } else if ("10".equals(operationCode)) {
            // From here on the operation code is tested alone. Each of these branches has its own
            // inner else that sets UNKNOWN for an unrecognized status, so they never reach the
            // outer else.
            if ("030006".equals(bankStatus)) {
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("背书撤销成功", "NoteReceivableBusinessUtils_12", "ebg-note-banks-abc-dc", new Object[0]));
            } else if ("100006".equals(bankStatus)) {
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("背书撤销成功", "NoteReceivableBusinessUtils_12", "ebg-note-banks-abc-dc", new Object[0]));
            } else{
                setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                        String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
            }
        } else if ("18".equals(operationCode)) {
            if ("030006".equals(bankStatus)) {
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("质押撤销成功", "NoteReceivableBusinessUtils_13", "ebg-note-banks-abc-dc", new Object[0]));
            } else if ("100006".equals(bankStatus)) {
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("质押撤销成功", "NoteReceivableBusinessUtils_13", "ebg-note-banks-abc-dc", new Object[0]));
            }else {
                setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                        String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
            }
        } else if ("19".equals(operationCode)) {
            // Operation 19 has a single success code, 180006, and no case for 030006 or 100006.
            if ("180006".equals(bankStatus)) {
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("解质押撤销成功", "NoteReceivableBusinessUtils_14", "ebg-note-banks-abc-dc", new Object[0]));
            } else {
                setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                        String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
            }
        } else if ("11".equals(operationCode)) {
            if ("030006".equals(bankStatus)) {
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("贴现撤销成功", "NoteReceivableBusinessUtils_15", "ebg-note-banks-abc-dc", new Object[0]));
            }else if("100006".equals(bankStatus)){
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("贴现撤销成功", "NoteReceivableBusinessUtils_15", "ebg-note-banks-abc-dc", new Object[0]));
            }else{
                setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                        String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
            }
        } else if ("20".equals(operationCode)) {
            if ("030006".equals(bankStatus)) {
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("提示付款撤销成功", "NoteReceivableBusinessUtils_16", "ebg-note-banks-abc-dc", new Object[0]));
            }else if("100006".equals(bankStatus)){
                // Operation 20 with 100006 uses message key _17, and operation 25 with 100006 uses
                // _19. Each differs from the key used for 030006 in the same branch.
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("提示付款成功", "NoteReceivableBusinessUtils_17", "ebg-note-banks-abc-dc", new Object[0]));
            }else {
                setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                        String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
            }
        } else if ("25".equals(operationCode)) {
            if ("030006".equals(bankStatus)) {
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("逾期提示付款撤销成功", "NoteReceivableBusinessUtils_18", "ebg-note-banks-abc-dc", new Object[0]));
            }else if("100006".equals(bankStatus)){
                setNoteBusinessStatus(noteInfo, PaymentState.SUCCESS, bankStatus,
                        ResManager.loadKDString("逾期提示付款成功", "NoteReceivableBusinessUtils_19", "ebg-note-banks-abc-dc", new Object[0]));
            }else {
                setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                        String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
            }
        }else {
            // Any operation code not listed above, including null and 12, gets UNKNOWN with
            // bankMsg placed in the formatted text.
            setNoteBusinessStatus(noteInfo, PaymentState.UNKNOWN, bankStatus,
                    String.format(ResManager.loadKDString("状态未知：%s", "NoteReceivableBusinessUtils_20", "ebg-note-banks-abc-dc", new Object[0]),bankMsg));
        }
        // As in the other status methods, the raw bankStatus is written last, whatever the
        // outcome.
        noteInfo.setNoteStatus(bankStatus);
    }
}
