/*
 * Submits a bill discount application through the bank's Java API client and writes the bank's
 * reply back onto the receivable note records. doBiz builds one request: its header fields come
 * from the first NoteReceivableInfo and its rd rows come from every entry. It posts the request to
 * the shared base URL plus the discount path and passes the typed response to the overloaded
 * parse. That parse writes the payment state, the bank reference and, on submission, the note and
 * circulation status into the same info objects it returns. Follow-up status checks are paired
 * with QueryDiscountNoteReceivableImpl through defaultQueryClass.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.discount;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillDsctbilappRequestV1;
import com.icbc.api.response.MybankEnterpriseBillDsctbilappResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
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

public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {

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
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This is the same code that doBiz writes as the request's transCode, so keep the two in
        // step if either changes.
        return "DSCTBILAPP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据贴现","DiscountNoteReceivableImpl_0","ebg-note-banks-icbc-opa",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note unconditionally, so no field of the info can route it away from this
        // implementation.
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
        // The service URL is the plain concatenation BASE_URL + URI, so any separator between host
        // and path must already end the base URL.
        String URI = "mybank/enterprise/bill/dsctbilapp/V1";
        final String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        // Several header fields read infos.get(0), so an empty list throws here and the catch
        // below rethrows it as a service exception.
        List<NoteReceivableInfo> infos=request.getNoteReceivableInfos();
        try {
            // Both the date and the time fields are formatted from this one instant, so a request
            // built across midnight cannot carry a date from one day and a time from the next.
            Date now=new Date();
            MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestBizV1 bizContent=new MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestBizV1();
            MybankEnterpriseBillDsctbilappRequestV1 bankRequest = new MybankEnterpriseBillDsctbilappRequestV1();
            //请求参数
            bizContent.setTransCode("DSCTBILAPP");
            bizContent.setTranDate(DateTimeUtils.format(now, "yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(now, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            // The header uses only the first entry's drawer account, payee bank, acceptor and
            // flags, so all notes in one request are assumed to share them.
            bizContent.setHolderAcctId(infos.get(0).getDrawerAccNo());
            // The same-bank result for the payee bank is used twice: it is sent as IfDscntIcbc,
            // and it also decides the liquidation method below.
            String oppSameBank= SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(),infos.get(0).getPayeeBankName());
            bizContent.setIfDscntIcbc(oppSameBank);
            String accSameBank=SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(),infos.get(0).getAcceptorBankName());

            // Only a result of exactly "0" takes this branch (type "2", acceptor CNAPS code), and
            // any other value sends type "1" with the acceptor account number.
            if(accSameBank.equals("0")){
                bizContent.setEtyAccType("2");
                bizContent.setEtyAccId(infos.get(0).getAcceptorBankCnaps());
            }else{
                bizContent.setEtyAccType("1");
                bizContent.setEtyAccId(infos.get(0).getAcceptorAccNo());
            }
            bizContent.setEtyAccName(infos.get(0).getAcceptorAccName());
            bizContent.setDscntBkAcc(infos.get(0).getPayeeAccNo());
            bizContent.setDscntBkBakno(infos.get(0).getPayeeBankCnaps());
            bizContent.setIfTransAllow(infos.get(0).getTransferFlag());
            bizContent.setDscntType("RM00");
            //清算方式取决于是否自动承兑及贴现行是否为工行
            if(infos.get(0).getAutoAccept().equals("0")){
                bizContent.setLiquidMethod("SM00");
                if(oppSameBank.equals("1")){//在工商银行贴现
                    bizContent.setLiquidMethod("SM01");
                }

            }else{
                bizContent.setLiquidMethod("SM01");
            }

            bizContent.setIfPack("0");
            bizContent.setInterestType("01");


            // The value 16 is only an initial capacity. One rd row is added per info, in list
            // order, regardless of how many notes there are.
            List<MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestRdV1> rds=new ArrayList<>(16);
            for(NoteReceivableInfo info:infos){
                MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestRdV1 rd=
                        new MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestRdV1();
                rd.setPackNo(info.getBillNo());
                rd.setRangeBgn(info.getStartNo());
                rd.setRangeEnd(info.getEndNo());
                // The amount string goes through convertYuan2CentStr and then Long.parseLong, so a
                // result that is not a plain integer string throws NumberFormatException, which
                // the catch wraps.
                rd.setDscntAmt(Long.parseLong(ParserUtils.convertYuan2CentStr(info.getAmount())));
                rds.add(rd);
            }
            bizContent.setRd(rds);

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            MybankEnterpriseBillDsctbilappResponseV1 response = client.execute(bankRequest);

            return parse(request,response);
        } catch (Exception e) {
            // Every exception, whether thrown while building, executing or parsing, leaves this
            // method as the framework's service exception, and no info is marked with a state in
            // that case.
            throw EBExceiptionUtil.serviceException(e);

        }

    }
    /**
     * Maps the typed bank response onto the request's own info list and returns that same list
     * wrapped in a response object.
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest request, MybankEnterpriseBillDsctbilappResponseV1 response) {
        List<NoteReceivableInfo> infos=request.getNoteReceivableInfos();


        // When the call is not successful, every info is marked FAIL with the bank's return
        // message, and the method returns before any bank reference is assigned.
        if (!response.isSuccess()) {

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("贴现申请失败","DiscountNoteReceivableImpl_1","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
            return new EBBankNoteReceivableResponse(infos);
        }
        String innerCode = response.getResult();
        // The batch serial number is copied onto every info before the result code is examined, so
        // rejected and unknown outcomes still carry it.
        String batSerialNo=response.getBatSerialNo();
        for(NoteReceivableInfo info:infos){
            info.setBankRefKey(batSerialNo);
        }
        // The result code maps as follows: "6" gives FAIL, "7" or "9" gives SUBMITED, and anything
        // else (such as "8") gives UNKNOWN. A null result throws here and, when called from doBiz,
        // is wrapped by its catch.
        if (innerCode.equals("6")) {

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("贴现被银行拒绝","DiscountNoteReceivableImpl_2","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());

        } else if (innerCode.equals("7") || innerCode.equals("9")) {

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("贴现指令提交成功","DiscountNoteReceivableImpl_3","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());

            //提交成功，更新票据状态和流转状态
            for(NoteReceivableInfo info:infos){
                // The note status and circulation status are rewritten only on the submitted
                // branch, and FAIL or UNKNOWN leave them as they were.
                info.setNoteStatus("CS03");
                info.setCirStatus("TF0302");
            }

        } else {

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("贴现交易结果未知","DiscountNoteReceivableImpl_4","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
        }
        return new EBBankNoteReceivableResponse(infos);
    }

}
