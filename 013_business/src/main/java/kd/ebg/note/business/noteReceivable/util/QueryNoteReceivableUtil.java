/*
 * Sends the bank a status query for receivable notes whose result is still open. setOfPay keeps
 * only SUBMITED, UNKNOWN and SUBMITTING records and groups them by bankBatchSeqId. async turns
 * each group into one BankNoteReceivableRequest, with its header built by
 * NoteReceivableUtil.getHeader and its own context. It submits a BankQueryNoteReceivableTask to
 * the query pool of that customer and bank login.
 */
package kd.ebg.note.business.noteReceivable.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import net.sf.json.JSONObject;

/**
 * Splits receivable notes still waiting for a bank answer into per-bank-batch groups and sends
 * each group as one asynchronous bank query (the receivable twin of QueryNotePayableUtil).
 */
public class QueryNoteReceivableUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNoteReceivableUtil.class);

    /**
     * Only SUBMITED, UNKNOWN and SUBMITTING records are grouped, by bankBatchSeqId.
     */
    public static Set<List<NoteReceivableInfo>> setOfPay(List<NoteReceivableInfo> infos) {
        // A HashMap does the grouping, so the order of the groups is lost, but each group keeps
        // its records in input order.
        Map<String, List<NoteReceivableInfo>> map = Maps.newHashMap();
        // Records in any other state are dropped. An input with none pending gives an empty set,
        // and async then submits nothing.
        List<NoteReceivableInfo> toQuery = infos.stream().filter(info -> info.getStatus() == PaymentState.SUBMITED.getId()
                || info.getStatus() == PaymentState.UNKNOWN.getId()
                || info.getStatus() == PaymentState.SUBMITTING.getId())
                .collect(Collectors.toList());
        for (NoteReceivableInfo info : toQuery) {
            // For example, batch ids B1, B2, B1 give two groups, [first, third] and [second].
            // Records with a null batch id are grouped together under the null key.
            map.computeIfAbsent(info.getBankBatchSeqId(), k -> Lists.newArrayList()).add(info);
        }
        return Sets.newHashSet(map.values());
    }

    /**
     * Sends one BankQueryNoteReceivableTask per (non-empty) group; type (the caller's reserved1,
     * e.g. "unittest" or "forceQuery") travels to the task as the request's reserved1.
     */
    public static void async(Set<List<NoteReceivableInfo>> set, EBRequest request, BankAcnt acnt, String type) {
        // Unlike the submission path, there is no fallback to the batch id here, so the tracking
        // number stays empty or null when extData does not supply one.
        String extData = request.getHeader().getExtData();
        String loggerBankNo = "";
        try {
            if (extData != null) {
                loggerBankNo = (String) JSONObject.fromObject(extData).get("loggerBankNo");
            }
        } catch (Exception e) {
            logger.info("获取日志跟踪号异常：", e);
        }
        for (List<NoteReceivableInfo> infos : set) {
            NoteReceivableInfo first = infos.get(0);
            BankNoteReceivableRequest bankRequest = new BankNoteReceivableRequest();
            bankRequest.setBankBatchSeqID(first.getBankBatchSeqId());
            // The query type travels to the task as reserved1.
            bankRequest.setReserved1(type);
            bankRequest.setNoteReceivableInfos(infos);
            bankRequest.setTotalAmount(first.getTotalAmount());
            bankRequest.setTotalCount(infos.size());
            // The header is built by the same method used for submission; only the client name is
            // different.
            bankRequest.setHeader(NoteReceivableUtil.getHeader(first, acnt, "ebc_bankQueryNoteReceivableTask"));

            String bizType = "queryNoteReceivable";
            String customerId = first.getCustomID();
            String batchSeqId = first.getBatchSeqId();
            // The context is named queryNoteReceivable and takes its bank login from the calling
            // thread's current context.
            EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
                    .customID(customerId)
                    .requestSeqID(String.valueOf(request.getHeader().getRequestSeqID()))
                    .bizName(bizType).subBizName(bizType).bankVersionID(first.getBankVersionID())
                    .bizSeqID(batchSeqId)
                    .bankLoginID(EBContext.getContext().getBankLoginID())
                    .logRequestSeqID(String.valueOf(request.getHeader().getLogRequestSeqID()))
                    .logBizSeqID(String.valueOf(request.getHeader().getLogBizSeqID()))
                    .loggerBatchNo(batchSeqId)
                    .loggerDetailNo(first.getBankBatchSeqId())
                    .loggerBankNo(loggerBankNo)
                    .build();
            context.setBankAcnt(acnt);
            String bankLoginId = bankRequest.getHeader().getAcnt().getBankLoginId();
            // The query pool is separate from the submission pool and is keyed by the customer and
            // the header account's bank login.
            EBThreadPools.getQueryNoteReceivable(customerId, bankLoginId).submit(new BankQueryNoteReceivableTask(bankRequest, context));
        }
    }
}
