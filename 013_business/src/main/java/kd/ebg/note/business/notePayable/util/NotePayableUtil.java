/*
 * Prepares note-payable records, saves them and hands them to bank plugins, then maps the bank's
 * note and circulation status codes back to a payment state. preTreatment builds a routing key for
 * each record, picks the bank plugin classes and sets the record to INITIAL. insertPay stamps and
 * saves the records. reloadData and async both work on a set of record lists, one list per bank
 * batch: reloadData numbers each list and fills in its totals, while async builds a bank request
 * and a context for each list and submits a BankNotePayableTask to a pool. All methods are static
 * and change the passed records in place; the only state they share is the logger.
 */
package kd.ebg.note.business.notePayable.util;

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
import kd.ebg.note.business.notePayable.BankNotePayableTask;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.notePayable.atomic.INotePayablePretreat;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;

import net.sf.json.JSONObject;

public class NotePayableUtil {
    /**
     * One logger shared by every static method of this class.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(NotePayableUtil.class);

    /**
     * Each record is changed in place; its routing key is logged after it is built.
     */
    public static void preTreatment(List<NotePayableInfo> notePayableInfos) {
        for (NotePayableInfo info : notePayableInfos) {
            preTreatmentEach(info);
            logger.info("当前记录的付款路由信息为:" + info.getPackageKey());
        }
    }

    /**
     * The key joins four fields in a fixed order, e.g.
     * acceptorAccNo=621;detail_seq_id=D9;bizType=B;subBizType=S; and a null field is appended as
     * the text "null".
     */
    private static void preTreatmentEach(NotePayableInfo info) {

        StringBuilder packageKey = new StringBuilder();
        packageKey.append("acceptorAccNo").append("=").append(info.getAcceptorAccNo()).append(";")
                .append("detail_seq_id").append("=").append(info.getDetailSeqId()).append(";")
                .append("bizType").append("=").append(info.getBizType()).append(";")
                .append("subBizType").append("=").append(info.getSubBizType()).append(";");
        info.setPackageKey(packageKey.toString());

        String bankVersionID = info.getBankVersionID();
        // If the bank version has a pretreat plugin, only its appendData fills the record and no
        // class names are set here; otherwise the pay and query plugin classes are resolved and
        // their names are stored on the record.
        INotePayablePretreat pretreat = BankBundleManager.getInstance().getImpl(bankVersionID, INotePayablePretreat.class, info);
        if (pretreat == null) {
            INotePayable pay = BankBundleManager.getInstance().getImpl(bankVersionID, INotePayable.class, info);
            IQueryNotePayable queryPayImpl = null;
            // The pay plugin may name a preferred query class, which is looked up by class name;
            // when it names none or that lookup returns null, the generic lookup by record is used
            // instead.
            Class queryPayImplClass = pay.defaultQueryClass();
            if (Objects.nonNull(queryPayImplClass)) {
                queryPayImpl = BankBundleManager.getInstance().getImplByClassName(info.getBankVersionID(), IQueryNotePayable.class, queryPayImplClass.getName());
            }
            if (Objects.isNull(queryPayImpl)) {
                queryPayImpl = BankBundleManager.getInstance().getImpl(bankVersionID, IQueryNotePayable.class, info);
            }
            if (pay.getClass() == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business", new Object[0]));
            }
            info.setImplClassName(pay.getClass().getName());
            // Having no query plugin for the bank version stops the record with a service
            // exception that uses the localized message key NotePayableUtil_0.
            if (queryPayImpl == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business", new Object[0]));
            }
            if (queryPayImpl.getClass() == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business", new Object[0]));
            }
            info.setQueryImplClassName(queryPayImpl.getClass().getName());
        } else {
            pretreat.appendData(info);
        }
        // Both branches end by setting the INITIAL state as an id, an English name and a Chinese
        // name.
        info.setStatus(PaymentState.INITIAL.getId());
        info.setStatusName(PaymentState.INITIAL.getEnName());
        info.setStatusMsg(PaymentState.INITIAL.getCnName());
    }

