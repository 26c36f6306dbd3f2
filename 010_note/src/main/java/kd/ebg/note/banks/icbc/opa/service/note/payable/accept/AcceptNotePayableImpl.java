/*
 * Submits a prompt-acceptance request for a batch of payable notes through the ICBC open API SDK
 * and turns the bank's reply into payment states on those same note records. doBiz builds one
 * request row per note from its bill number, range start, range end and drawer account. It stamps
 * the request with the current date and time and a Sequence.gen18Sequence value, and sends it with
 * the client from GetStore. The typed parse overload then writes the bank batch serial number and
 * one payment state onto every note. defaultQueryClass names QueryAcceptNotePayableImpl as the
 * class that later reads the status.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.accept;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillAceptbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillAceptbillResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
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
import kd.ebg.note.common.model.NotePayableInfo;

import net.sf.json.JSONObject;

/**
 * 工行开放api 提示承兑申请
 */

public class AcceptNotePayableImpl extends AbstractNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptNotePayableImpl.class);


    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // The batch size reported to the framework is 10 notes, and every note handed in becomes
        // its own rd row, so one request can carry that many rows.
        return 10;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // The outcome of a submitted acceptance is read later by this query class, which calls a
        // separate bank endpoint.
        return QueryAcceptNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "ACEPTBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑", "AcceptNotePayableImpl_0", "ebg-note-banks-icbc-opa");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every note record is accepted by this implementation, with no filtering.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // The path has no leading slash and is concatenated directly onto the base URL, so it
        // relies on that base ending in a slash.
        String URI = "mybank/enterprise/bill/aceptbill/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {
            // One Date feeds both fields, so the date and time agree; for example, 14:05:09.123
            // gives a tranTime of 140509123.
            Date date = new Date();
            MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestBizV1 bizContent = new MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestBizV1();
            MybankEnterpriseBillAceptbillRequestV1 bankRequest = new MybankEnterpriseBillAceptbillRequestV1();
            bizContent.setTransCode("ACEPTBILL");
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());

            List<MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestRdV1> rds = new ArrayList<>(1);
            MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestRdV1 rd;
            // Each note maps to one row in list order; an empty note list sends a request with an
            // empty rd list.
            for (int i = 0; i < infos.size(); i++) {
                rd = new MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestRdV1();
                rd.setPackNo(infos.get(i).getBillNo());
                rd.setRangeBgn(infos.get(i).getStartNo());
                rd.setRangeEnd(infos.get(i).getEndNo());
                rd.setDrwrAcctNo(infos.get(i).getDrawerAccNo());
                rds.add(rd);
            }
            bizContent.setRd(rds);
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            // Only the request is logged here; the response goes straight to parse.
            logger.info("提示承兑申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillAceptbillResponseV1 response = client.execute(bankRequest);
            // This calls the typed overload below, not the string-based parse that returns null.
            return parse(request, response);
        } catch (Exception e) {
            // Any failure in building, sending or parsing is rethrown wrapped as a service
            // exception, so the caller gets an exception rather than a response.
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    /**
     * A single result code from the reply decides the state of the whole batch, and the same state
     * and messages are written to every note of the request.
     */
    public EBBankNotePayableResponse parse(BankNotePayableRequest rqst, MybankEnterpriseBillAceptbillResponseV1 response) {
        List<NotePayableInfo> infos = rqst.getNotePayableInfoList();
        // An unsuccessful call marks every note FAIL with the bank return message, and no serial
        // number is stored.
        if (!response.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("提示承兑申请失败", "AcceptNotePayableImpl_1", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
            return new EBBankNotePayableResponse(infos);
        }
        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo();
        for (NotePayableInfo info : infos) {
            // The bank batch serial number is stored on each note before the result is examined,
            // so rejected notes carry it too.
            info.setObssid(batSerialNo);
        }
        // Result 7 or 9 sets circulation status TF0302 and SUBMITED, and 6 sets FAIL. Any other
        // value gives UNKNOWN. A null result throws here, which ends in the service exception from
        // doBiz.
        switch (innerCode) {
            case "6":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("被银行拒绝", "AcceptNotePayableImpl_2", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
                break;
            case "7":
                for (NotePayableInfo info : infos) {
                    info.setCirStatus("TF0302");
                }
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功", "AcceptNotePayableImpl_3", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
                break;
            case "9":
                for (NotePayableInfo info : infos) {
                    info.setCirStatus("TF0302");
                }
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "AcceptNotePayableImpl_4", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
                break;
            default:
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "AcceptNotePayableImpl_5", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
                break;
        }
        return new EBBankNotePayableResponse(infos);

    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // After the parent configuration, the servlet path and the form-encoded content type are
        // set on the connection factory.
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}
