/*
 * Submits one batch of notes receivable to a bank plugin as a task and saves the outcome. doBiz
 * passes the request and context from the constructor to submitNoteReceivable. That method binds
 * the context to the thread and claims the notes by moving them from PACKAGED to SUBMITTING. It
 * then calls the plugin while holding front-end access and turns a send-time throwable into FAIL
 * or UNKNOWN states. Claimed notes still SUBMITTING afterwards become SUBMITED, and the results
 * are saved and returned with the request's header and batch id.
 */
package kd.ebg.note.business.noteReceivable.util;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.MDC;

public class BankNoteReceivableTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankNoteReceivableTask.class);
    private BankNoteReceivableRequest request;
    private EBContext context;

    public BankNoteReceivableTask(BankNoteReceivableRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        return submitNoteReceivable(request, context);
    }


    /**
     * 将应收票据提交银行，并保存处理结果
     *
     * @param request
     * @param context
     * @return
     */
    public EBBankNoteReceivableResponse submitNoteReceivable(BankNoteReceivableRequest request, EBContext context) {
        // 平台业务流水号的设置 ，当平台业务流水号为空时系统自动生成

        String bizSeqID = Sequence.gen18Sequence();

        // A sequence is generated on every call but is used only when the header has no business
        // sequence id, so an id supplied by the caller is kept.
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }

        // The business name and MDC are reset from this context before logging, so log entries of
        // this run carry its fields rather than values left on the thread.
        context.setBizName("noteReceivable");
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        logger.infoIndex("应收票据开始处理");
        EBContext.setContext(context);
        logger.info("应收票据开始处理");

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The list must be non-null. An empty one returns null before the service, lock or plugin
        // is touched.
        if (noteReceivableInfos.isEmpty()) {
            return null;
        }
        NoteReceivableInfoService service = NoteReceivableInfoService.getInstance();

        String bankVersionID = context.getBankVersionID();
        // The plugin class is taken from the first note, so every note in the batch is sent
        // through that one implementation.
        String implClassName = noteReceivableInfos.get(0).getImplClassName();
        FEPAccess access = null;
        List<NoteReceivableInfo> result = new ArrayList<NoteReceivableInfo>(16);
        try {
            INoteReceivable receivable = BankBundleManager.getInstance().getImplByClassName(bankVersionID, INoteReceivable.class, implClassName);
            logger.info("银行插件的实现类为：{}", receivable.getClass());
            EBContext.initParameter();
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            // 将状态由已打包改为提交中，已被其他节点处理的不再提交
            noteReceivableInfos = service.compareAndStateState(noteReceivableInfos, PaymentState.PACKAGED, PaymentState.SUBMITTING);
            // Only the notes this node moved to SUBMITTING come back. An empty or null result
            // means another node claimed them, and the return still runs the finally block that
            // releases access.
            if (Objects.isNull(noteReceivableInfos) || noteReceivableInfos.isEmpty()) {
                logger.warn("状态修改为提交中失败，可能是其他节点处理过的.bankBatchSeqId:{}", request.getBankBatchSeqID());
                return null;
            }

            // The request now holds only the claimed notes, so the plugin and every later state
            // update see just that subset.
            request.setNoteReceivableInfos(noteReceivableInfos);
            EBBankNoteReceivableResponse response = receivable.pay(request);
            // A throwable recorded on the thread context after sending takes precedence over the
            // returned response, which is then ignored.
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                logger.error("应付票据提交银行过程中出现异常", t);
                // An EBServiceException is classified by its error code. Any other throwable marks
                // the notes UNKNOWN. The notes are kept in both cases.
                if (t instanceof EBServiceException) {
                    // Only this error code yields FAIL, with a message asking the user to start
                    // the transaction again. Every other send-time error leaves the notes UNKNOWN
                    // so their result can be synced.
                    if ("ProxyCreateConnectionException".equals(((EBServiceException) t).getErrorCode())) {
                        EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.FAIL, ResManager.loadKDString("获取分布式锁异常，请重新发起交易", "BankNoteReceivableTask_4", "ebg-note-business", new Object[0]), "", "");
                    } else if ("ProxyConnectionException".equals(((EBServiceException) t).getErrorCode())) {
                        // 访问代理时连接异常的处理
                        EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankNoteReceivableTask_5", "ebg-note-business", new Object[0]), "", "");
                    } else {
                        // 发送时异常的处理
                        EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankNoteReceivableTask_5", "ebg-note-business", new Object[0]), "", "");
                    }
                } else {
                    EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankNoteReceivableTask_5", "ebg-note-business", new Object[0]), "", "");
                }
                //发送异常时，更新状态并保存结果
                result = request.getNoteReceivableInfos();
            } else {
                // A null response or a null detail list throws IllegalStateException, which the
                // catch below turns into FAIL for every note on the request.
                Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空", "BankNoteReceivableTask_6", "ebg-note-business", new Object[0]));
                if (response != null) {
                    Preconditions.checkState(Objects.nonNull(response.getNoteReceivableInfos()), ResManager.loadKDString("返回的明细不能为空", "BankNoteReceivableTask_7", "ebg-note-business", new Object[0]));
                    result = response.getNoteReceivableInfos();
                }
            }
        } catch (Throwable e) {
            // Any throwable, from plugin lookup to the checks above, marks the notes FAIL, with
            // its message appended: a message of timeout gives the loaded text followed by
            // ",timeout". If the failure comes before the claimed list is put on the request, the
            // whole input list is marked and saved.
            MDC.put("bussiness_type", "bussiness_process");
            logger.error("提交银行过程中出现异常，", e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            String errorMsg = ResManager.loadKDString("提交银行过程中出现异常", "BankNoteReceivableTask_8", "ebg-note-business", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = errorMsg + "," + e.getMessage();
            }
            EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.FAIL, errorMsg, "", "");
            result = request.getNoteReceivableInfos();
        } finally {
            // Release runs on every path, including the early return after a failed claim.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }

        if (CollectionUtils.isNotEmpty(result)) {
            result.forEach(r -> {
                if (r != null) {
                    r.setPayFinishTime(LocalDateTime.now());
                    // FAIL and UNKNOWN states set above are kept, and only notes still SUBMITTING
                    // become SUBMITED. Pay-finish and submit-success times are stamped on every
                    // non-null note.
                    if(r.getStatus() == PaymentState.SUBMITTING.getId()){
                        EBGNoteReceivableUtils.setPaymentState(r,PaymentState.SUBMITED,"","","");
                    }
                    r.setSubmitSuccessTime(LocalDateTime.now());
                }
            });
        }

        // 保存应收票据
        service.save(result);
        // Results are saved before the response is built. The response reuses the request header,
        // which carries the generated business sequence id when none was given.
        EBBankNoteReceivableResponse response = new EBBankNoteReceivableResponse();
        response.setHeader(request.getHeader());
        response.setNoteReceivableInfos(result);
        response.setBankBatchSeqID(request.getBankBatchSeqID());
        return response;
    }


}
