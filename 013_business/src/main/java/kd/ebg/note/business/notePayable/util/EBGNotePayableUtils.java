/*
 * Stamps processing results onto NotePayableInfo records. The list variants of setPaymentState
 * apply one PaymentState, plus optional bank status and message, to each record and then set its
 * update time to now. The single-record variants do the same without touching the time. A separate
 * list method re-derives status name and message from each record's own status id, and setBatchNo
 * writes one batch id into every record.
 */
package kd.ebg.note.business.notePayable.util;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class EBGNotePayableUtils {

    /**
     * 对相同的paymentStatus用bankStatus和bankMsg更新
     */
    public static void setPaymentState(List<NotePayableInfo> paymentInfos, PaymentState status, String errorMsg, String bankStatus, String bankMsg) {

        for (NotePayableInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, status, errorMsg, bankStatus, bankMsg);
            // now() is called once per record, so update times within one batch can differ
            // slightly.
            setPaymentUpdateTimeAndStatus(paymentInfo, LocalDateTime.now());
        }
    }

    /**
     * 对单个paymentStatus用bankStatus和bankMsg更新
     */
    public static void setPaymentState(NotePayableInfo paymentInfo, PaymentState status, String errorMsg, String bankStatus, String bankMsg) {
        // Id, English name and Chinese name all come from the same enum value, so the three stay
        // consistent.
        paymentInfo.setStatus(status.getId());
        paymentInfo.setStatusName(status.getEnName());
        paymentInfo.setStatusMsg(status.getCnName());
        if (StrUtil.isNotBlank(errorMsg)) {
            // A blank errorMsg leaves any earlier error in place. Text over 250 characters is cut
            // to its first 250 plus "...", so a 300-character message is stored as 253 characters.
            if (errorMsg.length() > 250) {
                paymentInfo.setErrorMsg(errorMsg.substring(0, 250) + "...");
            } else {
                paymentInfo.setErrorMsg(errorMsg);
            }
        }
        // Blank bank status or message keeps the existing value instead of clearing it.
        if (StrUtil.isNotBlank(bankStatus)) {
            paymentInfo.setBankStatus(bankStatus);
        }
        if (StrUtil.isNotBlank(bankMsg)) {
            paymentInfo.setBankMsg(bankMsg);
        }
    }

    public static void setPaymentUpdateTimeAndStatus(NotePayableInfo paymentInfos, LocalDateTime updateTime) {
        paymentInfos.setUpdateTime(updateTime);
    }

    /**
     * 按各自的paymentStatus用状态枚举默认的名称和描述更新
     */
    public static void setPaymentUpdateTimeAndStatus(List<NotePayableInfo> paymentInfos, LocalDateTime updateTime) {
        for (NotePayableInfo paymentInfo : paymentInfos) {
            paymentInfo.setUpdateTime(updateTime);
            // Unlike setPaymentState, the names come from the status already on each record, and
            // errorMsg and the bank fields are left alone.
            PaymentState paymentState = PaymentState.getEnumById(paymentInfo.getStatus());
            paymentInfo.setStatusMsg(paymentState.getCnName());
            paymentInfo.setStatusName(paymentState.getEnName());
        }
    }

    /**
     * 对相同的paymentStatus用bankStatus和bankMsg更新
     */
    public static void setPaymentState(List<NotePayableInfo> paymentInfos, PaymentState status, String bankStatus, String bankMsg) {

        for (NotePayableInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, status, bankStatus, bankMsg);
            setPaymentUpdateTimeAndStatus(paymentInfo, LocalDateTime.now());
        }
    }

    /**
     * 对单个paymentStatus用bankStatus和bankMsg更新
     */
    public static void setPaymentState(NotePayableInfo paymentInfo, PaymentState status, String bankStatus, String bankMsg) {
        // Behaves like the five-argument variant but never touches errorMsg.
        paymentInfo.setStatus(status.getId());
        paymentInfo.setStatusName(status.getEnName());
        paymentInfo.setStatusMsg(status.getCnName());
        if (StrUtil.isNotBlank(bankStatus)) {
            paymentInfo.setBankStatus(bankStatus);
        }
        if (StrUtil.isNotBlank(bankMsg)) {
            paymentInfo.setBankMsg(bankMsg);
        }
    }

    /**
     * 记录批次号
     */
    public static void setBatchNo(List<NotePayableInfo> paymentInfos, String bankBatchSeqID) {
        for (NotePayableInfo paymentInfo : paymentInfos) {
            // Overwrites any existing obssid; an empty list changes nothing.
            paymentInfo.setObssid(bankBatchSeqID);
        }
    }
}
