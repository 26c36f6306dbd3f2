/*
 * Submits a prompt-to-receive request (COLBIAPPLY) through the ICBC API client and turns the
 * bank's answer into payment states on the payable records. doBiz fills the header fields and
 * builds one detail row per record from the drawer account, bill number, amount and note range. It
 * logs the request and response as JSON and passes the typed response to the overloaded parse.
 * parse handles unsuccessful calls, copies the returned batch serial onto all records, then sets a
 * state and, for submitted results, a circulation status.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.receive;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillColbiapplyRequestV1;
import com.icbc.api.response.MybankEnterpriseBillColbiapplyResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import net.sf.json.JSONObject;

/**
 * 提示收票
 */
public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiveNotePayableImpl.class);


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
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "COLBIAPPLY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票", "ReceiveNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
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
        String URI = "mybank/enterprise/bill/colbiapply/V1";//URI，ICBCAPI定义的必要参数，必填
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NotePayableInfo> infos=request.getNotePayableInfoList();
        try {
            // A single timestamp supplies both tranDate and tranTime so they agree; for example, a
            // call at 09:30:00.050 gives tranTime 093000050.
            Date date = new Date();
            //创建api参数，并按照每个参数类型填写
            MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestBizV1 bizContent = new MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestBizV1();
            //创建一个request
            MybankEnterpriseBillColbiapplyRequestV1 bankRequest = new MybankEnterpriseBillColbiapplyRequestV1();
            bizContent.setTransCode("COLBIAPPLY"); //交易码,必
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));//交易日期,必
            bizContent.setTranTime(DateTimeUtils.format(date,"HHmmssSSS"));//交易时间,必
            bizContent.setLanguage("zh_CN");//语言代码,必
            bizContent.setfSeqNo(Sequence.gen18Sequence());//发起方日志流水号,必
            bizContent.setBookFlag("0");//簿记标志
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            // Capacity 1 is only an initial size; the list grows to hold one row per record.
            List<MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestRdV1> rds = new ArrayList<>(1);
            // Every record becomes one detail row, unlike the cancellation, which sends only the
            // first record's serial.
            for (int i=0;i<infos.size();i++){
                MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestRdV1 rd=
                        new MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestRdV1();
                rd.setDrawerAcctNo(infos.get(i).getDrawerAccNo());//出票人账号
                rd.setPackNo(infos.get(i).getBillNo());//资产包号
                // The amount is converted from yuan to a cent string and parsed as a long, so
                // 12.34 becomes 1234. A value that does not convert to a whole number makes
                // parseLong throw, and the catch turns that into a service exception.
                rd.setRangeAmt(Long.parseLong(ParserUtils.convertYuan2CentStr(infos.get(i).getAmount())));//包内匡算总金额,单位分
                rd.setRangeBgn(infos.get(i).getStartNo());//匡算范围起始票号
                rd.setRangeEnd(infos.get(i).getEndNo());//匡算范围终止票号
                rds.add(rd);
            }

            bizContent.setRd(rds);
            // The whole request, rows included, is serialized to JSON for the log before it is
            // sent.
            logger.info("提示收票银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            //业务提交，获得响应对象
            MybankEnterpriseBillColbiapplyResponseV1 response = client.execute(bankRequest);
            logger.info("提示收票银行返回参数:\n" + JSONObject.fromObject(response).toString());
            return parse(request, response);
        } catch (Exception e) {
            // Any exception from building rows, sending, logging or parsing is rethrown as a
            // service exception, leaving the records without a state from this call.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Applies the bank response to every record of the request. A failed call marks all records
     * FAIL with the bank's return message and returns before any serial or circulation status is
     * touched.
     */
    public EBBankNotePayableResponse parse(BankNotePayableRequest rqst, MybankEnterpriseBillColbiapplyResponseV1 response) {
        List<NotePayableInfo> infos=rqst.getNotePayableInfoList();
        if(!response.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                    ResManager.loadKDString("出票申请失败","ReceiveNotePayableImpl_1","ebg-note-banks-icbc-opa",new Object[0]),
                    response.getReturnMsg());
            return new EBBankNotePayableResponse(infos);
        }
        String innerCode=response.getResult();
        // The batch serial replaces each record's serial before the result is checked, so rejected
        // and unknown outcomes carry it as well.
        String batSerialNo=response.getBatSerialNo();
        for(NotePayableInfo info:infos) {
            info.setObssid(batSerialNo);
        }
        // Switching on a null result throws NullPointerException, which doBiz wraps. Codes 6, 7
        // and 9 are handled; any other value gives UNKNOWN.
        switch (innerCode){
            case "6":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("被银行拒绝","ReceiveNotePayableImpl_2","ebg-note-banks-icbc-opa",new Object[0]),
                        response.getReturnMsg());
                break;

            // Codes 7 and 9 both give SUBMITED and differ only in the reason text. Both also set
            // the same circulation status on every record.
            case "7":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("指令提交成功","ReceiveNotePayableImpl_3","ebg-note-banks-icbc-opa",new Object[0]),
                        response.getReturnMsg());
                for (NotePayableInfo info : infos) {
                    info.setCirStatus("TF0302");
                }
                break;

            case "9":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中","ReceiveNotePayableImpl_4","ebg-note-banks-icbc-opa",new Object[0]),
                        response.getReturnMsg());
                for(NotePayableInfo info:infos) {
                    info.setCirStatus("TF0302");
                }
                break;
            default:
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知","ReceiveNotePayableImpl_5","ebg-note-banks-icbc-opa",new Object[0]),
                        response.getReturnMsg());
                break;
        }
        return new EBBankNotePayableResponse(infos);
    }


}