    /**
     * All records in one call share a single insert time; each record gets this node's ID from the
     * Spring bean, and the whole list is saved in one call.
     */
    public static void insertPay(List<NotePayableInfo> notePayableInfos) {
        LocalDateTime insertTime = LocalDateTime.now();
        notePayableInfos.forEach(info -> {
            info.setInsertTime(insertTime);
            info.setEbgID(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
        });
        NotePayableInfoService.getInstance().save(notePayableInfos);
    }

    /**
     * Returns the same set it was given. For example, a list with amounts 100 and 200.50 gets
     * serials "1" and "2", totalSize 2 and batchTotalAmount 300.50; a null amount throws a
     * NullPointerException from add.
     */
    public static Set<List<NotePayableInfo>> reloadData(Set<List<NotePayableInfo>> set) {
        for (List<NotePayableInfo> infos : set) {
            BigDecimal amountCount = new BigDecimal(0);
            for (NotePayableInfo notePayableInfo : infos) {
                amountCount = amountCount.add(notePayableInfo.getAmount());
            }
            for (int i = 0; i < infos.size(); i++) {
                NotePayableInfo info = infos.get(i);
                info.setBankSerialNo(i + 1 + "");
                info.setTotalSize(infos.size());
                info.setBatchTotalAmount(amountCount);
            }
        }
        return set;
    }

    /**
     * The header's extData is read as JSON to get loggerBankNo; a parse or cast failure is only
     * logged, and an empty result falls back to the first record's bank batch sequence ID.
     */
    public static void async(Set<List<NotePayableInfo>> set, EBRequest request, BankAcnt acnt) {
        String extDate = request.getHeader().getExtData();
        String loggerBankNo = "";
        try {
            if (extDate != null) {
                JSONObject object = JSONObject.fromObject(extDate);
                loggerBankNo = (String) object.get("loggerBankNo");
            }
        } catch (Exception e) {
            logger.info("获取日志跟踪号异常：", e);
        }
        for (List<NotePayableInfo> infos : set) {
            // Each list must be non-empty, because both this call and the next line use element 0;
            // an empty list throws an IndexOutOfBoundsException here.
            BankNotePayableRequest notePayableRequest = prepareBankPayRequest(infos, acnt);
            NotePayableInfo notePayableInfo = infos.get(0);
            // Serial numbers are reset to 1..n in list order, the same numbering that reloadData
            // uses.
            for (int i = 0; i < infos.size(); i++) {
                NotePayableInfo info = infos.get(i);
                info.setBankSerialNo(i + 1 + "");
            }
            String bankVersion = notePayableInfo.getBankVersionID();
            String bizType = "notePayable";
            String customerId = notePayableInfo.getCustomID();
            String batchSeqId = notePayableInfo.getBatchSeqId();
            String requestSeqId = String.valueOf(request.getHeader().getRequestSeqID());
            String logRequestSeqId = String.valueOf(request.getHeader().getLogRequestSeqID());
            String logBizSeqId = String.valueOf(request.getHeader().getLogBizSeqID());
            if (StringUtils.isEmpty(loggerBankNo)) {
                loggerBankNo = notePayableInfo.getBankBatchSeqId();
            }
            // A new context is built for each batch and passed to the task. The bank login ID is
            // copied from the calling thread's EBContext.
            EBContext context = EBContext.builder()
                    .createTime(System.currentTimeMillis())
                    .customID(customerId)
                    .requestSeqID(requestSeqId)
                    .bizName(bizType)
                    .subBizName(bizType)
                    .bankVersionID(bankVersion)
                    .bizSeqID(batchSeqId)
                    .bankLoginID(EBContext.getContext().getBankLoginID())
                    .logRequestSeqID(logRequestSeqId)
                    .logBizSeqID(logBizSeqId)
                    .loggerBatchNo(batchSeqId)
                    .loggerDetailNo(notePayableInfo.getBankBatchSeqId())
                    .loggerBankNo(loggerBankNo)
                    .build();
            String bankLoginId = notePayableRequest.getHeader().getAcnt().getBankLoginId();
            String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
            // The first record's total amount replaces the sum set by prepareBankPayRequest, so
            // the request carries that record's figure rather than the computed sum.
            BigDecimal totalAmount = infos.get(0).getTotalAmount();
            notePayableRequest.setBankBatchSeqID(bankBatchSeqID);
            notePayableRequest.setNotePayableInfoList(infos);
            notePayableRequest.setTotalAmount(totalAmount);
            notePayableRequest.setTotalCount(infos.size());
            context.setBankAcnt(acnt);
            EBContext.getContext().getBankLoginID();
            // The pool is chosen by customer ID and by the bank login ID of the account in the
            // request header.
            EBThreadPools.getNotePayable(customerId, bankLoginId)
                    .submit(new BankNotePayableTask(notePayableRequest, context));
        }
    }

    /**
     * With an empty list the request is returned bare, with no header, list or totals.
     */
    private static BankNotePayableRequest prepareBankPayRequest(List<NotePayableInfo> notePayableInfos, BankAcnt acnt) {
        BankNotePayableRequest payableRequest = new BankNotePayableRequest();
        if (notePayableInfos.size() > 0) {
            NotePayableInfo info = notePayableInfos.get(0);
            payableRequest.setNotePayableInfoList(notePayableInfos);
            payableRequest.setTotalCount(notePayableInfos.size());
            payableRequest.setTotalAmount(getTotalAmount(notePayableInfos));
            payableRequest.setBankBatchSeqID(info.getBankBatchSeqId());
            payableRequest.setHeader(getHeader(info, acnt));
        }
        return payableRequest;
    }

    private static BankHeader getHeader(NotePayableInfo info, BankAcnt bankAcnt) {
        BankHeader header = new BankHeader();
        // The account is loaded again by account number and custom ID, and its currency is
        // converted to the bank's own currency code for this bank version.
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
        // The log request sequence is the current time in milliseconds, while the request sequence
        // comes from Sequence.genSequence.
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankNotePayableTask");
        header.setClientVersion("1.0");
        return header;
    }

    /**
     * The sum starts at 0.00, so the result has a scale of at least 2; for example 1.5 plus 2
     * gives 3.50. A null or empty list returns 0.00.
     */
    public static BigDecimal getTotalAmount(List<NotePayableInfo> infos) {
        BigDecimal bigDecimal = new BigDecimal("0.00");
        if (!Objects.isNull(infos)) {
            for (NotePayableInfo info : infos) {
                bigDecimal = bigDecimal.add(info.getAmount());
            }
        }
        return bigDecimal;
    }

    /**
     * Sets SUCCESS when the record's note status and circulation status pair matches its
     * sub-business type, and SUBMITED otherwise. A sub-business type that matches no branch leaves
     * the state unchanged, and a null sub-business type, note status or circulation status throws
     * a NullPointerException.
     */
    public static void newTransactionDeal(List<NotePayableInfo> infos) {
        for (NotePayableInfo info : infos) {
            if (info.getSubBizType().equals("remit_register")) {
                // remit_register accepts three pairs; for example CS03 with TF0303 gives SUCCESS,
                // while CS03 with TF0101 gives SUBMITED.
                if (info.getNoteStatus().equals("CS01") && info.getCirStatus().equals("TF0101")) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else if (info.getNoteStatus().equals("CS02") && info.getCirStatus().equals("TF0101")) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else if (info.getNoteStatus().equals("CS03") && (info.getCirStatus().equals("TF0301") || info.getCirStatus().equals("TF0303"))) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                }
            } else if (info.getSubBizType().equals("remit_accept")) {
                // remit_accept succeeds only on CS02 with TF0101, the second pair that
                // remit_register also accepts.
                if (info.getNoteStatus().equals("CS02") && info.getCirStatus().equals("TF0101")) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                }
            } else if (info.getSubBizType().equals("remit_receive")) {
                // remit_receive accepts the same CS03 pairs as the third register case.
                if (info.getNoteStatus().equals("CS03") && (info.getCirStatus().equals("TF0301") || info.getCirStatus().equals("TF0303"))) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                }
            } else if (info.getSubBizType().equals("remit_revocation")) {
                // remit_revocation succeeds only on CS05 with TF0501.
                if (info.getNoteStatus().equals("CS05") && info.getCirStatus().equals("TF0501")) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                }
            } else if (info.getSubBizType().equals("remit_cancle")) {
                // operation code decides which status pair counts as success
                if (info.getOperationCode().equals("02")) {
                    // Operation code 02 uses the CS01/TF0101 pair; any code other than 02 or 03
                    // leaves the state unchanged.
                    if (info.getNoteStatus().equals("CS01") && info.getCirStatus().equals("TF0101")) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                    } else {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                    }
                } else if (info.getOperationCode().equals("03")) {
                    // Operation code 03 uses the CS02/TF0101 pair, the same pair remit_accept
                    // uses.
                    if (info.getNoteStatus().equals("CS02") && info.getCirStatus().equals("TF0101")) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                    } else {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                    }
                }
            }
        }
    }
}
