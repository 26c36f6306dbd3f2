/*
 * Submits a request to present receivable notes for payment through the bank's API client and
 * turns the reply into payment states. doBiz builds one request with a transaction code, date and
 * time stamps, a generated sequence number and one record per note. It sends the request with the
 * client and base URL from GetStore and hands the response to the typed parse overload. A refused
 * reply marks the notes FAIL. An accepted one stores the batch serial as each note's bank
 * reference key and marks the note SUBMITED, leaving the outcome to the query class named by
 * defaultQueryClass.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.payment;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillPsapplyRequestV1;
import com.icbc.api.response.MybankEnterpriseBillPsapplyResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import net.sf.json.JSONObject;

/**
 * 提示付款申请
 */
public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // The batch size is declared as one note per call, but doBiz still loops over whatever
        // list the request carries and puts every note into the same request.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "PSAPPLY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款", "PaymentNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    /**
     * doBiz does not call the string-based pack and parse; it builds the typed request itself and
     * reads the typed response with the overload below.
     */
    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String paymentInfoType) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {

        // The service URL is the base URL with this path appended directly, so the base must end
        // with a slash for the two to join correctly.
        String URI = "mybank/enterprise/bill/psapply/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();

        try {
            // One Date feeds both fields so that the date and time agree; a time of 14:05:09.123
            // is sent as 140509123.
            Date date = new Date();
            MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestBizV1 bizContent = new MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestBizV1();
            MybankEnterpriseBillPsapplyRequestV1 bankRequest = new MybankEnterpriseBillPsapplyRequestV1();

            bizContent.setTransCode("PSAPPLY");
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // Each call gets a fresh request serial; the bank's own batch serial comes back
            // separately in the response.
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            List<MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestRdV1> rds = new ArrayList<>(16);
            // Each note becomes one record holding the account, package number and start and end
            // of its sub-range; an empty list sends a request with no records.
            for (NoteReceivableInfo info : infos) {
                MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestRdV1 rd = new MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestRdV1();
                rd.setHolderAcctNo(info.getDrawerAccNo());
                rd.setPackNo(info.getBillNo());
                rd.setRangeBgn(info.getStartNo());
                rd.setRangeEnd(info.getEndNo());
                rds.add(rd);
            }
            bizContent.setRd(rds);
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);

            // The request and the response are both logged as JSON, so a bank-side failure can be
            // matched against what was sent.
            logger.info("提示付款银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillPsapplyResponseV1 response = client.execute(bankRequest);
            logger.info("提示付款银行响应参数:\n" + JSONObject.fromObject(response).toString());

            return parse(request, response);

        } catch (Exception e) {
            // Any exception from building, sending or parsing is rethrown as the framework's
            // service exception, so that path sets no note state.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Updates the request's own notes in place and returns that same list wrapped in a response.
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest request, MybankEnterpriseBillPsapplyResponseV1 response) {

        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();

        // When isSuccess is false, the bank refused the request as a whole, so every note is
        // marked FAIL with the bank's return message.
        if (!response.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("提示付款失败","PaymentNoteReceivableImpl_1",
                    "ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
            return new EBBankNoteReceivableResponse(infos);
        }

        // On acceptance, each note gets the batch serial as its bank reference key and fixed note
        // and circulation status codes, and is then marked SUBMITED.
        for (NoteReceivableInfo info : infos) {
            info.setBankRefKey(response.getBatSerialNo());
            info.setNoteStatus("CS03");
            info.setCirStatus("TF0302");
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED,
                    ResManager.loadKDString("提示付款失败","PaymentNoteReceivableImpl_1",
                            "ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
        }

        return new EBBankNoteReceivableResponse(infos);

    }
}
