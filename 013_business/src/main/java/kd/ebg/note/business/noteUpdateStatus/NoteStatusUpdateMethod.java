/*
 * Applies a manual status change to stored note records and reports the outcome for each detail.
 * executeClientRequest first checks the whole request: its structure, the modify status, the
 * reason and the batch IDs. Any failure throws before a single record is written. It then looks up
 * each detail in the payable and the receivable table by batch and detail sequence ID. A single
 * match gets its old status backed up and the new one saved, then the row is read back and the
 * detail's outcome is taken from what was actually stored. The request body, with results written
 * into its details, becomes the response body.
 */
package kd.ebg.note.business.noteUpdateStatus;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusDetail;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateResponse;
import kd.ebg.note.common.entity.biz.status.EbStatus;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * @Description 银行票据状态更新
 */
public class NoteStatusUpdateMethod implements EBServiceMethod<NoteStatusUpdateRequest, NoteStatusUpdateResponse> {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(NoteStatusUpdateMethod.class);

    @Override
    public NoteStatusUpdateResponse executeClientRequest(NoteStatusUpdateRequest request, EBContext context) throws MalformedURLException {
        // Access is checked before the request itself is inspected.
        AccessUtils.checkQueryAllowed(context);
        checkStructure(request);
        List<NoteStatusDetail> details = request.getBody().getDetails();
        // The set collapses repeated batch IDs so each is checked once: details in batches A, A
        // and B lead to two existence checks.
        Set<String> bathSeqID = new HashSet<>();
        details.forEach(detail -> {
            // Only 12 and 13 pass; any other value in any detail throws IllegalArgumentException
            // and aborts the whole request before anything is saved.
            Preconditions.checkArgument((detail.getModifyStatus() == 12 || detail.getModifyStatus() == 13), ResManager.loadKDString("修改状态枚举有误", "NoteStatusUpdateMethod_0", "ebg-note-business", new Object[0]));
            Preconditions.checkArgument(!StrUtil.isEmpty(detail.getUpdateReason()), ResManager.loadKDString("修改理由不能为空", "NoteStatusUpdateMethod_1", "ebg-note-business", new Object[0]));
            bathSeqID.add(detail.getBatchSeqID());
        });
        // 检查批次号是否存在
        bathSeqID.forEach(id -> checkBatchSeqIDUnique(id));

        NotePayableInfoService payableInfoService = NotePayableInfoService.getInstance();
        NoteReceivableInfoService receivableInfoService = NoteReceivableInfoService.getInstance();
        // A detail is looked up in both the payable and the receivable table; each table is
        // updated on its own, and a detail found in one table keeps that table's answer.
        details.forEach(detail -> {
            List<NotePayableInfo> payableInfos = payableInfoService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
            List<NoteReceivableInfo> receivableInfos = receivableInfoService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
            // Only an exact single match is updated; when neither table holds exactly one, the
            // detail is marked BANK_FAIL.
            if (payableInfos.size() == 1) {
                NotePayableInfo info = payableInfos.get(0);
                // The current status and message are copied into the backup fields before being
                // overwritten, so the row keeps its pre-change values.
                info.setBakStatus(info.getStatus());
                info.setBakStatusMsg(info.getStatusMsg());
                // The requested code is mapped through PaymentState, and its id, getEnName and
                // getCnName values become the new status, status name and status message.
                PaymentState state = PaymentState.getEnumById(detail.getModifyStatus());
                info.setStatus(state.getId());
                info.setStatusName(state.getEnName());
                info.setStatusMsg(state.getCnName());
                try {
                    // The BANK_FAIL set in the catch is not final; the update status is
                    // overwritten below from the re-read row, and only the failure message
                    // survives.
                    payableInfoService.save(payableInfos);
                    detail.setEbStatusMsg(ResManager.loadKDString("修改状态完成", "NoteStatusUpdateMethod_2", "ebg-note-business", new Object[0]));
                } catch (Exception e) {
                    detail.setUpdateStatus("BANK_FAIL");
                    detail.setEbStatusMsg(String.format(ResManager.loadKDString("修改状态失败：%s", "NoteStatusUpdateMethod_12", "ebg-note-business", new Object[0]), e.getMessage()));
                }

                // The row is read back instead of trusting the in-memory object, so the reported
                // ebStatus and outcome reflect what is stored after the save attempt.
                payableInfos = payableInfoService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
                info = payableInfos.get(0);
                PaymentState paymentState = PaymentState.getEnumById(info.getStatus());
                EbStatus status = EbStatus.convertBankState2EBG(paymentState);
                detail.setEbStatus(status.getName());
                // Success means the stored status id equals the requested code: stored 13 with
                // requested 13 gives BANK_SUCCESS, while stored 12 with requested 13 gives
                // BANK_FAIL.
                if (paymentState.getId() == detail.getModifyStatus()) {
                    detail.setUpdateStatus("BANK_SUCCESS");
                } else {
                    detail.setUpdateStatus("BANK_FAIL");
                }
            }

            // Runs regardless of the payable branch; when both tables hold exactly one row, this
            // branch runs second and its message, ebStatus and outcome replace those set by the
            // payable branch.
            if (receivableInfos.size() == 1) {
                NoteReceivableInfo info = receivableInfos.get(0);
                info.setBakStatus(info.getStatus());
                info.setBakStatusMsg(info.getStatusMsg());
                PaymentState state = PaymentState.getEnumById(detail.getModifyStatus());
                info.setStatus(state.getId());
                info.setStatusName(state.getEnName());
                info.setStatusMsg(state.getCnName());
                try {
                    receivableInfoService.save(receivableInfos);
                    detail.setEbStatusMsg(ResManager.loadKDString("修改状态完成", "NoteStatusUpdateMethod_2", "ebg-note-business", new Object[0]));
                } catch (Exception e) {
                    detail.setUpdateStatus("BANK_FAIL");
                    detail.setEbStatusMsg(String.format(ResManager.loadKDString("修改状态失败：%s", "NoteStatusUpdateMethod_12", "ebg-note-business", new Object[0]), e.getMessage()));
                }

                // Same read-back as for payable rows, so the outcome comes from the stored
                // receivable status.
                receivableInfos = receivableInfoService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
                info = receivableInfos.get(0);
                PaymentState paymentState = PaymentState.getEnumById(info.getStatus());
                EbStatus status = EbStatus.convertBankState2EBG(paymentState);
                detail.setEbStatus(status.getName());
                if (paymentState.getId() == detail.getModifyStatus()) {
                    detail.setUpdateStatus("BANK_SUCCESS");
                } else {
                    detail.setUpdateStatus("BANK_FAIL");
                }
            } else if (payableInfos.size() != 1) {
                // Reached only when neither table returned exactly one row, whether none or
                // several, and nothing is written to storage for this detail.
                detail.setEbStatusMsg(ResManager.loadKDString("查询出多条记录放弃更新操作。", "NoteStatusUpdateMethod_4", "ebg-note-business", new Object[0]));
                detail.setUpdateStatus("BANK_FAIL");
            }
        });

        NoteStatusUpdateResponse response = new NoteStatusUpdateResponse();
        // Details were changed in place, so reusing the request body returns each detail's
        // ebStatus, ebStatusMsg and updateStatus to the caller.
        request.getBody().setDetails(details);
        response.setBody(request.getBody());
        return response;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "noteStatusUpdate";
    }

