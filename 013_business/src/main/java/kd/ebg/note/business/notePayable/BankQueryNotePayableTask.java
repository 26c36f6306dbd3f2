/*
 * Queries the bank for the current state of a batch of payable notes and saves what comes back.
 * submitQueryNotePayable first claims a cache key for the customer and bank batch. It then sets up
 * the logging context and drops batches that are empty, not yet sent (packaged or initial), or
 * synced within the last minute, unless reserved1 is "unittest" or "forceQuery". Next it loads the
 * bank-specific IQueryNotePayable by class name and calls it while holding the front-end access
 * lock. The bank's list, or the request's own list when that is missing, is saved and returned in
 * a new response; any Throwable yields null.
 */
package kd.ebg.note.business.notePayable;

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
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.util.CacheQueryPayStorage;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.slf4j.MDC;

/**
 * 应付票据银行状态查询任务
 *
 */
public class BankQueryNotePayableTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BankQueryNotePayableTask.class);

    /**
     * Both fields are set once by the constructor and read only when doBiz runs the query.
     */
    private BankNotePayableRequest request;
    private EBContext context;
    private static final int QUERY_PAY_INTERVAL_MINUTES = 1; // 一分钟内重复查询拦截


    public BankQueryNotePayableTask(BankNotePayableRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // Returns the response built by submitQueryNotePayable, or null when the batch is skipped
        // or an error escapes.
        return submitQueryNotePayable(request,context);
    }

    public EBBankNotePayableResponse submitQueryNotePayable(BankNotePayableRequest request, EBContext context) {
        // A fresh 18-character sequence is generated on every call and used in the start log line.
        // It is written into the header only when the caller left it empty, so a caller-supplied
        // ID is kept.
        String bizSeqID = Sequence.gen18Sequence();
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        // 重复请求拦截
        String customId = request.getHeader().getCustomerID();
        String batchSeqID = request.getBankBatchSeqID();
        // Example: customer "C1" and bank batch "B9" give the key "C1B9queryNotePayable"; a null
        // part is concatenated as the text "null".
        String key = customId + batchSeqID + "queryNotePayable";
        boolean keyHeld = false;
        try {
            // The key joins customer ID, bank batch number and a fixed suffix; a repeat hit
            // returns the request's own details unchanged without contacting the bank. The finally
            // block releases this key on every exit path of the run that took it, including the
            // early null returns.
            if(CacheQueryPayStorage.checkRepeatQuery(key)) { // 重复查询时直接返回原数据
                EBBankNotePayableResponse response = new EBBankNotePayableResponse();
                response.setHeader(request.getHeader());
                response.setNotePayableInfos(request.getNotePayableInfoList());
                response.setBankBatchSeqID(request.getBankBatchSeqID());
                return response;
            }
            // Set only after the key is claimed, so a repeat hit does not release a key that
            // another run still holds.
            keyHeld = true;
            context.setBizName("queryNotePayable");
            // Clearing before init keeps log fields left on this thread by an earlier task out of
            // this run's entries.
            MDCUtil.clearBussinessMDC();
            MDCUtil.initMDC(context);
            MDC.put("bussiness_type", "bussiness_process");
            logger.infoIndex("开始进行应付票据同步业务处理,{}", bizSeqID);
            // Binds the context to the current thread, which is what the later
            // EBContext.getContext() read after the plugin call relies on.
            EBContext.setContext(context);
            List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
            // A null list also ends in null, because the resulting exception is caught by the
            // outer Throwable handler.
            if (notePayableInfos.isEmpty()) { // 无明细时不处理
                return null;
            }
            logger.info("应付票据同步开始处理,银行批次号：{}, 该批次数量为：{}",
                    request.getNotePayableInfoList().get(0).getBankBatchSeqId(), request.getNotePayableInfoList().size());
            logger.info("应付票据同步开始处理,业务端批次号：{}", request.getNotePayableInfoList().get(0).getBatchSeqId());
            // Only the first detail's status decides for the whole batch, as do its last sync time
            // and implementation class name below.
            PaymentState state = PaymentState.getEnumById(notePayableInfos.get(0).getStatus());

            if(PaymentState.PACKAGED == state||PaymentState.INITIAL == state){
                logger.info("当前信息还未提交到银行，不允许从银行查询付款状态");
                return null;
            }

            String reserved1 = request.getReserved1();
            // Example: last sync at 10:00:30 and now 10:01:10 gives 10:00:10, which is before the
            // sync time, so the query is skipped; at 10:01:31 it proceeds.
            if(!"unittest".equals(reserved1) && !"forceQuery".equals(reserved1)){
                LocalDateTime lastQueryTime = notePayableInfos.get(0).getLastSyncTime();
                if( Objects.nonNull(lastQueryTime)  && LocalDateTime.now().plusMinutes(-1).isBefore(lastQueryTime)){
                    logger.info("1分钟内已经从银行同步过了,本次不再从银行查询");
                    return null;
                }
            }

            List<NotePayableInfo> result = null;
            String bankVersionID = context.getBankVersionID();
            String implClassName = notePayableInfos.get(0).getQueryImplClassName();


            // 更新查询时间及状态
            EBGNotePayableUtils.setPaymentUpdateTimeAndStatus(notePayableInfos, LocalDateTime.now());


            logger.info("发送银行前数量：" + notePayableInfos.size() +
                    "票据状态：" + notePayableInfos.get(0).getStatus());
            request.setNotePayableInfoList(notePayableInfos);
            FEPAccess access = null;
            try {
                // The implementation is looked up by the context's bank version ID plus the class
                // name stored on the first detail.
                IQueryNotePayable queryNotePayable = BankBundleManager.getInstance().getImplByClassName(bankVersionID, IQueryNotePayable.class, implClassName);
                EBContext.initParameter();
                MDC.put("bussiness_type", "bussiness_bank");
                // The lock is per bank version and login ID. If the lookup or initParameter throws
                // first, access is still null, and that null is what the finally block passes to
                // release.
                access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());
                logger.info("获取到前置机锁");
                EBBankNotePayableResponse response = queryNotePayable.queryPay(request);
                // 2. 判断插件处理是否成功
                logger.info("插件处理成功票据状态：" + notePayableInfos.get(0).getStatus());
                // A plugin can record a failure after sending instead of throwing. The batch is
                // then marked UNKNOWN and result stays null, so the request's own list is saved.
                if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) { // 更新请求发送后，异常没有抛出，需要更新状态
                    EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN,ResManager.loadKDString("请求发送时异常,结果未知,请同步结果","BankQueryNotePayableTask_0","ebg-note-business",new Object[0]),"","");
                } else { // 3. 更新结果
                    // A failed check throws IllegalStateException, which the catch below turns
                    // into the UNKNOWN state like any other plugin error.
                    Preconditions.checkState(Objects.nonNull(response),
                            ResManager.loadKDString("返回对象不能为null","BankQueryNotePayableTask_1","ebg-note-business",new Object[0]));
                    if (response != null) {
                        Preconditions.checkState(Objects.nonNull(response.getNotePayableInfos()),
                                ResManager.loadKDString("返回的 应付票据明细不能为null","BankQueryNotePayableTask_2","ebg-note-business",new Object[0]));
                        result = response.getNotePayableInfos();
                    }
                }
            } catch (Exception e) { // 4. 异常处理,更新状态未知
                // Resets the log type here because the bank type set before the call would
                // otherwise still apply to the error entries.
                MDC.put("bussiness_type", "bussiness_process");
                EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN,ResManager.loadKDString("请求发送时异常,结果未知,请同步结果","BankQueryNotePayableTask_0","ebg-note-business",new Object[0]),"","");
                logger.error("同步应付票据过程中出现异常", e.getMessage());
                logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            } finally {
                //2.回释前置机锁
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }
            // 3. 业务处理成功,更新状态
            LocalDateTime queryTime = LocalDateTime.now();
            // Only details returned by the bank get the sync stamps; the fallback list saved on
            // error or null result keeps the values set before sending.
            if (result != null) {
                result.forEach(info -> {
                    logger.info("同步的批次号为：" + info.getBankBatchSeqId() +
                            ",同步后票据状态：" + info.getStatus() + info.getBankMsg() + ",票号：" + info.getBillNo());
                    info.setLastSyncTime(queryTime); // 发送前已更新过一次
                    info.setLastSyncRequestSeq(context.getRequestSeqID());
                    // A null count becomes "0", so it goes to 1; an existing count of 3 becomes 4.
                    info.setSyncCount(Integer.parseInt(Objects.toString(info.getSyncCount(), "0")) + 1);
                    info.setPayFinishTime(LocalDateTime.now());
                });
            }
            NotePayableInfoService service = NotePayableInfoService.getInstance();
            if (result != null) {
                service.save(result);
            } else {
                // On errors this list carries the UNKNOWN state set above; when the plugin
                // returned normally with no failure it is saved as it was sent.
                result = request.getNotePayableInfoList();
                service.save(result); // 异常处理和自定义处理异常时为空,需要更新状态未知
            }
            EBBankNotePayableResponse response = new EBBankNotePayableResponse();
            response.setHeader(request.getHeader());
            response.setNotePayableInfos(result);
            response.setBankBatchSeqID(request.getBankBatchSeqID());
            return response;
        } catch (Throwable e){
            logger.error("BankQueryNotePayableTask error",e);
            return  null;
        } finally {// 最终释放缓存
            if (keyHeld) {
                CacheQueryPayStorage.releaseKey(key);
            }
        }
    }

}
