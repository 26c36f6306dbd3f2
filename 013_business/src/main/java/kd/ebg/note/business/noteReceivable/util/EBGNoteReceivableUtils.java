/*
 * Static helpers that write payment state, update time and batch number onto NoteReceivableInfo
 * records, with each list variant looping over the single-record form. A state change always sets
 * the status id, English name and Chinese name together from the PaymentState. A blank error
 * message, bank status or bank message leaves the stored value unchanged.
 */
package kd.ebg.note.business.noteReceivable.util;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class EBGNoteReceivableUtils {

    /**
     * Each record gets its own LocalDateTime.now() update time, so stamps within one batch can
     * differ slightly.
     */
    public static void setPaymentState(List<NoteReceivableInfo> paymentInfos, PaymentState state, String errorMsg, String bankStatus, String bankMsg) {
        for (NoteReceivableInfo info : paymentInfos) {
            setPaymentState(info, state, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTimeAndStatus(info, LocalDateTime.now());
        }
    }

    public static void setPaymentState(NoteReceivableInfo paymentInfo, PaymentState state, String errorMsg, String bankStatus, String bankMsg) {
        paymentInfo.setStatus(state.getId());
        paymentInfo.setStatusName(state.getEnName());
        paymentInfo.setStatusMsg(state.getCnName());
        if (StrUtil.isNotBlank(errorMsg)) {
            // A 300-character message is stored as its first 250 characters plus "...", so at most
            // 253 characters are kept.
            if (errorMsg.length() > 250) {
                paymentInfo.setErrorMsg(errorMsg.substring(0, 250) + "...");
            } else {
                paymentInfo.setErrorMsg(errorMsg);
            }
        }
        if (StrUtil.isNotBlank(bankStatus)) {
            //当返回码为null时,原来的状态不能被覆盖掉
            paymentInfo.setBankStatus(bankStatus);
        }
        if (StrUtil.isNotBlank(bankMsg)) {
            paymentInfo.setBankMsg(bankMsg);
        }
    }

    /**
     * Sets only the update time and leaves the status fields as they are.
     */
    public static void setPaymentUpdateTimeAndStatus(NoteReceivableInfo paymentInfos, LocalDateTime updateTime) {
        paymentInfos.setUpdateTime(updateTime);
    }

    /**
     * Unlike the single-record form, this also re-derives the status names from the stored status
     * id.
     */
    public static void setPaymentUpdateTimeAndStatus(List<NoteReceivableInfo> paymentInfos, LocalDateTime updateTime) {
        for (NoteReceivableInfo info : paymentInfos) {
            info.setUpdateTime(updateTime);
            PaymentState state = PaymentState.getEnumById(info.getStatus());
            info.setStatusMsg(state.getCnName());
            info.setStatusName(state.getEnName());
        }
    }

    /**
     * Same as the five-argument form except that the error message is never touched.
     */
    public static void setPaymentState(List<NoteReceivableInfo> paymentInfos, PaymentState state, String bankStatus, String bankMsg) {
        for (NoteReceivableInfo info : paymentInfos) {
            setPaymentState(info, state, bankStatus, bankMsg);
            setPaymentUpdateTimeAndStatus(info, LocalDateTime.now());
        }
    }

    public static void setPaymentState(NoteReceivableInfo paymentInfo, PaymentState state, String bankStatus, String bankMsg) {
        paymentInfo.setStatus(state.getId());
        paymentInfo.setStatusName(state.getEnName());
        paymentInfo.setStatusMsg(state.getCnName());
        if (StrUtil.isNotBlank(bankStatus)) {
            paymentInfo.setBankStatus(bankStatus);
        }
        if (StrUtil.isNotBlank(bankMsg)) {
            paymentInfo.setBankMsg(bankMsg);
        }
    }

    /**
     * Writes the same batch number into obssid on every record.
     */
    public static void setNoteBatchNo(List<NoteReceivableInfo> infos, String batchNo) {
        for (NoteReceivableInfo info : infos) {
            info.setObssid(batchNo);
        }
    }

}
