/*
 * Submits a batch of payable-note records to a bank plug-in and saves their resulting states. The
 * run tags the request and the logging context, resolves the plug-in from the first record's
 * implementation class, takes an FEPAccess handle, and moves the records from PACKAGED to
 * SUBMITTING before calling pay. The outcome comes from the plug-in's response, from a throwable
 * recorded in the context after sending, or from a thrown EBBaseException. After that, records
 * still in SUBMITTING become SUBMITED, and the list is saved and returned in a new response.
 */
package kd.ebg.note.business.notePayable;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.MDC;

/**
 * doBiz only delegates to submitNotePayable with the request and context given to the constructor.
 */
public class BankNotePayableTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BankNotePayableTask.class);
    private BankNotePayableRequest request;
    private EBContext context;

    public BankNotePayableTask(BankNotePayableRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        return submitNotePayable(request, context);
    }

    public EBBankNotePayableResponse submitNotePayable(BankNotePayableRequest request, EBContext context) {
        // A new sequence is made on every call but is used only when the header has none, and the
        // log line below prints this generated value, so it can differ from the header's.
        String bizSeqID = Sequence.gen18Sequence();
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }

        context.setBizName("notePayable");
        // The business MDC keys are cleared before they are set up from this context, so values
        // left by an earlier task on the same thread do not appear in these logs.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        logger.infoIndex("开始进行应付票据业务处理,{}", bizSeqID);
        EBContext.setContext(context);
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // An empty batch returns null before any state change or save, so doBiz then yields null
        // instead of a response.
        if (notePayableInfos.isEmpty()) {
            return null;
        }
        NotePayableInfoService service = NotePayableInfoService.getInstance();
        String bankVersionID = context.getBankVersionID();
        // Every record in the batch is sent through the plug-in chosen by the first record's
        // implementation class.
        String implClassName = notePayableInfos.get(0).getImplClassName();
        FEPAccess access = null;
        List<NotePayableInfo> result = new ArrayList<>(16);
        try {
            INotePayable payable = BankBundleManager.getInstance()
                    .getImplByClassName(bankVersionID, INotePayable.class, implClassName);
            logger.info("银行插件的实现类为：{}", payable.getClass());
            EBContext.initParameter();
            MDC.put("bussiness_type", "bussiness_bank");
            // The finally block releases this handle; if an exception comes before this line,
            // access is still null when release is called.
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            //获取状态并修改为提交中
            notePayableInfos = service.compareAndStateState(notePayableInfos, PaymentState.PACKAGED, PaymentState.SUBMITTING);
            if (Objects.isNull(notePayableInfos) || notePayableInfos.isEmpty()) {
                logger.warn("状态修改为提交中失败，可能是其他节点处理过的.bankBatchSeqId:{}", request.getBankBatchSeqID());
                return null;
            }
            request.setNotePayableInfoList(notePayableInfos);
            EBBankNotePayableResponse response = payable.pay(request);

            // A throwable stored in the context after sending leads to UNKNOWN with a "sync the
            // result" message, except ProxyCreateConnectionException, which is the only case
            // marked FAIL.
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                // 获取异常信息
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                logger.error("应付票据提交银行过程中出现异常", t);
                if (t instanceof EBServiceException) {
                    // 单独处理分布式锁异常
                    if ("ProxyCreateConnectionException".equals(((EBServiceException) t).getErrorCode())) {
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.FAIL, ResManager.loadKDString("获取分布式锁异常，请重新发起交易", "BankNotePayableTask_4", "ebg-note-business", new Object[0]), "", "");
                    } else if ("ProxyConnectionException".equals(((EBServiceException) t).getErrorCode())) {
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankNotePayableTask_5", "ebg-note-business", new Object[0]), "", "");
                    } else if (t.getCause() != null) {
                        // Only this branch passes the cause's message as the last argument; the
                        // other branches pass an empty string.
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankNotePayableTask_5", "ebg-note-business", new Object[0]), "", t.getCause().getMessage());
                    } else {
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankNotePayableTask_5", "ebg-note-business", new Object[0]), "", "");
                    }
                } else {
                    // Any other recorded exception also leaves the result unknown.
                    EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankNotePayableTask_5", "ebg-note-business", new Object[0]), "", "");
                }
                result = request.getNotePayableInfoList();

            } else {
                // Guava's checkState throws IllegalStateException with the localized message when
                // the response or its detail list is null; otherwise the plug-in's list becomes
                // the result.
                Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空", "BankNotePayableTask_6", "ebg-note-business", new Object[0]));
                if (response != null) {
                    Preconditions.checkState(Objects.nonNull(response.getNotePayableInfos()), ResManager.loadKDString("返回的明细不能为空", "BankNotePayableTask_7", "ebg-note-business", new Object[0]));
                    result = response.getNotePayableInfos();
                }
            }
        } catch (EBBaseException e) {
            MDC.put("bussiness_type", "bussiness_process");
            logger.error("提交银行过程中出现异常，", e);
            String errorMsg = ResManager.loadKDString("提交银行过程中出现异常", "BankNotePayableTask_8", "ebg-note-business", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = errorMsg + "," + e.getMessage();
            }
            result = request.getNotePayableInfoList();
            EBGNotePayableUtils.setPaymentState(result, PaymentState.FAIL, errorMsg, "", "");
        } finally {
            // The release runs on every exit from the try, including the early return after a
            // failed state change.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }

        // Records that the plug-in left in SUBMITTING become SUBMITED, and records in FAIL,
        // UNKNOWN or any other state keep it, but every non-null record gets both timestamps.
        if (CollectionUtils.isNotEmpty(result)) {
            result.forEach((NotePayableInfo r) -> {
                if (r != null) {
                    r.setPayFinishTime(LocalDateTime.now());
                    if (r.getStatus() == PaymentState.SUBMITTING.getId()) {
                        EBGNotePayableUtils.setPaymentState(r, PaymentState.SUBMITED, "", "", "");
                    }
                    r.setSubmitSuccessTime(LocalDateTime.now());
                }
            });
        }
        // The save runs on every path that reaches this point, even when the result is empty, and
        // the response echoes the request's header and bank batch id.
        service.save(result);
        EBBankNotePayableResponse response = new EBBankNotePayableResponse();
        response.setHeader(request.getHeader());
        response.setNotePayableInfos(result);
        response.setBankBatchSeqID(request.getBankBatchSeqID());
        return response;
    }
}
