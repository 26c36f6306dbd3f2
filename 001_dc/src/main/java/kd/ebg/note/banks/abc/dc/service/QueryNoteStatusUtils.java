/*
 * Settles the payment state of notes by reading each note's transaction history from the bank
 * rather than a status code. Each public method builds a detail request with the bill number and
 * tranType EBG_YQ, runs it through a new NoteFlowImpl, and passes the returned details to a
 * setStatus overload together with the account to look for and the business type. setStatus first
 * resets the info to UNKNOWN. It raises it to SUCCESS only when a side entry matches the prefixed
 * business code, the account and a sign date no earlier than the submission day.
 */
package kd.ebg.note.banks.abc.dc.service;

import java.text.ParseException;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.banks.abc.dc.service.note.detail.flow.NoteFlowImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryNoteStatusUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNoteStatusUtils.class);

    // 银行业务码为业务类型前补"0"
    private static String getABCBuscode(String ebBuscode) {
        // For example, a business type of 12 is compared as 012; the input is not checked, so an
        // empty type gives just 0.
        StringBuilder sBuffer = new StringBuilder();
        sBuffer.append("0").append(ebBuscode);
        return sBuffer.toString();
    }

    /**
     * 支持批量-设置状态
     * @param infos
     */
    public static void setNoteStatus(List<NoteReceivableInfo> infos, String bizType) {
        // Makes one bank detail call per info, in list order, and each info is matched against its
        // own payee account.
        for (NoteReceivableInfo info : infos) {
            BankNoteDetailRequest request = new BankNoteDetailRequest();
            BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
            body.setNoteNo(info.getBillNo());
            body.setTranType("EBG_YQ");
            request.setBody(body);
            NoteFlowImpl flowImpl = new NoteFlowImpl();
            List<Detail> result = flowImpl.detail(request).getDetails();
            setStatus(result, info, info.getPayeeAccNo(), bizType);
        }
    }

    /**
     * 支持批量-设置状态
     * @param infos
     */
    public static void setNoteStatus(List<NoteReceivableInfo> infos, String bizType, String accNo) {
        // Same as the two-argument overload except that every info is matched against the single
        // accNo passed in, not its own payee account.
        for (NoteReceivableInfo info : infos) {
            BankNoteDetailRequest request = new BankNoteDetailRequest();
            BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
            body.setNoteNo(info.getBillNo());
            body.setTranType("EBG_YQ");
            request.setBody(body);
            NoteFlowImpl flowImpl = new NoteFlowImpl();
            List<Detail> result = flowImpl.detail(request).getDetails();
            setStatus(result, info, accNo, bizType);
        }
    }

    /**
     * Payable twin of the receivable setStatus below, without the logging; the state is UNKNOWN on
     * return unless some side entry matches.
     */
    private static void setStatus(List<Detail> detailInfos, NotePayableInfo info, String targetAccNo, String bizType) {
        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN,
                ResManager.loadKDString("银行操作状态未知", "QueryNoteStatusUtils_0", "ebg-note-banks-abc-dc", new Object[0]),
                ResManager.loadKDString("银行返回未知状态", "QueryNoteStatusUtils_1", "ebg-note-banks-abc-dc", new Object[0]));
        // The break below leaves only the inner loop, so later Detail entries are still scanned
        // and a further match sets SUCCESS again with the same messages.
        for (Detail detailInfo : detailInfos) {
            List<NoteSidesInfo> details = detailInfo.getNoteSidesInfo();
            if (null == details || details.size() <= 0) {
                continue;
            }
            for (NoteSidesInfo detail : details) {
                // Formatting to yyyy-MM-dd drops the time of day, so the check is by calendar day;
                // the submit success time must be set, since it is formatted as soon as a side
                // entry is reached.
                String tSubmitSuccessTime = info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                // A match needs all three: subtype equal to the prefixed code, account equal to
                // the target, and a compare result other than 1, meaning the submission day is on
                // or before the sign day.
                if (detail.getSubType().equals(getABCBuscode(bizType))
                        && targetAccNo.equals(detail.getAccountNo())
                        && compareDateUsingyyyyMMdd(tSubmitSuccessTime, detail.getSignDate()) != 1) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS,
                            ResManager.loadKDString("银行操作成功", "QueryNoteStatusUtils_2", "ebg-note-banks-abc-dc", new Object[0]),
                            ResManager.loadKDString("对方签收成功", "QueryNoteStatusUtils_3", "ebg-note-banks-abc-dc", new Object[0]));
                    break;
                }
            }
        }
    }

    /**
     * The info is set to UNKNOWN before scanning, so any earlier SUCCESS or FAIL on it is
     * replaced; an empty detail list leaves it UNKNOWN.
     */
    private static void setStatus(List<Detail> detailInfos, NoteReceivableInfo info, String targetAccNo, String bizType) {
        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN,
                ResManager.loadKDString("银行操作状态未知", "QueryNoteStatusUtils_0", "ebg-note-banks-abc-dc", new Object[0]),
                ResManager.loadKDString("银行返回未知状态", "QueryNoteStatusUtils_1", "ebg-note-banks-abc-dc", new Object[0]));
        for (Detail detailInfo : detailInfos) {
            List<NoteSidesInfo> details = detailInfo.getNoteSidesInfo();
            if (null == details || details.size() <= 0) {
                continue;
            }
            for (NoteSidesInfo detail : details) {
                // Logs both sides of each of the three match conditions before testing them, so a
                // failed match can be traced entry by entry.
                logger.info("业务号:" + detail.getSubType()+","+getABCBuscode(bizType));
                logger.info("账号:" + targetAccNo+","+detail.getAccountNo());
                logger.info("时间:" + info.getSubmitSuccessTime()+","+detail.getSignDate());
                String tSubmitSuccessTime = info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                if (detail.getSubType().equals(getABCBuscode(bizType))
                        && targetAccNo.equals(detail.getAccountNo())
                        && compareDateUsingyyyyMMdd(tSubmitSuccessTime, detail.getSignDate()) != 1) {
                    logger.info("匹配成功：票据号：" + info.getBillNo() + ",对方账号：" + targetAccNo + "");
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS,
                            ResManager.loadKDString("银行操作成功", "QueryNoteStatusUtils_2", "ebg-note-banks-abc-dc", new Object[0]),
                            ResManager.loadKDString("对方签收成功", "QueryNoteStatusUtils_3", "ebg-note-banks-abc-dc", new Object[0]));
                    logger.info("匹配成功：更新状态票据号：" + info.getBillNo() + ",对方签收成功");
                    break;
                }
            }
        }
    }

    /**
     * Payable counterpart of the two-argument setNoteStatus, matching each info against its own
     * payee account.
     */
    public static void setNoteStatusPay(List<NotePayableInfo> infos, String bizType) {
        for (NotePayableInfo info : infos) {
            BankNoteDetailRequest request = new BankNoteDetailRequest();
            BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
            body.setNoteNo(info.getBillNo());
            body.setTranType("EBG_YQ");
            request.setBody(body);
            NoteFlowImpl flowImpl = new NoteFlowImpl();
            List<Detail> result = flowImpl.detail(request).getDetails();
            setStatus(result, info, info.getPayeeAccNo(), bizType);
        }
    }

    /**
     * 比较格式为yyyy-MM-dd的日期大小 如果date1>date2，返回1；如果date1=date2，返回0；如果date1<date2，返回-1
     */
    private static int compareDateUsingyyyyMMdd(String date1, String date2) {
        // Both strings must parse as yyyy-MM-dd; a ParseException is rethrown as the exception
        // from EBExceiptionUtil.serviceException, so one unparsable sign date ends the calling
        // loop and leaves the remaining infos unprocessed.
        Date dateTemp1;
        Date dateTemp2;
        int flag = 0;
        try {
            dateTemp1 = DateTimeUtils.parseDate(date1, "yyyy-MM-dd");
            dateTemp2 = DateTimeUtils.parseDate(date2, "yyyy-MM-dd");
            flag = dateTemp1.compareTo(dateTemp2);
        } catch (ParseException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return flag;
    }
}
