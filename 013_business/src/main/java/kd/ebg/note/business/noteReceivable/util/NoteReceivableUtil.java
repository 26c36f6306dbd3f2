/*
 * Carries a batch of receivable notes from routing to asynchronous bank submission. preTreatment
 * gives each record a packageKey, implementation class names and the INITIAL state, in place.
 * insertPay stamps the records and saves them. reloadData numbers the records of each group and
 * gives every record its group's size and amount sum. async builds a bank request, a header (from
 * getHeader) and a context for each group, then submits a task to the pool for its customer and
 * bank login. getHeader is package-private and is shared with QueryNoteReceivableUtil.
 */
package kd.ebg.note.business.noteReceivable.util;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivablePretreat;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;

import net.sf.json.JSONObject;

/**
 * Static helpers that take a batch of receivable notes through routing, persistence, numbering and
 * asynchronous submission to the bank (the receivable twin of NotePayableUtil).
 */
public class NoteReceivableUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(NoteReceivableUtil.class);

    /**
     * Fills routing data on every record in place and leaves each one INITIAL.
     */
    public static void preTreatment(List<NoteReceivableInfo> noteReceivableInfos) {
        // Records are changed in place. An exception for one record leaves the records before it
        // already routed.
        for (NoteReceivableInfo info : noteReceivableInfos) {
            preTreatmentEach(info);
            logger.info("当前记录的付款路由信息为:" + info.getPackageKey());
        }
    }

    private static void preTreatmentEach(NoteReceivableInfo info) {
        // The key lists four fields, for example
        // drawerAccNo=A1;detail_seq_id=D1;bizType=B;subBizType=S;. A null field shows up as the
        // text null.
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("drawerAccNo").append("=").append(info.getDrawerAccNo()).append(";")
                .append("detail_seq_id").append("=").append(info.getDetailSeqId()).append(";")
                .append("bizType").append("=").append(info.getBizType()).append(";")
                .append("subBizType").append("=").append(info.getSubBizType()).append(";");
        info.setPackageKey(packageKey.toString());

        String bankVersionID = info.getBankVersionID();
        // A bank pretreat plugin, when present, fills the implementation class names itself.
        INoteReceivablePretreat pretreat = BankBundleManager.getInstance().getImpl(bankVersionID, INoteReceivablePretreat.class, info);
        // Without a pretreat plugin, a receivable plugin is required; missing either plugin throws
        // the plugin-error service exception.
        if (pretreat == null) {
            INoteReceivable pay = BankBundleManager.getInstance().getImpl(bankVersionID, INoteReceivable.class, info);
            if (pay == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NoteReceivableUtil_0", "ebg-note-business", new Object[0]));
            }
            // The query class named by the plugin wins; the lookup by bank version is the fallback.
            IQueryNoteReceivable queryImpl = null;
            // The receivable plugin may name a query class. When it returns null, or no plugin
            // matches that name, the query plugin is looked up by version and record.
            Class queryImplClass = pay.defaultQueryClass();
            if (Objects.nonNull(queryImplClass)) {
                queryImpl = BankBundleManager.getInstance().getImplByClassName(bankVersionID, IQueryNoteReceivable.class, queryImplClass.getName());
            }
            if (Objects.isNull(queryImpl)) {
                queryImpl = BankBundleManager.getInstance().getImpl(bankVersionID, IQueryNoteReceivable.class, info);
            }
            if (queryImpl == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NoteReceivableUtil_0", "ebg-note-business", new Object[0]));
            }
            // The concrete class names of both resolved plugins are stored on the record.
            info.setImplClassName(pay.getClass().getName());
            info.setQueryImplClassName(queryImpl.getClass().getName());
        } else {
            // On this path none of the checks above run; filling the record is left to the
            // pretreat plugin.
            pretreat.appendData(info);
        }
        // This runs after either branch, so every record that gets through ends in INITIAL. Id,
        // English name and Chinese name all come from the same enum value.
        info.setStatus(PaymentState.INITIAL.getId());
        info.setStatusName(PaymentState.INITIAL.getEnName());
        info.setStatusMsg(PaymentState.INITIAL.getCnName());
    }

    /**
     * All rows share one insert time and carry this node's id; they are saved in one call.
     */
    public static void insertPay(List<NoteReceivableInfo> noteReceivableInfos) {
        // One timestamp is taken before the loop, so every row in the call has exactly the same
        // insert time.
        LocalDateTime insertTime = LocalDateTime.now();
        noteReceivableInfos.forEach(info -> {
            info.setInsertTime(insertTime);
            // The node id bean is looked up again for each record.
            info.setEbgID(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
        });
        // The whole list goes to the store in a single save call.
        NoteReceivableInfoService.getInstance().save(noteReceivableInfos);
    }

    /**
     * Per group: 1-based serial number, group size and the group's amount sum on every record.
     */
    public static Set<List<NoteReceivableInfo>> reloadData(Set<List<NoteReceivableInfo>> set) {
        for (List<NoteReceivableInfo> infos : set) {
            // The sum of amounts starts at zero for each group. A null amount makes add throw.
            BigDecimal amountCount = new BigDecimal(0);
            for (NoteReceivableInfo info : infos) {
                amountCount = amountCount.add(info.getAmount());
            }
            for (int i = 0; i < infos.size(); i++) {
                NoteReceivableInfo info = infos.get(i);
                // i + 1 is added as an int before being turned into text. For a group of amounts
                // 100.00 and 50.50 this gives serials "1" and "2", totalSize 2 and
                // batchTotalAmount 150.50 on both records.
                info.setBankSerialNo(i + 1 + "");
                info.setTotalSize(infos.size());
                info.setBatchTotalAmount(amountCount);
            }
        }
        // The same set comes back, with its records changed in place.
        return set;
    }

    /**
     * Submits one BankNoteReceivableTask per (non-empty) group to the pool of its customer and
     * bank login; the first record of a group gives the batch-level fields.
     */
    public static void async(Set<List<NoteReceivableInfo>> set, EBRequest request, BankAcnt acnt) {
        // The tracking number is read from the header's extData JSON. A parse error is logged and
        // leaves it as an empty string; a missing key gives null.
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
            // Groups must not be empty, since get(0) throws on an empty list. The first record
            // supplies totalAmount, both batch ids, version and customer.
            NoteReceivableInfo first = infos.get(0);
            BankNoteReceivableRequest bankRequest = new BankNoteReceivableRequest();
            bankRequest.setNoteReceivableInfos(infos);
            bankRequest.setTotalCount(infos.size());
            bankRequest.setTotalAmount(first.getTotalAmount());
            bankRequest.setBankBatchSeqID(first.getBankBatchSeqId());
            bankRequest.setHeader(getHeader(first, acnt, "ebc_bankNoteReceivableTask"));

            String bizType = "noteReceivable";
            String customerId = first.getCustomID();
            String batchSeqId = first.getBatchSeqId();
            // loggerBankNo is declared outside the loop. When no tracking number came with the
            // request, the first group's bankBatchSeqId, say B1, is kept for every later group as
            // well.
            if (StringUtils.isEmpty(loggerBankNo)) {
                loggerBankNo = first.getBankBatchSeqId();
            }
            // The task runs on another thread, so it gets a context of its own.
            EBContext context = EBContext.builder()
                    .createTime(System.currentTimeMillis())
                    .customID(customerId)
                    .requestSeqID(String.valueOf(request.getHeader().getRequestSeqID()))
                    .bizName(bizType)
                    .subBizName(bizType)
                    .bankVersionID(first.getBankVersionID())
                    .bizSeqID(batchSeqId)
                    .bankLoginID(EBContext.getContext().getBankLoginID())
                    .logRequestSeqID(String.valueOf(request.getHeader().getLogRequestSeqID()))
                    .logBizSeqID(String.valueOf(request.getHeader().getLogBizSeqID()))
                    .loggerBatchNo(batchSeqId)
                    .loggerDetailNo(first.getBankBatchSeqId())
                    .loggerBankNo(loggerBankNo)
                    .build();
            // The account passed in is put on the context. The header holds the copy that
            // getHeader read again from the store.
            context.setBankAcnt(acnt);
            // The pool is chosen by customer and by the bank login of the account reloaded into
            // the header, so groups for one login share a pool. EBContext.getContext() is read
            // above, so async needs a current context on the calling thread.
            String bankLoginId = bankRequest.getHeader().getAcnt().getBankLoginId();
            EBThreadPools.getNoteReceivable(customerId, bankLoginId)
                    .submit(new BankNoteReceivableTask(bankRequest, context));
        }
    }

    /**
     * Bank header of a batch; the account is read again from the account store and its currency
     * converted to the bank's code.
     */
    static BankHeader getHeader(NoteReceivableInfo info, BankAcnt bankAcnt, String clientName) {
        BankHeader header = new BankHeader();
        // The account is read again from the store using the caller account's number and the
        // record's customer, and that stored copy, with its currency, goes into the header.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(bankAcnt.getAccNo(), info.getCustomID());
        header.setCustomerID(info.getCustomID());
        // The stored account's currency is converted to the bank's code for this bank version and
        // customer.
        header.setBankCurrency(CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID()));
        header.setBankLoginID(info.getBankLoginID());
        header.setBankVersionID(info.getBankVersionID());
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        // bizSeqID carries the bank batch id, and logBizSeqID carries the batch id.
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        // Each header gets a new request sequence and the current time in milliseconds, as text,
        // for logRequestSeqID.
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        // The client name tells the two tasks apart: ebc_bankNoteReceivableTask for submission,
        // ebc_bankQueryNoteReceivableTask for queries.
        header.setClientName(clientName);
        header.setClientVersion("1.0");
        return header;
    }
}
