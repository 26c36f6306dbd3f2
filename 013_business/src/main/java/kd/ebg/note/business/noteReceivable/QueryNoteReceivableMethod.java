/*
 * Answers a status query for a stored receivable batch and decides whether to start a fresh bank
 * query. It loads the batch's records by batch id and fails when there are none. A cache key of
 * customer id plus batch id, checked through CacheQueryPayStorage, is used to send at most one
 * query per batch. When no repeat is reported, a query is sent for "unittest" requests, for
 * batches stuck in SUBMITTING for more than 20 minutes (their SUBMITTING records are first
 * switched to UNKNOWN), and for non-packaged batches that still have non-final records or that ask
 * for "forceQuery". The response is always built from the loaded records, including any in-memory
 * status changes.
 */
package kd.ebg.note.business.noteReceivable;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.business.noteReceivable.util.NoteReceivableConvert;
import kd.ebg.note.business.noteReceivable.util.QueryNoteReceivableUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.business.util.CacheQueryPayStorage;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableResponse;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.slf4j.MDC;

public class QueryNoteReceivableMethod implements EBServiceMethod<QueryNoteReceivableRequest, QueryNoteReceivableResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNoteReceivableMethod.class);

    @Override
    public QueryNoteReceivableResponse executeClientRequest(QueryNoteReceivableRequest request, EBContext context) throws MalformedURLException {
        AccessUtils.checkQueryAllowed(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process"); //业务处理

        String batchSeqID = request.getBody().getBatchSeqId();
        String reserved1 = request.getBody().getReserved1();
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID),
                ResManager.loadKDString("批次流水号 不能为空","QueryNoteReceivableMethod_0","ebg-note-business",new Object[0]));

        // An empty result means the batch id is unknown and ends the call with an "unknown_batch"
        // pre-check exception.
        List<NoteReceivableInfo> infos = NoteReceivableInfoService.getInstance().selectByBatchSeqID(batchSeqID);
        if (infos.isEmpty()) {
            throw EBExceiptionUtil.preCheckException("unknown_batch", String.format(ResManager.loadKDString("查无此批次号: %s","QueryNoteReceivableMethod_3","ebg-note-business",new Object[0]), batchSeqID));
        }

        //组装 customId+batchSeqID作为缓存 key
        String customId = request.getHeader().getCustomId();
        // Plain concatenation: customer "C1" with batch "B7" gives key "C1B7".
        String key = customId + batchSeqID;


        //判断当前批次下面的数据的状态是否有 提交中的, 若有 判断是否已经超过20分钟
        boolean isHasSubmitting = infos.stream().anyMatch(info -> info.getStatus() == PaymentState.SUBMITTING.getId());

        //查询之前检查缓存 控制当前批次号只发送一次查询请求
        if (!CacheQueryPayStorage.checkRepeat(key)) {
            if ("unittest".equals(reserved1)) {
                Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                QueryNoteReceivableUtil.async(paymentInfoSet, request, context.getAcnt(), reserved1);
            } else if (isHasSubmitting) {
                //有中间状态  判断提交时间超过20分钟了！就改成未知
                LocalDateTime submitSuccessTime = infos.get(0).getSubmitSuccessTime();
                // The first record's submit time stands for the whole batch. toMinutes truncates,
                // so 20 minutes 59 seconds gives 20 and does not pass the > 20 test; a query is
                // sent from 21 whole minutes on. Otherwise nothing is sent and SUBMITTING is
                // returned as is.
                Duration duration = Duration.between(submitSuccessTime,LocalDateTime.now());
                long minutes = duration.toMinutes();
                if(minutes > 20){
                    for (NoteReceivableInfo info : infos) {
                        // Only SUBMITTING records become UNKNOWN, with a status message that
                        // embeds UNKNOWN's Chinese name; records in other states keep theirs.
                        if (info.getStatus() == PaymentState.SUBMITTING.getId()) {
                            info.setStatus(PaymentState.UNKNOWN.getId());
                            info.setStatusName(PaymentState.UNKNOWN.getEnName());
                            info.setStatusMsg(String.format(ResManager.loadKDString("%s,提交中状态持续已超过20分钟","QueryNoteReceivableMethod_4","ebg-note-business",new Object[0]),PaymentState.UNKNOWN.getCnName()));
                        }
                    }
                    Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                    QueryNoteReceivableUtil.async(paymentInfoSet, request, context.getAcnt(), reserved1);
                }
            } else {
                //直接根据状态来  已打包的不需要查询
                if (infos.get(0).getStatus() == PaymentState.PACKAGED.getId()) {
                    // do nothing
                } else {
                    // Reached only when the first record is not PACKAGED. A query is sent if
                    // isNeedQuery finds any record outside SUCCESS and FAIL.
                    if (isNeedQuery(infos)) {
                        Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                        QueryNoteReceivableUtil.async(paymentInfoSet, request, context.getAcnt(), reserved1);
                    } else {
                        // With every record already SUCCESS or FAIL, a query is sent only when
                        // reserved1 is "forceQuery".
                        if ("forceQuery".equals(reserved1)) {
                            Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                            QueryNoteReceivableUtil.async(paymentInfoSet, request, context.getAcnt(), reserved1);
                        }
                    }
                }
            }
        } else {
            // "unittest" still dispatches even when a repeat is reported, and the log line below
            // is written in that case too.
            if ("unittest".equals(reserved1)) {
                Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                QueryNoteReceivableUtil.async(paymentInfoSet, request, context.getAcnt(), reserved1);
            }
            logger.info("当前批次已经存在同步查询的请求，本次请求不生效");
        }
        // The returned statuses are the loaded ones, plus any SUBMITTING-to-UNKNOWN changes made
        // above, not the result of the query just dispatched.
        return NoteReceivableConvert.convertToResponse(infos, request);
    }

    //成功 失败 需要不需要查询状态
    public boolean isNeedQuery(List<NoteReceivableInfo> infos) {
        // Returns true at the first record that is neither SUCCESS nor FAIL. [SUCCESS, FAIL] gives
        // false, [SUCCESS, SUBMITED] gives true, and an empty list gives false.
        for (NoteReceivableInfo info : infos) {
            if (info.getStatus() != PaymentState.SUCCESS.getId() && info.getStatus() != PaymentState.FAIL.getId()) {
                return true;
            }
        }
        return false;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryNoteReceivable";
    }
}
