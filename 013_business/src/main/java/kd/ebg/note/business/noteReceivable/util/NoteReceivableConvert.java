/*
 * Turns note-receivable requests into NoteReceivableInfo records, groups those records into bank
 * batches, and turns stored records back into response bodies. convertPay checks the inbound
 * request and builds one record per detail, filling drawer data from the EBContext bank account.
 * packagePay then groups the records by implementation class and cuts each group into batches of
 * the size that implementation reports. addBankSeqID gives each batch its bank sequence IDs and
 * PACKAGED status, and writes the batch ID into the shared EBContext. convertToResponse and
 * convert2Body map stored records back to detail entries and echo the request's header and batch
 * ID.
 */
package kd.ebg.note.business.noteReceivable.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivable;
import kd.ebg.note.business.util.CheckLengthUtil;
import kd.ebg.note.business.util.CheckUtil;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableResponse;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableResponse;
import kd.ebg.note.common.entity.biz.status.EbStatus;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteReceivableConvert {

    /**
     * Builds the query response: the header and batchSeqId come from the request, and details and
     * totalCount come from convert2Body, so the count is the number of records found.
     */
    public static QueryNoteReceivableResponse convertToResponse(List<NoteReceivableInfo> noteReceivableInfos, QueryNoteReceivableRequest queryNoteReceivableRequest) {
        QueryNoteReceivableResponse response = new QueryNoteReceivableResponse();
        response.setHeader(queryNoteReceivableRequest.getHeader());
        NoteReceivableBody body = convert2Body(noteReceivableInfos);
        body.setBatchSeqId(queryNoteReceivableRequest.getBody().getBatchSeqId());
        response.setBody(body);
        return response;
    }

    /**
     * Unlike the query variant, this one overwrites the totalCount set by convert2Body with the
     * request's own total amount and count, so the response reports what was submitted, not how
     * many records were passed in.
     */
    public static NoteReceivableResponse convertToResponse(List<NoteReceivableInfo> noteReceivableInfos, NoteReceivableRequest payRequest) {
        NoteReceivableResponse response = new NoteReceivableResponse();
        response.setHeader(payRequest.getHeader());
        NoteReceivableBody body = convert2Body(noteReceivableInfos);
        body.setBatchSeqId(payRequest.getBody().getBatchSeqId());
        body.setTotalAmount(payRequest.getBody().getTotalAmount());
        body.setTotalCount(payRequest.getBody().getTotalCount());
        response.setBody(body);
        return response;
    }


    /**
     * Copies each record's matching fields into a new detail, then sets the fields whose names or
     * types differ from the record explicitly.
     */
    public static NoteReceivableBody convert2Body(List<NoteReceivableInfo> noteReceivableInfos) {
        NoteReceivableBody body = new NoteReceivableBody();
        List<NoteReceivableDetail> details = new ArrayList<>(noteReceivableInfos.size());
        for (NoteReceivableInfo info : noteReceivableInfos) {
            NoteReceivableDetail detail = new NoteReceivableDetail();
            FieldUtils.fieldsCopy(info, detail);
            details.add(detail);

            // Every non-digit character becomes a comma, e.g. "1-100" becomes "1,100", giving the
            // comma form that convertPay accepts on input.
            String subRange = detail.getSubRange();
            if (StringUtils.isNotEmpty(subRange)) {
                subRange = subRange.replaceAll("[^\\d]", ",");
                detail.setSubRange(subRange);
            }
            detail.setBankMsg(info.getBankMsg());
            // The ebSeqID is the record id generated in convertPay, as text.
            detail.setEbSeqID(info.getId() + "");
            detail.setRspSerialNo(info.getRspserialno());
            // oppAmount is set only when an amount exists; otherwise it keeps whatever the field
            // copy left.
            if (info.getAmount() != null) {
                detail.setOppAmount(info.getAmount().toString());
            }
            // The stored numeric status is turned into a PaymentState and then into the EB status
            // name.
            detail.setEbStatus(EbStatus.convertBankState2EBG(PaymentState.getEnumById(info.getStatus())).getName());
            // When an error message exists, both the middleware status and the error go into the
            // text; otherwise only the status.
            if (StringUtils.isNotEmpty(info.getErrorMsg())) {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%1$s,银企异常：%2$s", "NoteReceivableConvert_14", "ebg-note-business"), info.getStatusMsg(), info.getErrorMsg()));
            } else {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%s", "NoteReceivableConvert_15", "ebg-note-business"), info.getStatusMsg()));
            }

        }
        body.setDetails(details);
        body.setTotalCount(noteReceivableInfos.size());
        return body;
    }


    public static List<NoteReceivableInfo> convertPay(NoteReceivableRequest request) {
        NoteReceivableBody body = request.getBody();
        String bizType = request.getHeader().getBizType();
        String subBizType = request.getHeader().getSubBizType();
        String currency = request.getHeader().getCurrency();
        int totalCount = body.getTotalCount();

        // The request total is checked and parsed first; it is compared with the sum of the detail
        // amounts at the end of the method.
        BigDecimal totalAmount = CheckUtil.checkBigDecimal(body.getTotalAmount(), ResManager.loadKDString("请求里的付款总金额", "NoteReceivableConvert_2", "ebg-note-business"));
        String batchSeqID = body.getBatchSeqId();


        List<NoteReceivableDetail> payDetails = body.getDetails();
        EBContext context = EBContext.getContext();
        BankAcnt bankAcnt = context.getBankAcnt();

        long requestTimeStamp = request.getHeader().getRequestTime();
        // The request time is epoch milliseconds, turned into a local date-time in the JVM's
        // default zone.
        LocalDateTime requestTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(requestTimeStamp), ZoneId.systemDefault());

        // 检查总笔数
        Preconditions.checkArgument(totalCount == payDetails.size(),
                String.format(ResManager.loadKDString("提交的付款单总数(%1$s)和该批次指示的总笔数(%2$s)不符", "NoteReceivableConvert_16", "ebg-note-business"), payDetails.size(), totalCount));


        // Running sum of the checked detail amounts. The check at the end uses BigDecimal.equals,
        // so it compares scale as well as value, e.g. 10.5 and 10.50 do not match.
        BigDecimal actualTotalAmount = new BigDecimal("0.00");
        // Holds the detailSeqIDs seen so far in this request, so a duplicate is caught before it
        // is stored.
        Set<String> detailSeqIDSet = Sets.newHashSetWithExpectedSize(payDetails.size());
        List<NoteReceivableInfo> paymentInfos = new ArrayList<>(payDetails.size());
        // 1-based position of the detail in the request, e.g. the third detail gets bank serial
        // "3".
        int bankSerialNo = 1;
        // 企业的收款账户信息
        BankAcnt acnt = EBContext.getContext().getBankAcnt();

        // Bank-specific separator that replaces the commas in subRange further down.
        String split4SubRange = BankBundleManager.getInstance().getBankSplit(context.getBankVersionID());
        for (NoteReceivableDetail detail : payDetails) {

            // 校验长度
            CheckLengthUtil.checkLength(detail.getDrawerAccName(), "DrawerAccName", 50);
            // The drawer address comes from the enterprise account, not the detail, so the same
            // value is checked on each pass.
            CheckLengthUtil.checkLength(acnt.getBankAddress(), "DrawerBankAddress", 50);

            CheckLengthUtil.checkLength(detail.getAcceptorAccName(), "AcceptorAccName", 50);
            CheckLengthUtil.checkLength(detail.getAcceptorBankName(), "AcceptorBankName", 50);
            CheckLengthUtil.checkLength(detail.getAcceptorBankAddr(), "AcceptorBankAddr", 50);

            CheckLengthUtil.checkLength(detail.getPayeeAccName(), "PayeeAccName", 50);
            CheckLengthUtil.checkLength(detail.getPayeeBankAddr(), "PayeeBankAddr", 50);
            CheckLengthUtil.checkLength(detail.getPayeeBankName(), "PayeeBankName", 50);

            NoteReceivableInfo info = new NoteReceivableInfo();
            // The detail is copied first and the bank account second. The explicit setters below
            // then override any field the two copies share.
            FieldUtils.fieldsCopy(detail, info);
            FieldUtils.fieldsCopy(bankAcnt, info);
            paymentInfos.add(info);

            // The drawer is always the enterprise's own account from the context, whatever the
            // detail carries.
            info.setDrawerAccCity(acnt.getCity());
            info.setDrawerAccProvince(acnt.getProvince());
            info.setDrawerAccCountry(acnt.getCountry());

            info.setDrawerAccNo(acnt.getAccNo());
            info.setDrawerBankName(acnt.getBankName());
            info.setDrawerAccName(acnt.getAccName());
            info.setDrawerBankCnaps(acnt.getCnaps());

            info.setRspserialno(detail.getRspSerialNo());


            info.setBankSerialNo(String.valueOf(bankSerialNo++));


            // The detail's opp* fields describe the payee.
            info.setPayeeAccNo(detail.getOppAccNo());
            info.setPayeeAccName(detail.getOppAccName());
            info.setPayeeBankName(detail.getOppBankName());
            info.setPayeeBankCnaps(detail.getOppCnapsCode());
            info.setPayeeCity(detail.getOppCity());

            info.setAcceptorAccNo(detail.getAcceptorAccNo());
            info.setAcceptorAccName(detail.getAcceptorAccName());
            info.setAcceptorBankCnaps(detail.getAcceptorCnapsCode());
            info.setAcceptorBankName(detail.getAcceptorBankName());


            info.setBatchSeqId(batchSeqID);
            info.setBizType(bizType);
            info.setSubBizType(subBizType);
            info.setTotalAmount(totalAmount);
            info.setTotalCount(totalCount);
            info.setOperationCode(detail.getOperationCode());

            // The amount must be present. A non-numeric string makes the BigDecimal constructor
            // throw NumberFormatException.
            Preconditions.checkArgument(Objects.nonNull(detail.getOppAmount()), ResManager.loadKDString("票据金额不能为空", "NoteReceivableConvert_6", "ebg-note-business"));
            info.setAmount(new BigDecimal(detail.getOppAmount()));

            info.setDisCountRate(detail.getDisCountRate());
            info.setDiscountType(detail.getDiscountType());
            info.setDiscountAccName(detail.getDiscountAccName());
            info.setDiscountAccNo(detail.getDiscountAccNo());


            info.setRequestTime(requestTime);
            info.setRequestSeq(Sequence.genSequence());
            info.setInsertBatchSeq(request.getBody().getBatchSeqId());


            info.setDetailBizNo(detail.getDetailBizNo());

            // This generated id is returned later as ebSeqID by convert2Body.
            info.setId(Sequence.gen16NumSequence());

            info.setRegisterAcno(detail.getRegisterAcno());
            info.setRegisterNmae(detail.getRegisterName());
            info.setRegisterBankName(detail.getRegisterBankName());

            info.setExplanation(detail.getDesc());
            // The booking date must be in yyyyMMdd form (BASIC_ISO_DATE); any other form throws
            // DateTimeParseException.
            if (StringUtils.isNotEmpty(detail.getBookingDate())) {
                info.setBookingDate(LocalDate.parse(detail.getBookingDate(), DateTimeFormatter.BASIC_ISO_DATE));
            }

            String bankCurrency = CurrencyUtils.convert2Bank(currency);
            // A currency with no bank mapping rejects the whole request.
            Preconditions.checkArgument(Objects.nonNull(bankCurrency), String.format(ResManager.loadKDString("无法将标准币别：%s转换成银行币别,请维护正确的币别映射。", "NoteReceivableConvert_17", "ebg-note-business"), currency));
            info.setCurrency(bankCurrency);

            info.setCurrency(CurrencyUtils.convert2Bank(currency));

            String detailSeqID = detail.getDetailSeqID();
            // detailSeqID must be non-blank and unique within the request. A repeat throws
            // IllegalStateException through checkState, not IllegalArgumentException.
            Preconditions.checkArgument(StrUtil.isNotBlank(detailSeqID), ResManager.loadKDString("detailSeqID 不能为空", "NoteReceivableConvert_9", "ebg-note-business"));
            Preconditions.checkState(!detailSeqIDSet.contains(detailSeqID), String.format(ResManager.loadKDString("deetailSeqID 重复 : %s", "NoteReceivableConvert_18", "ebg-note-business"), detailSeqID));
            detailSeqIDSet.add(detailSeqID);
            info.setDetailSeqId(detailSeqID);

            // 校验金额
            info.setAmount(CheckUtil.checkBigDecimal(info.getAmount().toString(), ResManager.loadKDString("付款金额", "NoteReceivableConvert_11", "ebg-note-business")));
            // 校验总金额
            actualTotalAmount = actualTotalAmount.add(info.getAmount());


            info.setBankRefKey(detail.getBankRefKey());

            info.setReserved1(detail.getReserved1());
            info.setReserved2(detail.getReserved2());
            info.setReserved3(detail.getReserveds());
            info.setReserved4(detail.getReserved4());

            // Defaults to "1" when neither field copy set a value.
            if (StringUtils.isEmpty(info.getIsNewECDS())) {
                info.setIsNewECDS("1");
            }

            info.setGrdBag(detail.getGrdBag());
            info.setStartNo(detail.getStartNo());
            info.setEndNo(detail.getEndNo());
            info.setCirStatus(detail.getCirStatus());
            info.setInterest(detail.getInterest());

            String subRange = detail.getSubRange();
            if (StringUtils.isNotEmpty(subRange)) {
                // Commas become the bank separator, e.g. with "-" the value "1,100" becomes
                // "1-100". replaceAll treats "$" and "\" in the separator as special replacement
                // characters.
                info.setSubRange(subRange.replaceAll(",", split4SubRange));
            }
            // Both flags compare the bank name with the current bank version ID from the context.
            info.setIsPayeeSameBank(SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), detail.getPayeeBankName()));
            info.setIsAcceptSameBank(SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), detail.getAcceptorBankName()));
            info.setDraftAmount(detail.getDraftAmount());
        }

        // Compared only after every detail has passed its own checks, so a bad detail fails before
        // a mismatched total does.
        if (!actualTotalAmount.equals(totalAmount)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("接入方传的 总金额 ：%1$s 与计算后的总金额不符 ：%2$s", "NoteReceivableConvert_19", "ebg-note-business"), totalAmount, actualTotalAmount));
        }
        return paymentInfos;

    }

    /**
     * One bank batch ID is shared by every record in the list, and each record gets its own detail
     * ID. Each call also replaces the context's bizSeqID, so after packagePay the context holds
     * the ID of the last batch stamped.
     */
    private static void addBankSeqID(String bankVersionID, List<NoteReceivableInfo> infos) {
        String bankBatchSeqID = "";
        // If the bank version has no batch ID creator, a 16-character sequence from Sequence is
        // used.
        IBankBatchSeqIDCreator bankBatchSeqIDCreator = BankBundleManager.getInstance().getBatchSeqIdImplOrNull(bankVersionID);
        if (StringUtils.isEmpty(bankBatchSeqID)) {
            if (Objects.nonNull(bankBatchSeqIDCreator)) {
                bankBatchSeqID = bankBatchSeqIDCreator.getBankBatchSeqID();
            } else {
                bankBatchSeqID = Sequence.gen16Sequence();
            }
            EBContext.getContext().setBizSeqID(bankBatchSeqID);
        }
        for (NoteReceivableInfo info : infos) {
            info.setBankBatchSeqId(bankBatchSeqID);
            // Records are marked PACKAGED here, once they are in a batch.
            info.setStatus(PaymentState.PACKAGED.getId());
            info.setStatusName(PaymentState.PACKAGED.getEnName());
            info.setStatusMsg(PaymentState.PACKAGED.getCnName());
            // The detail ID creator is looked up again for each record, and Sequence.genSequence
            // is the fallback.
            IBankDetailSeqIDCreator bankDetailSeqIDCreator = BankBundleManager.getInstance().getDetailSeqIdImplOrNull(bankVersionID);
            String bankDetailSeqID;
            if (Objects.nonNull(bankDetailSeqIDCreator)) {
                bankDetailSeqID = bankDetailSeqIDCreator.getBankDetailSeqID();
            } else {
                bankDetailSeqID = Sequence.genSequence();
            }
            info.setBankDetailSeqId(bankDetailSeqID);
        }
    }

    /**
     * Reads the bank version from the first record, so an empty list throws
     * IndexOutOfBoundsException. All records are assumed to share that version.
     */
    public static Set<List<NoteReceivableInfo>> packagePay(List<NoteReceivableInfo> paymentInfos) {
        String bankVersionID = paymentInfos.get(0).getBankVersionID();
        Set<List<NoteReceivableInfo>> result = new HashSet<>();
        // Groups records by implClassName in their input order. A HashMap also accepts a null
        // class name as a key.
        Map<String, List<NoteReceivableInfo>> maps = Maps.newHashMap();
        for (NoteReceivableInfo info : paymentInfos) {
            String implClassName = info.getImplClassName();
            if (maps.containsKey(implClassName)) {
                List<NoteReceivableInfo> infos = maps.get(implClassName);
                infos.add(info);
            } else {
                List<NoteReceivableInfo> infos = Lists.newArrayList(info);
                maps.put(implClassName, infos);
            }
        }
        for (Map.Entry<String, List<NoteReceivableInfo>> entry : maps.entrySet()) {
            String implClass = entry.getKey();
            List<NoteReceivableInfo> infos = entry.getValue();
            INoteReceivable pay = BankBundleManager.getInstance().getImplByClassName(bankVersionID, INoteReceivable.class, implClass);
            // Any batch size below 1 is treated as 1, which keeps the loop step below positive.
            int batchSize = pay.getBatchSize();
            if (batchSize<1){
                batchSize = 1;
            }
            // A group that fits in one batch is stamped and added as it is.
            if (infos.size() <= batchSize) {
                addBankSeqID(bankVersionID,infos);
                result.add(infos);
                continue;
            }
            // Cuts the group into pieces of batchSize, the last one shorter, e.g. 7 records with
            // size 3 give ranges [0,3), [3,6) and [6,7).
            for (int startIndex = 0; startIndex < infos.size(); startIndex += batchSize) {
                int endIndex = startIndex + batchSize;
                if (endIndex > infos.size()) {
                    endIndex = infos.size();
                }
                // subList is a view over the group list, so stamping it changes the same record
                // objects.
                List<NoteReceivableInfo> temp = infos.subList(startIndex, endIndex);
                result.add(temp);
                addBankSeqID(bankVersionID,temp);
            }
        }
        // The result is a HashSet, so batch order does not follow input order.
        return result;
    }

}
