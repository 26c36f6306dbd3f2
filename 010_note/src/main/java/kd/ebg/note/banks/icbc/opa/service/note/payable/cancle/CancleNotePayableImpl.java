/*
 * Sends a cancellation request (REVOBILL) through the ICBC API client and maps the bank's answer
 * onto the request's payable records. doBiz builds the request from the serial stored on the first
 * record, executes it and passes the typed response to the overloaded parse. parse stops early on
 * an unsuccessful call; otherwise it copies the returned batch serial onto every record and sets a
 * payment state from the result code. QueryCancleNotePayableImpl is named as the follow-up query.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.cancle;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillRevobillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillRevobillResponseV1;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 撤销申请
 */
public class CancleNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "REVOBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销", "CancleNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo payable) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String step) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String str) {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        String URI = "mybank/enterprise/bill/revobill/V1";//URI，ICBCAPI定义的必要参数，必填
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NotePayableInfo> infos=request.getNotePayableInfoList();
        try {
            // One timestamp supplies both tranDate and tranTime so they describe the same instant;
            // for example, a call at 14:05:09.123 gives tranTime 140509123.
            Date date = new Date();
            //创建api参数，并按照每个参数类型填写
            MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestBizV1 bizContent = new MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestBizV1();
            //创建一个request
            MybankEnterpriseBillRevobillRequestV1 bankRequest = new MybankEnterpriseBillRevobillRequestV1();
            bizContent.setTransCode("REVOBILL"); //交易码,必
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));//交易日期,必
            bizContent.setTranTime(DateTimeUtils.format(date,"HHmmssSSS"));//交易时间,必
            bizContent.setLanguage("zh_CN");//语言代码,必
            bizContent.setfSeqNo(Sequence.gen18Sequence());//发起方日志流水号,必
            bizContent.setBatFlag("1");//批量标志,必
            // The application to cancel is identified by the serial on the first record only. An
            // empty record list makes get(0) throw, and the catch below turns that into a service
            // exception.
            bizContent.setApplyFSeqno(infos.get(0).getObssid());
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            //业务提交，获得响应对象
            MybankEnterpriseBillRevobillResponseV1 response = client.execute(bankRequest);
            return parse(request, response);
        } catch (Exception e) {
            // Any exception from building, sending or parsing is wrapped as a service exception,
            // so the records get no payment state from this call.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Applies the bank response to every record and returns them wrapped. An unsuccessful call
     * marks all records FAIL with the bank's return message and returns before any serial is
     * copied.
     */
    public EBBankNotePayableResponse parse(BankNotePayableRequest request, MybankEnterpriseBillRevobillResponseV1 resp) {
        List<NotePayableInfo> infos=request.getNotePayableInfoList();
        if(!resp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                    ResManager.loadKDString("撤回申请失败","CancleNotePayableImpl_1","ebg-note-banks-icbc-opa",new Object[0]),
                    resp.getReturnMsg());
            return new EBBankNotePayableResponse(infos);
        }
        // Code 6 marks the records FAIL, 7 and 9 both mark them SUBMITED with the same reason, and
        // any other value gives UNKNOWN. A null result throws NullPointerException at equals,
        // which doBiz wraps.
        String innerCode=resp.getResult();
        String batSerialNo=resp.getBatSerialNoOut();
        // Each record's serial, which doBiz just sent as the application to cancel, is replaced by
        // the bank's returned batch serial. This happens before the result code is checked, so
        // rejected records carry it too.
        for(NotePayableInfo info:infos) {
            info.setObssid(batSerialNo);
        }
        if(innerCode.equals("6")){
            EBGNotePayableUtils.setPaymentState(infos,PaymentState.FAIL,
                    ResManager.loadKDString("被银行拒绝","CancleNotePayableImpl_2","ebg-note-banks-icbc-opa",new Object[0]),
                    resp.getReturnMsg());


        }else if (innerCode.equals("7")){
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                    ResManager.loadKDString("指令提交成功","CancleNotePayableImpl_3","ebg-note-banks-icbc-opa",new Object[0]),
                    resp.getReturnMsg());


        }else if(innerCode.equals("9")){
            EBGNotePayableUtils.setPaymentState(infos,PaymentState.SUBMITED,
                    ResManager.loadKDString("指令提交成功","CancleNotePayableImpl_3","ebg-note-banks-icbc-opa",new Object[0]),
                    resp.getReturnMsg());


        }else {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知","CancleNotePayableImpl_4","ebg-note-banks-icbc-opa",new Object[0]),
                    resp.getReturnMsg());

        }
        return new EBBankNotePayableResponse(infos);
    }


}
