/*
 * Turns note-payable requests into NotePayableInfo records, groups those records into bank
 * batches, and turns stored records back into pay or query responses. convertPay copies and checks
 * each request detail: field lengths, unique detail IDs, currency mapping, and the count and
 * amount totals. packagePay then groups the records by implementation class, splits each group by
 * that implementation's batch size, and has addBankSeqID stamp bank sequence IDs and the PACKAGED
 * status. The two convertToResponse overloads copy records into response details through
 * convert2Body or convertBody. The bank account and bank version ID come from the per-call
 * EBContext, and addBankSeqID writes the bank batch ID back into it.
 */
package kd.ebg.note.business.notePayable.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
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
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.util.CheckLengthUtil;
import kd.ebg.note.business.util.CheckUtil;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableBody;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableResponse;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableBody;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableResponse;
import kd.ebg.note.common.entity.biz.status.EbStatus;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayableConvert {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(NotePayableConvert.class);

    /**
     * The header is echoed from the request and the batch ID comes from the request body, while
     * details and the total count are built by convertBody from the stored records.
     */
    public static QueryNotePayableResponse convertToResponse(List<NotePayableInfo> paymentInfos, QueryNotePayableRequest queryNotePayableRequest) {
        QueryNotePayableResponse response = new QueryNotePayableResponse();
        response.setHeader(queryNotePayableRequest.getHeader());
        QueryNotePayableBody body = convertBody(paymentInfos);
        body.setBatchSeqId(queryNotePayableRequest.getBody().getBatchSeqId());
        response.setBody(body);
        return response;
    }

    /**
     * Total amount and total count are copied from the request rather than recomputed from
     * paymentInfos, so they reflect what the caller submitted.
     */
    public static NotePayableResponse convertToResponse(List<NotePayableInfo> paymentInfos, NotePayableRequest payRequest) {
        NotePayableResponse response = new NotePayableResponse();
        response.setHeader(payRequest.getHeader());
        NotePayableBody body = convert2Body(paymentInfos);
        body.setBatchSeqId(payRequest.getBody().getBatchSeqId());
        body.setTotalAmount(payRequest.getBody().getTotalAmount());
        body.setTotalCount(payRequest.getBody().getTotalCount());
        response.setBody(body);
        return response;
    }

    public static NotePayableBody convert2Body(List<NotePayableInfo> notePayableInfos) {
        NotePayableBody body = new NotePayableBody();
        // The detail is added to the list before its fields are adjusted, which works because the
        // list holds the same object that the later setters change.
        List<NotePayableDetail> details = new ArrayList<>(notePayableInfos.size());

        for (NotePayableInfo info : notePayableInfos) {
            NotePayableDetail detail = new NotePayableDetail();
            // Fields with matching names are copied first, and the explicit setters below then
            // override or fill the ones whose names differ.
            FieldUtils.fieldsCopy(info, detail);
            details.add(detail);

            //子票区间
            String subRange = detail.getSubRange();
            if(StringUtils.isNotEmpty(subRange)){
                // Each single non-digit character becomes a comma, so "1-100" becomes "1,100".
                // This turns a bank-specific separator, set in convertPay, back into commas.
                subRange = subRange.replaceAll("[^\\d]", ",");
                detail.setSubRange(subRange);
            }
            detail.setBankMsg(info.getBankMsg());
            // The numeric record id is turned into a string by concatenation to serve as the EB
            // sequence ID.
            detail.setEbSeqID(info.getId() + "");
            // The stored status id is looked up as a PaymentState and then mapped to the EBG
            // status, whose name is what the caller sees.
            detail.setEbStatus(EbStatus.convertBankState2EBG(PaymentState.getEnumById(info.getStatus())).getName());
            detail.setFlowSerialNo(info.getObssid());

            // When an error message exists, both the middleware status message and the bank error
            // go into one localized text; otherwise only the status message does.
            if (StringUtils.isNotEmpty(info.getErrorMsg())) {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%1$s,银企异常：%2$s", "NotePayableConvert_13", "ebg-note-business", new Object[0]), info.getStatusMsg(), info.getErrorMsg()));
            } else {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%s", "NotePayableConvert_14", "ebg-note-business", new Object[0]), info.getStatusMsg()));
            }
        }

        body.setDetails(details);
        return body;
    }


    public static QueryNotePayableBody convertBody(List<NotePayableInfo> notePayableInfos) {
        QueryNotePayableBody body = new QueryNotePayableBody();
        // This works the same way as convert2Body, but the query detail also carries the acceptor
        // CNAPS code, response serial number and reserved4, and the body's total count is set from
        // the list size.
        List<QueryNotePayableDetail> details = new ArrayList<>(notePayableInfos.size());

        for (NotePayableInfo info : notePayableInfos) {
            QueryNotePayableDetail detail = new QueryNotePayableDetail();
            FieldUtils.fieldsCopy(info, detail);
            details.add(detail);

            //子票区间
            String subRange = detail.getSubRange();
            if(StringUtils.isNotEmpty(subRange)){
                subRange = subRange.replaceAll("[^\\d]", ",");
                detail.setSubRange(subRange);
            }
            detail.setAcceptorCnapsCode(info.getAcceptorBankCnaps());
            detail.setBankMsg(info.getBankMsg());
            detail.setEbSeqID(info.getId() + "");
            detail.setRspSerialNo(info.getRspserialno());
            detail.setFlowSerialNo(info.getObssid());

            detail.setEbStatus(EbStatus.convertBankState2EBG(PaymentState.getEnumById(info.getStatus())).getName());
            // reserved4 on the record is exposed under the query detail's "reserveds" name,
            // matching how convertPay stores getReserveds into reserved4.
            detail.setReserveds(info.getReserved4());

            if (StringUtils.isNotEmpty(info.getErrorMsg())) {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%1$s,银企异常：%2$s", "NotePayableConvert_13", "ebg-note-business", new Object[0]), info.getStatusMsg(), info.getErrorMsg()));
            } else {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%s", "NotePayableConvert_14", "ebg-note-business", new Object[0]), info.getStatusMsg()));
            }
        }

        body.setDetails(details);
        body.setTotalCount(notePayableInfos.size());
        return body;
    }

    /**
     * 组装付款信息,包含付款单全部信息，不包含分组
     */
    public static List<NotePayableInfo>  convertPay(NotePayableRequest request) {
        // Everything taken from the header (business types, currency, request time) and the
        // batch-level totals is copied onto every resulting record.
        NotePayableBody body = request.getBody();
        String bizType = request.getHeader().getBizType();
        String subBizType = request.getHeader().getSubBizType();
        String currency = request.getHeader().getCurrency();


        int totalCount = body.getTotalCount();
        // The declared total is parsed and checked once here and later compared with the sum of
        // the detail amounts.
        BigDecimal totalAmount = CheckUtil.checkBigDecimal(body.getTotalAmount(), ResManager.loadKDString("请求里的付款总金额", "NotePayableConvert_2", "ebg-note-business", new Object[0]));
        String batchSeqID = body.getBatchSeqId();
        List<NotePayableDetail> payDetails = body.getDetails();
        EBContext context = EBContext.getContext();
        BankAcnt bankAcnt = context.getBankAcnt();

        long requestTimeStamp = request.getHeader().getRequestTime();
        // Epoch milliseconds are turned into a local date-time using the JVM's default zone, so
        // the stored time depends on the server zone.
        LocalDateTime requestTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(requestTimeStamp), ZoneId.systemDefault());


        // A batch whose detail count differs from the declared total count is rejected with
        // IllegalArgumentException before any detail is processed.
        Preconditions.checkArgument(totalCount == payDetails.size(), String.format(ResManager.loadKDString("提交的付款单总数(%1$s)和该批次指示的总笔数(%2$s)不符", "NotePayableConvert_15", "ebg-note-business", new Object[0]), payDetails.size(), totalCount));
        BigDecimal actualTotalAmount = new BigDecimal("0.00");

        // Detail sequence IDs only need to be unique within this one request; duplicates across
        // requests are not checked here.
        Set<String> detailSeqIDSet = Sets.newHashSetWithExpectedSize(payDetails.size());

        List<NotePayableInfo> paymentInfos = new ArrayList<>(payDetails.size());

        // Bank serial numbers run 1, 2, 3, … in request order within the batch and are
        // post-incremented per detail.
        int bankSerialNo = 1;
        BankAcnt acnt = EBContext.getContext().getBankAcnt();
        //获取子票区间分隔符
        String split4SubRange = BankBundleManager.getInstance().getBankSplit(context.getBankVersionID());
        for (NotePayableDetail detail : payDetails) {
            NotePayableInfo info = new NotePayableInfo();
            // The record is added before validation. If any later check throws, the whole list is
            // abandoned along with the exception.
            paymentInfos.add(info);

            //字段长度校验
            CheckLengthUtil.checkLength(detail.getDrawerCnapsName(), "DrawerBankName", 50);
            CheckLengthUtil.checkLength(acnt.getBankAddress(), "DrawerBankAddress", 50);
            CheckLengthUtil.checkLength(detail.getAcceptorAccName(), "AcceptorAccName", 50);
            CheckLengthUtil.checkLength(detail.getAcceptorBankName(), "AcceptorBankName", 50);
            CheckLengthUtil.checkLength(detail.getAcceptorBankAddress(), "AcceptorBankAddress", 50);
            CheckLengthUtil.checkLength(detail.getPayeeAccName(), "PayeeAccName", 50);
            CheckLengthUtil.checkLength(detail.getPayeeBankAddr(), "PayeeBankAddr", 50);
            CheckLengthUtil.checkLength(detail.getPayeeBankName(), "PayeeBankName", 50);

            // Copy order matters: account fields go first and detail fields second, so a detail
            // field overrides an account field of the same name, and the explicit setters after
            // that override both.
            FieldUtils.fieldsCopy(bankAcnt, info);
            FieldUtils.fieldsCopy(detail, info);
            info.setAcceptorAccCity(detail.getAcceptorAccCity());
            info.setAcceptorAccProvince(detail.getAcceptorAccProvince());
            info.setAcceptorAccCountry(detail.getAcceptorAccCountry());
            info.setAcceptorAccNo(detail.getAcceptorAccNo());
            info.setAcceptorAccName(detail.getAcceptorAccName());
            info.setAcceptorBankCnaps(detail.getAcceptorBankCnaps());
            info.setAcceptorBankName(detail.getAcceptorBankName());
            info.setAcceptorBankAddress(detail.getAcceptorBankAddress());


            info.setBankSerialNo(String.valueOf(bankSerialNo++));

            // Drawer account identity and location come from the context bank account, while the
            // drawer bank CNAPS code and name come from the request detail.
            info.setDrawerAccNo(acnt.getAccNo());
            info.setDrawerBankCnaps(detail.getDrawerCnapsCode());
            info.setDrawerAccName(acnt.getAccName());
            info.setDrawerAccCity(acnt.getCity());
            info.setDrawerAccCountry(acnt.getCountry());
            info.setDrawerBankAddress(acnt.getBankAddress());
            info.setDrawerBankName(detail.getDrawerCnapsName());
            info.setDrawerAccProvince(acnt.getProvince());


            info.setBatchSeqId(batchSeqID);
            info.setBizType(bizType);
            info.setSubBizType(subBizType);
            info.setTotalAmount(totalAmount);
            info.setTotalCount(totalCount);
            info.setRspserialno(detail.getRspSerialNo());
            info.setRequestTime(requestTime);
            // Both the request sequence and the 16-digit id are generated fresh for each detail,
            // so every record gets its own id.
            info.setRequestSeq(Sequence.genSequence());
            info.setInsertBatchSeq(request.getBody().getBatchSeqId());
            info.setDetailBizNo(detail.getDetailBizNo());
            info.setId(Sequence.gen16NumSequence());
            info.setExplanation(detail.getDesc());
            //预留字段
            info.setReserved1(detail.getReserved1());
            info.setReserved2(detail.getReserved2());
            info.setReserved3(detail.getReserved3());
            info.setReserved4(detail.getReserveds());

            // The same header currency is mapped to the bank currency for every detail. A null
            // mapping stops the whole batch with IllegalArgumentException.
            String bankCurrency = CurrencyUtils.convert2Bank(currency);
            // 若标准币别(接入系统传入的币别) 转换后的币别为空 ，报错。
            Preconditions.checkArgument(Objects.nonNull(bankCurrency), String.format(ResManager.loadKDString("无法将标准币别：%s转换成银行币别,请维护正确的币别映射。", "NotePayableConvert_16", "ebg-note-business", new Object[0]), currency));
            info.setCurrency(bankCurrency);
            info.setCurrency(CurrencyUtils.convert2Bank(currency));


            String detailSeqID = detail.getDetailSeqID();


            // A blank detail ID raises IllegalArgumentException, and a repeat raises
            // IllegalStateException. For example, details "A1", "A1" fail on the second one.
            Preconditions.checkArgument(StrUtil.isNotBlank(detailSeqID), ResManager.loadKDString("detailSeqID 不能为空", "NotePayableConvert_8", "ebg-note-business", new Object[0]));
            Preconditions.checkState(!detailSeqIDSet.contains(detailSeqID), String.format(ResManager.loadKDString("deetailSeqID 重复 : %s", "NotePayableConvert_17", "ebg-note-business", new Object[0]), detailSeqID));

            detailSeqIDSet.add(detailSeqID);

            info.setDetailSeqId(detailSeqID);

            // The amount was copied from the detail by fieldsCopy and is checked again here
            // through its string form.
            info.setAmount(CheckUtil.checkBigDecimal(info.getAmount().toString(), ResManager.loadKDString("付款金额", "NotePayableConvert_10", "ebg-note-business", new Object[0])));

            info.setPayeeBankCnaps(detail.getPayeeCnapsCode());

            // The running sum uses the checked amount, so it matches what is stored on each
            // record.
            actualTotalAmount = actualTotalAmount.add(info.getAmount());
            //操作码
            info.setOperationCode(detail.getTranType());
            //业务流水号
            info.setObssid(detail.getFlowSerialNo());
            //合同号
            info.setContractNo(detail.getContractNo());

            //若为空,设置为1
            if(StringUtils.isEmpty(info.getIsNewECDS())){
                info.setIsNewECDS("1");
            }
            info.setGrdBag(detail.getGrdBag());
            info.setStartNo(detail.getStartNo());
            info.setEndNo(detail.getEndNo());
            info.setCirStatus(detail.getCirStatus());
            info.setBankRefDate(detail.getBankRefDate());
            info.setBankRefKey(detail.getBankRefKey());

            //子票区间
            String subRange = detail.getSubRange();
            if(StringUtils.isNotEmpty(subRange)){
                // 替换分隔符
                info.setSubRange(subRange.replaceAll(",", split4SubRange));
            }
            // Both flags are decided by SameBankUtil from the bank version and the acceptor or
            // payee bank name.
            info.setIsAcceptSameBank(SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), detail.getAcceptorBankName()));
            info.setIsPayeeSameBank(SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), detail.getPayeeBankName()));
        }

        //总金额校验
        if (!actualTotalAmount.equals(totalAmount)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("接入方传的 总金额 ：%1$s 与计算后的总金额不符 ：%2$s", "NotePayableConvert_18", "ebg-note-business", new Object[0]), totalAmount, actualTotalAmount));
        }
        return paymentInfos;
    }

    /**
     * A blank city on either side gives false. Otherwise either name containing the other counts
     * as the same city, so "Shenzhen" matches "Shenzhen City".
     */
    public static boolean isSameCity(BankAcnt acnt, String incomeCity) {
        String payCity = acnt.getCity();
        if(StrUtil.isBlank(payCity) || StrUtil.isBlank(incomeCity)){
            return false;
        }
        return payCity.equals(incomeCity) || payCity.contains(incomeCity) || incomeCity.contains(payCity);
    }


    /**
     * One bank batch ID is taken per call and shared by every record in the given list, while each
     * record gets its own bank detail ID. The batch ID is also stored as the context's biz
     * sequence ID, so after several calls the context holds the last one.
     */
    private static void addBankSeqID(String bankVersionID, List<NotePayableInfo> infos) {
        String bankBatchSeqID = "";

        // A bank-specific creator is used when the bank version provides one; otherwise a
        // 16-character sequence is generated.
        IBankBatchSeqIDCreator bankBatchSeqIDCreator = (IBankBatchSeqIDCreator) BankBundleManager.getInstance().getBatchSeqIdImplOrNull(bankVersionID);

        if (StringUtils.isEmpty(bankBatchSeqID)) {
            if (Objects.nonNull(bankBatchSeqIDCreator)) {
                bankBatchSeqID = bankBatchSeqIDCreator.getBankBatchSeqID();
            } else {
                bankBatchSeqID = Sequence.gen16Sequence();
            }

            EBContext.getContext().setBizSeqID(bankBatchSeqID);
        }

        for (NotePayableInfo info : infos) {
            info.setBankBatchSeqId(bankBatchSeqID);
            // Every record in the batch is marked PACKAGED, with its English name as the status
            // name and its Chinese name as the status message.
            info.setStatus(PaymentState.PACKAGED.getId());
            info.setStatusName(PaymentState.PACKAGED.getEnName());
            info.setStatusMsg(PaymentState.PACKAGED.getCnName());

            // The detail ID creator is looked up again for each record, and a general sequence is
            // the fallback when there is none.
            IBankDetailSeqIDCreator bankDetailSeqIDCreator = (IBankDetailSeqIDCreator) BankBundleManager.getInstance().getDetailSeqIdImplOrNull(bankVersionID);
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
     * 按实现类分组，再按批量大小拆包并生成银行批次号
     */
    public static Set<List<NotePayableInfo>> packagePay(List<NotePayableInfo> paymentInfos) {
        // The bank version of the first record is used for all groups, so an empty list fails here
        // with IndexOutOfBoundsException.
        String bankVersionID = paymentInfos.get(0).getBankVersionID();
        // The result is a HashSet, so batches come back in no defined order relative to the
        // request.
        Set<List<NotePayableInfo>> result = new HashSet<>();

        // Records are grouped by implementation class name, and within each group they keep their
        // request order.
        Map<String, List<NotePayableInfo>> maps = Maps.newHashMap();
        for (NotePayableInfo info : paymentInfos) {
            String implClassName = info.getImplClassName();
            if (maps.containsKey(implClassName)) {
                List<NotePayableInfo> infos = maps.get(implClassName);
                infos.add(info);
            } else {
                List<NotePayableInfo> infos = Lists.newArrayList(info);
                maps.put(implClassName, infos);
            }
        }

        for (Map.Entry<String, List<NotePayableInfo>> entry : maps.entrySet()) {
            String implClass = entry.getKey();
            List<NotePayableInfo> infos = entry.getValue();

            // Each group's implementation is resolved by class name to read its batch size. A size
            // below 1 is treated as 1, so each record becomes its own batch.
            INotePayable pay = BankBundleManager.getInstance().getImplByClassName(bankVersionID, INotePayable.class, implClass);
            int batchSize = pay.getBatchSize();
            if (batchSize < 1) {
                batchSize = 1;
            }
            // A group that fits into one batch is stamped and returned as a whole under a single
            // bank batch ID.
            if (infos.size() <= batchSize) {
                addBankSeqID(bankVersionID, infos);
                result.add(infos);
                continue;
            }

            // Larger groups are cut into consecutive slices. Five records with batch size 2 give
            // [0,2), [2,4) and [4,5), and each slice gets its own bank batch ID.
            for (int startIndex = 0; startIndex < infos.size(); startIndex += batchSize) {
                int endIndex = startIndex + batchSize;
                if (endIndex > infos.size()) {
                    endIndex = infos.size();
                }
                // subList returns a view backed by the group list, so setters called on its
                // records change the same objects held in that list.
                List<NotePayableInfo> temp = infos.subList(startIndex, endIndex);
                result.add(temp);
                addBankSeqID(bankVersionID, temp);
            }

        }

        return result;
    }

}
