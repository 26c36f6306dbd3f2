/*
 * Submits a bill endorsement application through the bank's Java API client and records the bank's
 * reply on the receivable note records. doBiz fills fixed header fields and builds one rd row per
 * NoteReceivableInfo. Each row's endorser account is taken from the request's account, and the
 * endorsee side is taken from the info's payee fields. The request and the response are both
 * logged as JSON around client.execute, and the overloaded parse then sets the payment state, the
 * bank reference and, on submission, the note status on the same infos. Follow-ups are paired with
 * QueryEndorseNoteReceivableImpl.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillEndtbilappRequestV1;
import com.icbc.api.response.MybankEnterpriseBillEndtbilappResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import net.sf.json.JSONObject;

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    /**
     * Used only in doBiz to log the full serialized request and response.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This is the same code that doBiz writes as the request's transCode.
        return "ENDTBILAPP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据背书","EndorseNoteReceivableImpl_0","ebg-note-banks-icbc-opa",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String venderRequestCount) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest payRequest, String returnData) {
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        String URI = "mybank/enterprise/bill/endtbilapp/V1";
        final String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        // Unlike the discount submit, nothing here reads infos.get(0), so an empty list sends a
        // request with no rd rows instead of throwing.
        List<NoteReceivableInfo> infos=request.getNoteReceivableInfos();
        try {
            Date now=new Date();
            MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestBizV1 bizContent=new MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestBizV1();
            MybankEnterpriseBillEndtbilappRequestV1 bankRequest = new MybankEnterpriseBillEndtbilappRequestV1();
            //请求参数
            bizContent.setTransCode("ENDTBILAPP");
            bizContent.setTranDate(DateTimeUtils.format(now, "yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(now, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            // The apply type is fixed at "0" for every request this class sends.
            bizContent.setApplyType("0");


            List<MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestRdV1> rds=new ArrayList<>(16);
            for(NoteReceivableInfo info:infos){
                MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestRdV1 rd=
                        new MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestRdV1();

                rd.setNotNegotiableFlag(info.getTransferFlag());
                rd.setPackNo(info.getBillNo());
                rd.setRangeBgn(info.getStartNo());
                rd.setRangeEnd(info.getEndNo());
                //背书人纸质请填写企业账号,电票请填写银行账号
                rd.setEndrsrAcctId(request.getAcnt().getAccNo());
                // The same-bank check runs per row against that info's payee bank, so rows in one
                // request can differ in EndrseeIsIcbc.
                String flag=SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(),info.getPayeeBankName());

                rd.setEndrseeIsIcbc(flag);
                rd.setEndrseeAcctId(info.getPayeeAccNo());
                rd.setEndrseeName(info.getPayeeAccName());
                // The endorsee's CNAPS code is sent only when the check returns exactly "0". For
                // any other value the field is left unset.
                if(flag.equals("0")){
                    rd.setEndrseeAcctSvcr(info.getPayeeBankCnaps());
                }
                // The amount string is converted by convertYuan2CentStr and then parsed as a long,
                // and any parse failure is wrapped by the catch.
                rd.setTransAmount(Long.parseLong(ParserUtils.convertYuan2CentStr(info.getAmount())));
                rds.add(rd);
            }
            bizContent.setRd(rds);

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            // JSONObject.fromObject serializes the whole request bean, so everything in
            // bizContent, including account numbers and names, reaches the log.
            logger.info("承兑申请银行请求参数:\n"+ JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillEndtbilappResponseV1 response = client.execute(bankRequest);
            logger.info("承兑申请银行返回参数:\n"+ JSONObject.fromObject(response).toString());
            return parse(request,response);
        } catch (Exception e) {
            // Every exception, including failures during JSON logging or parsing, is rethrown as
            // the framework's service exception, and no payment state is set on the infos.
            throw EBExceiptionUtil.serviceException(e);

        }

    }
    /**
     * Maps the typed endorsement response onto the request's infos and returns that same list
     * wrapped in a response object.
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest request, MybankEnterpriseBillEndtbilappResponseV1 response) {
        List<NoteReceivableInfo> infos=request.getNoteReceivableInfos();


        // When the call is not successful, every info is marked FAIL and the method returns before
        // bank references are set.
        if (!response.isSuccess()) {

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("背书失败","EndorseNoteReceivableImpl_1","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
            return new EBBankNoteReceivableResponse(infos);
        }
        String innerCode = response.getResult();
        // The batch serial number is copied onto every info whatever the result code, so even
        // rejected or unknown outcomes carry it.
        String batSerialNo=response.getBatSerialNo();
        for(NoteReceivableInfo info:infos){
            info.setBankRefKey(batSerialNo);
        }
        // Result "6" gives FAIL, "7" or "9" gives SUBMITED with new note and circulation status,
        // and any other code gives UNKNOWN. A null result throws here.
        if (innerCode.equals("6")) {

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("被银行拒绝","EndorseNoteReceivableImpl_2","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());

        } else if (innerCode.equals("7") || innerCode.equals("9")) {

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功","EndorseNoteReceivableImpl_3","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());

            //提交成功，更新票据状态和流转状态
            for(NoteReceivableInfo info:infos){
                info.setNoteStatus("CS03");
                info.setCirStatus("TF0302");
            }

        } else {

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知","EndorseNoteReceivableImpl_4","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
        }
        return new EBBankNoteReceivableResponse(infos);
    }

}