    /**
     * Rejects a null request, header, body or detail list, and a totalcount that differs from the
     * number of details; for example, a totalcount of 3 with two details throws
     * IllegalArgumentException.
     */
    private void checkStructure(NoteStatusUpdateRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("请求对象不能为空", "NoteStatusUpdateMethod_5", "ebg-note-business", new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), ResManager.loadKDString("请求头不能为空", "NoteStatusUpdateMethod_6", "ebg-note-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), ResManager.loadKDString("请求 body 不能为空", "NoteStatusUpdateMethod_7", "ebg-note-business", new Object[0]));

            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("修改明细不能为空", "NoteStatusUpdateMethod_8", "ebg-note-business", new Object[0]));
                Preconditions.checkArgument((request.getBody().getTotalcount() == request.getBody().getDetails().size()), ResManager.loadKDString("更新笔数与实际不符", "NoteStatusUpdateMethod_9", "ebg-note-business", new Object[0]));
            }
        }
    }

    /**
     * 校验银企通文件id是否在票据信息表中存在
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        // Requires a non-blank batch ID that exists in the payable or the receivable table; a
        // blank ID throws IllegalArgumentException and an unknown one throws
        // IllegalStateException.
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次号不能为空", "NoteStatusUpdateMethod_10", "ebg-note-business", new Object[0]));
        Preconditions.checkState(checkBatchId(batchSeqID), ResManager.loadKDString("batchSeqID 不存在", "NoteStatusUpdateMethod_11", "ebg-note-business", new Object[0]));
    }

    /**
     * The payable table is asked first, and the receivable table is queried only when the payable
     * table does not hold the ID.
     */
    private Boolean checkBatchId(String batchSeqID) {
        boolean flag = NotePayableInfoService.getInstance().batchSeqIDExist(batchSeqID);
        if (!flag) {
            flag = NoteReceivableInfoService.getInstance().batchSeqIDExist(batchSeqID);
        }
        return flag;
    }
}
