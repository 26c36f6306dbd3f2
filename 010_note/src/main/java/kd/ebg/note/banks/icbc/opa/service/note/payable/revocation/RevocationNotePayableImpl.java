/*
 * Sends a payable-note revocation to the bank and turns the bank's answer into per-note payment
 * states. doBiz builds one ADSTBILL request holding a record for every note in the batch, sends it
 * through the shared client from GetStore, and passes the typed response to its own parse
 * overload. That overload stamps the bank's batch serial on every note as obssid and maps the
 * result code to FAIL, SUBMITED or UNKNOWN. The outcome is checked afterwards through
 * QueryRevocationNotePayableImpl, which defaultQueryClass names.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.revocation;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillAdstbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillAdstbillResponseV1;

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
import kd.ebg.note.common.model.NotePayableInfo;

import net.sf.json.JSONObject;

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RevocationNotePayableImpl.class);
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "ADSTBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票","RevocationNotePayableImpl_0","ebg-note-banks-icbc-opa",new Object[0] );
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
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
        // No separator is inserted between the base URL and this route, so the base URL from
        // GetStore must end with the slash itself.
        String URI = "mybank/enterprise/bill/adstbill/V1"; //接口路由
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {
            // A single Date supplies both the yyyyMMdd date and the HHmmssSSS time fields, so the
            // two always describe the same instant.
            Date date = new Date();
            MybankEnterpriseBillAdstbillRequestV1.MybankEnterpriseBillAdstbillRequestBizV1 bizContent = new MybankEnterpriseBillAdstbillRequestV1.MybankEnterpriseBillAdstbillRequestBizV1();
            MybankEnterpriseBillAdstbillRequestV1 bankRequest = new MybankEnterpriseBillAdstbillRequestV1();
            bizContent.setTransCode("ADSTBILL"); //交易码
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd")); //交易日期
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS")); //交易时间
            bizContent.setLanguage("zh_CN"); //语言
            // This fresh serial from Sequence.gen18Sequence identifies the submission itself; the
            // notes do not keep it, since parse stores the bank's batch serial on them instead.
            bizContent.setfSeqNo(Sequence.gen18Sequence()); //交易流水号
            bizContent.setRemark("null");
            List<MybankEnterpriseBillAdstbillRequestV1.MybankEnterpriseBillAdstbillRequestRdV1> rds = new ArrayList<>(16);
            // Each note becomes one record carrying its drawer account, the start and end of its
            // sub-range, and its bill number as the package number. All records go into a single
            // request, and parse gives every note the same outcome.
            for (NotePayableInfo info : infos) {
                MybankEnterpriseBillAdstbillRequestV1.MybankEnterpriseBillAdstbillRequestRdV1 rd = new MybankEnterpriseBillAdstbillRequestV1.MybankEnterpriseBillAdstbillRequestRdV1();
                rd.setDrwrAcctId(info.getDrawerAccNo());
                rd.setRangeBgn(info.getStartNo());
                rd.setRangeEnd(info.getEndNo());
                rd.setPackNo(info.getBillNo());
                rds.add(rd);
            }
            bankRequest.setServiceUrl(BASE_URL + URI);
            bizContent.setRd(rds);
            bankRequest.setBizContent(bizContent);
            logger.info("撤票申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // Any exception while building or executing the request is rethrown as a service
            // exception by the catch below. In that case parse is never reached and no payment
            // state is set on the notes.
            MybankEnterpriseBillAdstbillResponseV1 response = client.execute(bankRequest);
            logger.info("撤票申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
            return parse(request, response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Overload that doBiz calls with the SDK response. The bank answers once for the whole batch,
     * so every note in the request receives the same state and message.
     */
    public EBBankNotePayableResponse parse(BankNotePayableRequest request, MybankEnterpriseBillAdstbillResponseV1 response) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        if (response.isSuccess()) {
            String innerCode = response.getResult();
            // The batch serial is written to the notes as obssid only on a successful call; a
            // failed call leaves obssid as it was.
            String batSerialNo = response.getBatSerialNo();
            for(NotePayableInfo info : infos){
                info.setObssid(batSerialNo);
            }
            // Mapping: "6" gives FAIL, "7" and "9" give SUBMITED with different texts, and any
            // other code gives UNKNOWN. For example, result "9" yields SUBMITED with the
            // bank-processing text, and the bank's return message goes along as detail.
            switch (innerCode) {
                case "6":
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("被银行拒绝","RevocationNotePayableImpl_2","ebg-note-banks-icbc-opa",new Object[0] ), response.getReturnMsg());
                    break;
                case "7":
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功","RevocationNotePayableImpl_3","ebg-note-banks-icbc-opa",new Object[0] ), response.getReturnMsg());
                    break;
                case "9":
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","RevocationNotePayableImpl_4","ebg-note-banks-icbc-opa",new Object[0] ), response.getReturnMsg());
                    break;
                default:
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知","RevocationNotePayableImpl_5","ebg-note-banks-icbc-opa",new Object[0] ), response.getReturnMsg());
                    break;
            }
        } else {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("撤票申请失败","RevocationNotePayableImpl_1","ebg-note-banks-icbc-opa",new Object[0] ), response.getReturnMsg());
        }
        return new EBBankNotePayableResponse(infos);
    }
}
