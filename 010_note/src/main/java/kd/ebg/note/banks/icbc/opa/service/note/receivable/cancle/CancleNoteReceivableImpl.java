/*
 * Withdraws a previously submitted receivable-note application at the bank and records the outcome
 * on each note. doBiz builds one REVOBILL request that names the earlier batch by the first item's
 * bankRefKey, sends it through the GetStore client, and hands the typed response to its parse
 * overload. parse marks the notes FAIL when the call is unsuccessful. Otherwise it overwrites
 * bankRefKey with the withdrawal's batch serial and maps result codes 6, 7 or 9, and all others to
 * FAIL, SUBMITED and UNKNOWN. QueryCancleNoteReceivableImpl, returned by defaultQueryClass, checks
 * the result afterwards.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillRevobillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillRevobillResponseV1;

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

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // Batch size 1 fits doBiz, which only reads the first item's bankRefKey as the serial to
        // withdraw.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据申请撤回","CancleNoteReceivableImpl_0","ebg-note-banks-icbc-opa",new Object[0] );
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        String URI = "mybank/enterprise/bill/revobill/V1"; //接口路由
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        try {
            // Date and time fields are both taken from this one Date, so they match the same
            // instant.
            Date date = new Date();
            MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestBizV1 bizContent = new MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestBizV1();
            MybankEnterpriseBillRevobillRequestV1 bankRequest = new MybankEnterpriseBillRevobillRequestV1();
            bizContent.setTransCode("REVOBILL"); //交易码
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd")); //交易日期
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS")); //交易时间
            bizContent.setLanguage("zh_CN"); //语言
            // This fresh serial identifies the withdrawal request itself, distinct from
            // applyFSeqno below, which names the batch being withdrawn.
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            // Batch flag "1" together with applyFSeqno names the earlier batch to withdraw; that
            // serial is the bankRefKey the original submission was answered with (receivables
            // carry no obssid). An empty item list throws here.
            bizContent.setBatFlag("1"); // 批次标志 = 1
            bizContent.setApplyFSeqno(infos.get(0).getBankRefKey()); // 交易流水号
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            // Any exception from building or executing the request is rewrapped by the catch as a
            // service exception, and parse is not reached, so the notes keep their states and
            // bankRefKey.
            MybankEnterpriseBillRevobillResponseV1 response = client.execute(bankRequest);
            return parse(request, response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Overload called by doBiz with the SDK response; every note in the request receives the same
     * state and bank message.
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest request, MybankEnterpriseBillRevobillResponseV1 response) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // The early return on an unsuccessful call skips the serial update below, so bankRefKey
        // keeps the original application serial.
        if (!response.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("撤回申请失败","CancleNoteReceivableImpl_1","ebg-note-banks-icbc-opa",new Object[0] ), response.getReturnMsg());
            return new EBBankNoteReceivableResponse(infos);
        }
        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNoOut();
        for (NoteReceivableInfo info : infos) {
            // The outgoing batch serial replaces the original application serial in bankRefKey,
            // so the follow-up query looks up the withdrawal.
            info.setBankRefKey(batSerialNo);
        }

        // Example: result "9" (still processing) is treated like "7", and both report SUBMITED
        // with the same text; "6" means rejection; any other code, say "5", gives UNKNOWN.
        if (innerCode.equals("6")) {// 银行拒绝
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("被银行拒绝","CancleNoteReceivableImpl_2","ebg-note-banks-icbc-opa",new Object[0] ), response.getReturnMsg());
        } else if (innerCode.equals("7") || innerCode.equals("9")) { // 7正常 9处理中
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功","CancleNoteReceivableImpl_3","ebg-note-banks-icbc-opa",new Object[0] ), response.getReturnMsg());
        } else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知","CancleNoteReceivableImpl_4","ebg-note-banks-icbc-opa",new Object[0] ), response.getReturnMsg());
        }
        return new EBBankNoteReceivableResponse(infos);
    }
}
