/*
 * Turns a bank query response into payment states on a list of receivable or payable notes. Each
 * public parse method asks CommQueryParser for a map of responses keyed by bill number and copies
 * the returned note status onto the matching info. It then settles the state in a fixed order: the
 * success-code list, then the failed-code list, then a comparison with the value held in
 * rqstserialno, and for receivables a check for a refused sign-in. The private setSuccess and
 * setFailed overloads do the same code matching for either note type and differ only in which
 * utility writes the state.
 */
package kd.ebg.note.banks.abc.dc.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryNoteStatusParser {

    /**
     * Infos whose bill number has no entry in the map are left exactly as they came in, so their
     * earlier state stands.
     */
    public static void parseQueryPay(List<NoteReceivableInfo> infos, String rspStr, String[] successCodes, String[] failedCodes) {
        Map<String, ABC_DCNoteResponse> resultMap = CommQueryParser.parseQueryPayUseBillNo(infos, rspStr);
        for (NoteReceivableInfo info : infos) {
            ABC_DCNoteResponse response = resultMap.get(info.getBillNo());
            if (null != response) {
                String noteStatus = response.getNoteStatus();
                info.setNoteStatus(noteStatus);
                // setFailed runs after setSuccess, so a status listed in both arrays ends as FAIL:
                // with success {X} and failed {X}, a returned X is first marked SUCCESS and then
                // overwritten to FAIL.
                setSuccess(successCodes, info);
                setFailed(failedCodes, info);
                //如果状态已经确定，则结束处理
                if (null != info.getStatus() &&
                        (PaymentState.SUCCESS.getId() == info.getStatus() || PaymentState.FAIL.getId() == info.getStatus())) {
                    // Only this info is settled here; the loop goes on with the next one.
                    continue;
                }
                // The value from getRqstserialno is treated here as an earlier note status; when
                // it is empty the info keeps whatever state it had before this call.
                String bakNoteStatus = info.getRqstserialno();
                if (StringUtils.isEmpty(bakNoteStatus)) {
                    continue;
                }
                //无法判断状态为已经被回退成了待提交的情况
                if (bakNoteStatus.equals(noteStatus)) {
                    // Only the current info is marked FAIL.
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("操作被对方拒绝或回退，该操作失败", "QueryNoteStatusParser_0", "ebg-note-banks-abc-dc", new Object[0]), ResManager.loadKDString("银行返回交易失败，请通过票据状态来查证当前操作状态。", "QueryNoteStatusParser_1", "ebg-note-banks-abc-dc", new Object[0]));
                    continue;
                }
                // A refused sign-in is reported as SUCCESS for the current info.
                if (isRejectSign(info)) {
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("拒绝签收操作成功。", "QueryNoteStatusParser_2", "ebg-note-banks-abc-dc", new Object[0]), ResManager.loadKDString("银行返回交易成功，请通过票据状态来查证当前操作状态。", "QueryNoteStatusParser_3", "ebg-note-banks-abc-dc", new Object[0]));
                    continue;
                }
            }
        }
    }

    /**
     * Marks the info FAIL at the first code equal to its note status and stops; a null array, an
     * empty status or no match leaves the state untouched.
     */
    private static void setFailed(String[] failedCodes, NotePayableInfo info) {
        if (null == failedCodes) {
            return;
        }
        for (String key : failedCodes) {
            // The status is the same on every pass, so an empty one makes every key skip and the
            // loop ends without a change.
            String noteStatus = info.getNoteStatus();
            if (StringUtils.isEmpty(noteStatus)) {
                continue;
            }
            if (key.equals(noteStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("通过票据校验，票据交易失败", "QueryNoteStatusParser_4", "ebg-note-banks-abc-dc", new Object[0]), ResManager.loadKDString("银行返回交易失败票据状态", "QueryNoteStatusParser_5", "ebg-note-banks-abc-dc", new Object[0]));
                break;
            }
        }
    }

    private static void setFailed(String[] failedCodes, NoteReceivableInfo info) {
        if (null == failedCodes) {
            return;
        }
        for (String key : failedCodes) {
            String noteStatus = info.getNoteStatus();
            if (StringUtils.isEmpty(noteStatus)) {
                continue;
            }
            if (key.equals(noteStatus)) {
                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("通过票据校验，票据交易失败", "QueryNoteStatusParser_4", "ebg-note-banks-abc-dc", new Object[0]), ResManager.loadKDString("银行返回交易失败票据状态", "QueryNoteStatusParser_5", "ebg-note-banks-abc-dc", new Object[0]));
                break;
            }
        }
    }

    /**
     * Mirror of setFailed that writes SUCCESS instead; it runs first in both parse methods, so its
     * result can still be overwritten there.
     */
    private static void setSuccess(String[] successCodes, NotePayableInfo info) {
        if (null == successCodes) {
            return;
        }
        for (String key : successCodes) {
            String noteStatus = info.getNoteStatus();
            if (StringUtils.isEmpty(noteStatus)) {
                continue;
            }
            if (key.equals(noteStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("通过票据校验，票据交易成功", "QueryNoteStatusParser_6", "ebg-note-banks-abc-dc", new Object[0]), ResManager.loadKDString("银行返回交易成功票据状态", "QueryNoteStatusParser_7", "ebg-note-banks-abc-dc", new Object[0]));
                break;
            }
        }
    }

    private static void setSuccess(String[] successCodes, NoteReceivableInfo info) {
        if (null == successCodes) {
            return;
        }
        for (String key : successCodes) {
            String noteStatus = info.getNoteStatus();
            if (StringUtils.isEmpty(noteStatus)) {
                continue;
            }
            if (key.equals(noteStatus)) {
                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("通过票据校验，票据交易成功", "QueryNoteStatusParser_6", "ebg-note-banks-abc-dc", new Object[0]), ResManager.loadKDString("银行返回交易成功票据状态", "QueryNoteStatusParser_7", "ebg-note-banks-abc-dc", new Object[0]));
                break;
            }
        }

    }


    /**
     * Both comparisons call equals on the literal, so a null sub-business type or null other-info
     * yields false instead of throwing; only the exact pair note_signin and SU01 returns true.
     */
    public static boolean isRejectSign(NoteReceivableInfo info) {
        boolean flag = false;
        String rejectFlag = info.getOtherInfo();
        String subBizType = info.getSubBizType();
        if ("note_signin".equals(subBizType) && "SU01".equals(rejectFlag)) {
            flag = true;
        }

        return flag;
    }

    /**
     * The payable version of parseQueryPay. It has no reject-sign branch.
     */
    public static void parseQueryPayPay(List<NotePayableInfo> infos, String rspStr, String[] successCodes, String[] failedCodes) {
        // Same bill-number map as the receivable path, built by the payable variant of
        // CommQueryParser.
        Map<String, ABC_DCNoteResponse> resultMap = CommQueryParser.parseQueryPayUseBillNoPay(infos, rspStr);
        for (NotePayableInfo info : infos) {
            ABC_DCNoteResponse response = resultMap.get(info.getBillNo());
            if (null != response) {
                String noteStatus = response.getNoteStatus();
                info.setNoteStatus(noteStatus);
                setSuccess(successCodes, info);
                setFailed(failedCodes, info);
                //如果状态已经确定，则结束处理
                if (null != info.getStatus() &&
                        (PaymentState.SUCCESS.getId() == info.getStatus() || PaymentState.FAIL.getId() == info.getStatus())) {
                    continue;
                }
                // After the code lists, an info that is neither SUCCESS nor FAIL is settled only
                // when this value is non-empty and equals the returned status; otherwise its state
                // is left as it was.
                String bakNoteStatus = info.getRqstserialno();
                if (StringUtils.isEmpty(bakNoteStatus)) {
                    continue;
                }
                //无法判断状态为已经被回退成了待提交的情况
                if (bakNoteStatus.equals(noteStatus)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("操作被对方拒绝或回退，该操作失败", "QueryNoteStatusParser_0", "ebg-note-banks-abc-dc", new Object[0]), ResManager.loadKDString("银行返回交易失败，请通过票据状态来查证当前操作状态。", "QueryNoteStatusParser_1", "ebg-note-banks-abc-dc", new Object[0]));
                }
            }
        }
    }
}
