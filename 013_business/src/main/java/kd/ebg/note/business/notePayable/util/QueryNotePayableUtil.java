/*
 * Helpers for the payable and receivable note flows: setting statuses on records and sending
 * status queries to the bank for payable notes. The setPaymentState overloads copy a
 * PaymentState's id, English name and Chinese name onto NoteReceivableInfo records, along with
 * optional error and bank messages, and setPaymentUpdateTimeAndStatus stamps the update time.
 * setOfPay keeps the NotePayableInfo records that are still SUBMITED, UNKNOWN or SUBMITTING and
 * groups them by bank batch seq id. async takes those groups in that order of calls. For each
 * group it builds a BankNotePayableRequest with a BankHeader and an EBContext, then submits a
 * BankQueryNotePayableTask to a thread pool, so the caller does not wait for bank replies.
 */
package kd.ebg.note.business.notePayable.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.business.notePayable.BankQueryNotePayableTask;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import net.sf.json.JSONObject;

public class QueryNotePayableUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNotePayableUtil.class);

    /**
     * Applies the state and messages to every record, then stamps each record with its own
     * LocalDateTime.now(), so records in one list can carry slightly different update times.
     */
    public static void setPaymentState(List<NoteReceivableInfo> paymentInfos, PaymentState state, String errorMsg,
                                       String bankStatus, String bankMsg) {
        for (NoteReceivableInfo info : paymentInfos) {
            setPaymentState(info, state, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTimeAndStatus(info, LocalDateTime.now());
        }
    }

    /**
     * Overwrites the status id and both names unconditionally. An error message longer than 250
     * characters is cut to its first 250 characters plus "...", so a 300-character message is
     * stored as 253 characters; a message of exactly 250 is kept whole.
     */
    public static void setPaymentState(NoteReceivableInfo paymentInfo, PaymentState state, String errorMsg,
                                       String bankStatus, String bankMsg) {
        paymentInfo.setStatus(state.getId());
        paymentInfo.setStatusName(state.getEnName());
        paymentInfo.setStatusMsg(state.getCnName());
        if (StrUtil.isNotBlank(errorMsg)) {
            if (errorMsg.length() > 250) {
                paymentInfo.setErrorMsg(errorMsg.substring(0, 250) + "...");
            } else {
                paymentInfo.setErrorMsg(errorMsg);
            }
        }
        // A blank bank status or bank message leaves the value already on the record, so passing
        // null keeps earlier bank feedback.
        if (StrUtil.isNotBlank(bankStatus)) {
            paymentInfo.setBankStatus(bankStatus);
        }
        if (StrUtil.isNotBlank(bankMsg)) {
            paymentInfo.setBankMsg(bankMsg);
        }
    }

    /**
     * Sets only the update time; the status id and names are left untouched.
     */
    public static void setPaymentUpdateTimeAndStatus(NoteReceivableInfo paymentInfos, LocalDateTime updateTime) {
        paymentInfos.setUpdateTime(updateTime);
    }

    /**
     * Gives every record the same timestamp and rebuilds statusName and statusMsg from the stored
     * status id via PaymentState.getEnumById, so the names follow whatever id each record already
     * holds.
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
     * Same as the list overload above, except that errorMsg is never touched.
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
     * Only records still waiting for a final bank result are grouped. Example: A (SUBMITED, bank
     * batch X), B (SUCCESS, X) and C (UNKNOWN, Y) give {[A], [C]}; B is dropped. The order of the
     * returned groups is not defined.
     */
    public static Set<List<NotePayableInfo>> setOfPay(List<NotePayableInfo> infos) {
        Map<String, List<NotePayableInfo>> map = Maps.newHashMap();
        List<NotePayableInfo> toQuery = infos.stream().filter(info -> info.getStatus() == PaymentState.SUBMITED.getId()
                || info.getStatus() == PaymentState.UNKNOWN.getId()
                || info.getStatus() == PaymentState.SUBMITTING.getId())
                .collect(Collectors.toList());
        for (NotePayableInfo info : toQuery) {
            String bankBatchSeqId = info.getBankBatchSeqId();
            if (map.containsKey(bankBatchSeqId)) {
                map.get(bankBatchSeqId).add(info);
            } else {
                // A list is created only when its first record is added, so every group returned
                // holds at least one record, which async relies on for its get(0) calls.
                map.put(bankBatchSeqId, Lists.newArrayList());
                map.get(bankBatchSeqId).add(info);
            }
        }
        return Sets.newHashSet(map.values());
    }

    /**
     * Each group in set becomes one query task. type travels to the bank request as reserved1.
     */
    public static void async(Set<List<NotePayableInfo>> set, EBRequest request, BankAcnt acnt, String type) {

        //获取日志跟踪号
        String extDate = request.getHeader().getExtData();
        // Stays empty when the header has no extData. A parse failure or a non-string value is
        // logged, and the loop still runs.
        String loggerBankNo = "";
        try {
            if (extDate != null) {
                JSONObject object = JSONObject.fromObject(extDate);
                loggerBankNo = (String) object.get("loggerBankNo");
            }

        } catch (Exception e) {
            //容错处理， 无需处理
            logger.info("获取日志跟踪号异常：",e);
        }

        // The group's first record supplies the version, customer, batch seq id and bank batch seq
        // id for the whole group. With groups from setOfPay, all records in a group share that
        // bank batch seq id.
        for (List<NotePayableInfo> infos : set) {
            BankNotePayableRequest notePayableRequest = getQueryNotePayableRequest(infos, acnt);

            //start 设置EBContext的一些需要信息

            NotePayableInfo notePayableInfo = infos.get(0);
            String bankVersion = notePayableInfo.getBankVersionID();
            String bizType = "queryNotePayable";
            String customerId = notePayableInfo.getCustomID();
            String batchSeqId = notePayableInfo.getBatchSeqId();
            // The request and log sequence ids come from the incoming request's header, so every
            // task from one call shares them.
            String requestSeqId = String.valueOf(request.getHeader().getRequestSeqID());
            String logRequestSeqId = String.valueOf(request.getHeader().getLogRequestSeqID());
            String logBizSeqId = String.valueOf(request.getHeader().getLogBizSeqID());

            // The bank login id is read from the calling thread's current EBContext, so async
            // needs a context to be set on that thread.
            EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
                    .customID(customerId)
                    .requestSeqID(requestSeqId)
                    .bizName(bizType).subBizName(bizType).bankVersionID(bankVersion)
                    .bizSeqID(batchSeqId)
                    .bankLoginID(EBContext.getContext().getBankLoginID())
                    .logRequestSeqID(logRequestSeqId).logBizSeqID(logBizSeqId)
                    .loggerBatchNo(batchSeqId)
                    .loggerDetailNo(notePayableInfo.getBankBatchSeqId())
                    .loggerBankNo(loggerBankNo)
                    .build();
            // end 设置


            String bankLoginId = notePayableRequest.getHeader().getAcnt().getBankLoginId();
            String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
            BigDecimal totalAmount = infos.get(0).getTotalAmount();
            notePayableRequest.setBankBatchSeqID(bankBatchSeqID);
            notePayableRequest.setReserved1(type);
            notePayableRequest.setNotePayableInfoList(infos);
            notePayableRequest.setTotalAmount(totalAmount);
            notePayableRequest.setTotalCount(infos.size());

            // The context carries the account passed in by the caller. The request header carries
            // the account looked up in getHeader.
            context.setBankAcnt(acnt);

            EBContext.getContext().getBankLoginID();

            // The pool is chosen by customer id and by the bank login id of the looked-up account;
            // submit returns at once, so the bank is queried on pool threads.
            EBThreadPools.getQueryNotePayable(customerId, bankLoginId).submit(new BankQueryNotePayableTask(notePayableRequest, context));
        }
    }

    /**
     * Amount and batch id are read from the first record rather than summed. Three records that
     * each carry totalAmount 1000 give totalAmount 1000 and totalCount 3.
     */
    private static BankNotePayableRequest getQueryNotePayableRequest(List<NotePayableInfo> infos, BankAcnt bankAcnt) {
        BankNotePayableRequest request = new BankNotePayableRequest();
        String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
        BigDecimal totalAmount = infos.get(0).getTotalAmount();
        request.setBankBatchSeqID(bankBatchSeqID);
        request.setNotePayableInfoList(infos);
        request.setTotalAmount(totalAmount);
        request.setTotalCount(infos.size());
        request.setHeader(getHeader(infos.get(0), bankAcnt));
        return request;
    }

    /**
     * The account is fetched again through BankAcntService by accNo and customer id, and its
     * currency is converted to the bank's code for this version and customer. bizSeqID holds the
     * bank batch seq id, logBizSeqID holds the batch seq id, and each header gets a fresh
     * requestSeqID plus the current millis as logRequestSeqID.
     */
    private static BankHeader getHeader(NotePayableInfo info, BankAcnt bankAcnt) {
        BankHeader header = new BankHeader();
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(bankAcnt.getAccNo(), info.getCustomID());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID());
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankQueryNotePayableTask");
        header.setClientVersion("1.0");
        return header;
    }

}
