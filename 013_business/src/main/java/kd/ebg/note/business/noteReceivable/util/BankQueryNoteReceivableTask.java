/*
 * Runs one bank sync of receivable-note records as a task: doBiz hands the stored request and
 * context to submitQueryNoteReceivable. That method takes a cache guard key per customer and
 * batch, skips batches not yet sent to the bank or synced within the last minute, then loads the
 * bank-version query implementation and calls it while holding an FEPAccess. It saves the bank's
 * records, or the input records marked UNKNOWN on failure, with fresh sync bookkeeping. The MDC
 * business type switches to bank during the call and back to process afterwards.
 */
package kd.ebg.note.business.noteReceivable.util;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.util.CacheQueryPayStorage;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.slf4j.MDC;

public class BankQueryNoteReceivableTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BankQueryNoteReceivableTask.class);

    private BankNoteReceivableRequest request;
    private EBContext context;

    //查询商业汇票到帐的最小间隔
    private static final int QUERY_PAY_INTERVAL_MINUTES = 1;

    public BankQueryNoteReceivableTask(BankNoteReceivableRequest request, EBContext context) {
        this.request = request;
        this.context = context;

    }

    @Override
    public Object doBiz() {

        return submitQueryNoteReceivable(request, context);
    }

    /**
     * Returns null for an empty batch, a batch not yet submitted, a too-recent sync or any
     * Throwable. A rejected duplicate gets back an echo of its own request.
     */
    public EBBankNoteReceivableResponse submitQueryNoteReceivable(BankNoteReceivableRequest request, EBContext context) {
        // A sequence is generated on every call but is used only when the header has no bizSeqID
        // yet.
        String bizSeqID = Sequence.gen18Sequence();
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        String customId = request.getHeader().getCustomerID();
        String batchSeqID = request.getBankBatchSeqID();
        // Built by string concatenation, so a null customer or batch ID becomes the text "null" in
        // the key.
        String key = customId + batchSeqID + "queryNoteReceivable";
        boolean keyHeld = false;
        try {
            // When this returns true another run owns the key, and the request is echoed back
            // without calling the bank or saving anything.
            if (CacheQueryPayStorage.checkRepeatQuery(key)) {
                logger.info("当前批次正在向银行发起同步，本次同步不生效");
                EBBankNoteReceivableResponse response = new EBBankNoteReceivableResponse();
                response.setHeader(request.getHeader());
                response.setNoteReceivableInfos(request.getNoteReceivableInfos());
                response.setBankBatchSeqID(request.getBankBatchSeqID());
                return response;
            }

            // Set immediately after the check, so the outer finally releases the key even if a
            // later step throws.
            keyHeld = true;
            context.setBizName("queryNoteReceivable");
            MDCUtil.clearBussinessMDC();
            MDCUtil.initMDC(context);
            MDC.put("bussiness_type", "bussiness_process");
            logger.infoIndex("应收票据同步开始处理");
            logger.info("应收票据同步开始处理");
            EBContext.setContext(context);
            List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
            // The early return still passes through the finally that releases the key, and the
            // get(0) calls below depend on this guard.
            if (noteReceivableInfos.isEmpty()) {
                return null;
            }

            //如果信息还处于暂存状态,或已经提交到bos吧,不允许从银行查询付款状态
            PaymentState state = PaymentState.getEnumById(noteReceivableInfos.get(0).getStatus());
            // Only the first record's status is checked, and it decides for the whole batch.
            if (PaymentState.PACKAGED == state || PaymentState.INITIAL == state) {
                logger.info("当前信息还未提交到银行，不允许从银行查询付款状态");
                return null;
            }

            String reserved1 = request.getReserved1();
            // reserved1 set to "unittest" or "forceQuery" bypasses the one-minute interval check.
            if (!"unittest".equals(reserved1) && !"forceQuery".equals(reserved1)) {
                LocalDateTime lastQueryTime = noteReceivableInfos.get(0).getLastSyncTime();
                if (Objects.nonNull(lastQueryTime) && (LocalDateTime.now().plusMinutes(-QUERY_PAY_INTERVAL_MINUTES).isBefore(lastQueryTime))) {
                    logger.info(QUERY_PAY_INTERVAL_MINUTES + "分钟内已经从银行同步过了,本次不再从银行查询");
                    return null;
                }
            }

            //下面是 同步的实际处理流程
            List<NoteReceivableInfo> result = null;
            String bankVersionID = context.getBankVersionID();
            // The implementation class comes from the first record and the bank version from the
            // context.
            String implClassName = noteReceivableInfos.get(0).getQueryImplClassName();
            // Stamps the update time and refreshes the status names from each record's stored
            // status id before the query.
            EBGNoteReceivableUtils.setPaymentUpdateTimeAndStatus(noteReceivableInfos, LocalDateTime.now());

            // Defaults to the input records, so a failed call still saves them with the UNKNOWN
            // state set below.
            result = noteReceivableInfos;
            request.setNoteReceivableInfos(noteReceivableInfos);
            FEPAccess access = null;
            try {
                IQueryNoteReceivable queryNoteReceivable = BankBundleManager.getInstance()
                        .getImplByClassName(bankVersionID, IQueryNoteReceivable.class, implClassName);

                EBContext.initParameter();
                MDC.put("bussiness_type", "bussiness_bank");
                access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());
                EBBankNoteReceivableResponse response = queryNoteReceivable.queryPay(request);//向银行发起查询请求

                // A throwable recorded after sending means the request may have reached the bank,
                // so the records become UNKNOWN and result keeps the input list.
                if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                    EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN,
                            ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankQueryNoteReceivableTask_0",
                                    "ebg-note-business", new Object[0]), "", "");
                } else {
                    // A null response throws IllegalStateException here, and the catch below turns
                    // that into UNKNOWN records.
                    Preconditions.checkState(Objects.nonNull(response),
                            ResManager.loadKDString("返回对象不能为null", "BankQueryNoteReceivableTask_1", "ebg-note-business", new Object[0]));
                    if (response != null) {
                        Preconditions.checkState(Objects.nonNull(response.getNoteReceivableInfos()),
                                ResManager.loadKDString("返回的 应付票据明细不能为null", "BankQueryNoteReceivableTask_2", "ebg-note-business", new Object[0]));
                        // The bank's returned list replaces the input records as what gets saved
                        // and returned.
                        result = response.getNoteReceivableInfos();
                    }
                }
            } catch (Exception e) {
                MDC.put("bussiness_type", "bussiness_process");
                EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN,
                        ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankQueryNoteReceivableTask_0",
                                "ebg-note-business", new Object[0]), "", "");
                logger.error("同步应付票据过程中出现异常", e.getMessage());
                logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            } finally {
                // Released on every path out of the bank call, including when the implementation
                // lookup throws before access is assigned.
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }

            // One timestamp is shared by all records' lastSyncTime, which the next run's interval
            // check reads, while payFinishTime takes its own now().
            LocalDateTime queryTime = LocalDateTime.now();
            if (request != null) {
                result.forEach(info -> {
                    info.setLastSyncTime(queryTime);
                    info.setLastSyncRequestSeq(context.getRequestSeqID());
                    // A null count is read as "0", so a first sync stores 1, and a stored 3
                    // becomes 4.
                    info.setSyncCount(Integer.parseInt(Objects.toString(info.getSyncCount(), "0")) + 1);
                    info.setPayFinishTime(LocalDateTime.now());

                });
            }

            NoteReceivableInfoService service = NoteReceivableInfoService.getInstance();
            if (result != null) {
                // Persists the records with their state and sync bookkeeping.
                service.save(result);
            } else {
                result = request.getNoteReceivableInfos();
                service.save(result);
            }

            // The response carries the request's header and batch sequence ID together with the
            // saved records.
            EBBankNoteReceivableResponse response = new EBBankNoteReceivableResponse();
            response.setHeader(request.getHeader());
            response.setNoteReceivableInfos(result);
            response.setBankBatchSeqID(request.getBankBatchSeqID());
            return response;
        } catch (Throwable e) {
            // Any Throwable escaping the steps above is logged and ends in a null result, and the
            // key is still released.
            logger.error("BankQueryNoteReceivableTask error", e);
            return null;
        } finally {
            // The guard key is released on every exit path of the run that took it; a rejected
            // duplicate never took the key and leaves it alone.
            if (keyHeld) {
                CacheQueryPayStorage.releaseKey(key);
            }
        }
    }

}
