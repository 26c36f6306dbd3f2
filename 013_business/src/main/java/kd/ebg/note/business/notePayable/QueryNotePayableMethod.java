/*
 * Handles a client request to sync payable note states for a batch that already exists. It loads
 * every record for the batch ID and fails with an "unknown_batch" pre-check error when none exist.
 * A repeat check on a customer and batch key, the reserved1 flag and the batch states then decide
 * whether QueryNotePayableUtil.async is asked to query the bank or nothing happens. The response
 * is always built from the loaded records, including any in-memory status changes made here, so it
 * shows stored state rather than a fresh bank result.
 */
package kd.ebg.note.business.notePayable;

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
import kd.ebg.note.business.notePayable.util.NotePayableConvert;
import kd.ebg.note.business.notePayable.util.QueryNotePayableUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.business.util.CacheQueryPayStorage;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableResponse;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.slf4j.MDC;

public class QueryNotePayableMethod implements EBServiceMethod<QueryNotePayableRequest, QueryNotePayableResponse> {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNotePayableMethod.class);
    @Override
    public QueryNotePayableResponse executeClientRequest(QueryNotePayableRequest request, EBContext context) throws MalformedURLException {

        AccessUtils.checkQueryAllowed(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");
        // The body is read without a null check; only the batch ID is checked for blankness below.
        String batchSeqID = request.getBody().getBatchSeqId();
        String reserved1 = request.getBody().getReserved1(); // 特殊操作
        logger.info("应付票据同步批次号："+batchSeqID);
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID),ResManager.loadKDString("批次流水号 不能为空","QueryNotePayableMethod_0","ebg-note-business",new Object[0]));

        List<NotePayableInfo> infos = NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqID);
        if(infos.isEmpty()){
            throw EBExceiptionUtil.preCheckException("unknown_batch",
                    String.format(ResManager.loadKDString("查无此批次号: %s","QueryNotePayableMethod_3","ebg-note-business",new Object[0]), batchSeqID));
        }
        String customId = request.getHeader().getCustomId();
        // Example: customer "C1" and batch "P7" give "C1P7", a key without the suffix that the
        // bank query task uses for its own key.
        String key = customId + batchSeqID;
        // True if at least one record is SUBMITTING; the SUBMITTING branch below takes precedence
        // over the other state checks.
        boolean isHasSubmitting = infos.stream().anyMatch(info->{ return info.getStatus()==PaymentState.SUBMITTING.getId();}); // 存在提交中
        if (!CacheQueryPayStorage.checkRepeat(key)) {
            // "unittest" dispatches unconditionally, ahead of every state check.
            if("unittest".equals(reserved1)){ // 验收内部接口测试
                Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                QueryNotePayableUtil.async(paymentInfoSet, request, context.getAcnt(),reserved1);
            } else if(isHasSubmitting){
                logger.info("付款状态提交中，特殊处理");
                // The first record's submit success time is used for the whole batch.
                LocalDateTime submitSuccessTime = infos.get(0).getSubmitSuccessTime();
                Duration duration = Duration.between(submitSuccessTime,LocalDateTime.now());
                long minutes = duration.toMinutes();
                // toMinutes truncates: 20 minutes 59 seconds gives 20, which is not over the
                // limit, so nothing changes or is dispatched; 21 minutes qualifies.
                if(minutes>20L){ // 提交中超过20分钟的置为未知
                    for(NotePayableInfo info: infos){
                        if(info.getStatus()==PaymentState.SUBMITTING.getId()){
                            // Only SUBMITTING records are changed, and only in memory; the edited
                            // records are the ones dispatched and returned.
                            info.setStatus(PaymentState.UNKNOWN.getId());
                            info.setStatusName(PaymentState.UNKNOWN.getEnName());
                            info.setStatusMsg(String.format(ResManager.loadKDString("%s,提交中状态持续已超过20分钟","QueryNotePayableMethod_4","ebg-note-business",new Object[0]),PaymentState.UNKNOWN.getCnName()));
                        }
                    }
                    logger.info("付款状态提交中超过20分钟，特殊处理");
                    Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                    QueryNotePayableUtil.async(paymentInfoSet, request, context.getAcnt(),reserved1);
                }
            } else if(infos.get(0).getStatus()== PaymentState.PACKAGED.getId()){ // 已发送给银行之前
                logger.info("该笔处于打包状态，无法同步");
            } else if(!isNeedQuery(infos)){
                // When every record is SUCCESS or FAIL, only "forceQuery" still dispatches;
                // otherwise the call just returns the stored data.
                if ("forceQuery".equals(reserved1)) {
                    Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                    QueryNotePayableUtil.async(paymentInfoSet, request, context.getAcnt(),reserved1);
                }
            } else {// 唤醒同步线程进行同步
                logger.info("唤醒同步线程进行同步");
                Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                QueryNotePayableUtil.async(paymentInfoSet, request, context.getAcnt(),reserved1);
            }
        } else{
            // Even when a sync for this key is already pending, "unittest" dispatches again.
            if("unittest".equals(reserved1)){ // 验收内部接口测试
                Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                QueryNotePayableUtil.async(paymentInfoSet, request, context.getAcnt(),reserved1);
            }
            logger.info("当前批次已经存在同步查询的请求，本次请求不生效");
        }
        return NotePayableConvert.convertToResponse(infos,request);
    }

    /**
     * 应付票据批次中是否存在既非成功也非失败的票据
     */
    boolean isNeedQuery(List<NotePayableInfo> infos) {
        // An empty list returns false; the first record that is neither SUCCESS nor FAIL returns
        // true at once.
        for (NotePayableInfo info : infos) {
            if (info.getStatus() != PaymentState.SUCCESS.getId()
                    && info.getStatus() != PaymentState.FAIL.getId()
                    ) { // 存在非成功
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean needCheckAccNo() {
        return true;
    }

    @Override
    public String bizName() {
        return "queryNotePayable";
    }

}
