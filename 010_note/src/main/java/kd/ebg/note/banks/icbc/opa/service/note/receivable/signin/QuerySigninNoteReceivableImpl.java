/*
 * Looks up the result of a signing instruction and writes the range, amount and payment state back
 * onto the request's notes. doBiz sends a query that targets the first note's bank reference key,
 * which is the batch serial SigninNoteReceivableImpl stores after signing, and names SIGCMTBILL as
 * the transaction being queried. parseInfo then walks the returned records in order, pairing
 * record i with note i. It maps each record's instruction result code to SUCCESS, FAIL, SUBMITED
 * or UNKNOWN.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.signin;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillQbillinsRequestV1;
import com.icbc.api.response.MybankEnterpriseBillQbillinsResponseV1;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 签收操作记录查询
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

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
        return ResManager.loadKDString("签收操作记录查询", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String paymentInfoType) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * Sets a servlet URI and a form-encoded content type on the framework connection factory;
     * doBiz itself sends through the API client with its own service URL, not through this
     * factory.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }


    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {

        String URI = "mybank/enterprise/bill/qbillins/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();

        try {
            Date date = new Date();
            MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1 bizContent = new MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1();
            MybankEnterpriseBillQbillinsRequestV1 bankRequest = new MybankEnterpriseBillQbillinsRequestV1();

            bizContent.setTransCode("QBILLINS");
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            // Only the first note's reference key is queried, so the request should carry notes
            // from a single signing batch. An empty note list throws here, and the exception is
            // wrapped as a service exception.
            bizContent.setQryfSeqno(request.getNoteReceivableInfos().get(0).getBankRefKey());
            // This names the same transaction code that SigninNoteReceivableImpl sends, so the
            // bank returns the records of that signing instruction.
            bizContent.setQryTransCode("SIGCMTBILL");

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            MybankEnterpriseBillQbillinsResponseV1 response = client.execute(bankRequest);
            // parseInfo changes the notes in place, and that same list is then wrapped as the
            // response.
            parseInfo(request, response);
            return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());

        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    /**
     * Returned records are matched to notes by position, using the counter i.
     */
    public void parseInfo(BankNoteReceivableRequest rqst, MybankEnterpriseBillQbillinsResponseV1 response) {
        List<NoteReceivableInfo> res = rqst.getNoteReceivableInfos();
        int i = 0;
        // A failed query marks the notes UNKNOWN rather than FAIL, because only the lookup failed
        // and the signing outcome is still undetermined.
        if (!response.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(res, PaymentState.UNKNOWN,
                    ResManager.loadKDString("同步交易异常", "QuerySigninNoteReceivableImpl_1",
                            "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
        } else {

            List<MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1> rds = response.getRd();
            for (MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1 rd : rds) {
                String code = rd.getInstrResult();
                res.get(i).setStartNo(rd.getRangeBgn());
                res.get(i).setEndNo(rd.getRangeEnd());
                // The bank gives the range amount in cents, as it was sent; 100075 is stored as 1000.75.
                res.get(i).setAmount(ParserUtils.convertCentStr2Yuan(String.valueOf(rd.getRangeAmt())));

                // Result codes 15, 20 and 21 count as success; for example, a record with code 21
                // leads to SUCCESS. Each state call here passes the whole list res.
                if (code.equals("15") || code.equals("20") || code.equals("21")) {
                    EBGNoteReceivableUtils.setPaymentState(res, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "QuerySigninNoteReceivableImpl_2",
                                    "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                } else if (code.equals("6") || code.equals("16") || code.equals("22")) {
                    // Codes 6, 16 and 22 are treated as failures.
                    EBGNoteReceivableUtils.setPaymentState(res, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QuerySigninNoteReceivableImpl_3",
                                    "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                } else if (code.equals("0") || code.equals("1") || code.equals("7") || code.equals("9")) {
                    // Codes 0, 1, 7 and 9 mean the bank is still processing, so the state stays
                    // SUBMITED and a later query can settle it.
                    EBGNoteReceivableUtils.setPaymentState(res, PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "QuerySigninNoteReceivableImpl_4",
                                    "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                } else {
                    // Any other code, for example 3, falls through to UNKNOWN.
                    EBGNoteReceivableUtils.setPaymentState(res, PaymentState.UNKNOWN,
                            ResManager.loadKDString("同步交易未知","QuerySigninNoteReceivableImpl_5",
                                    "ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
                }
                // i advances once per record, so a reply with more records than notes throws from
                // res.get(i).
                i++;
            }
        }
    }
}
