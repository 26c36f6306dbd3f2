/*
 * Sends a signing instruction for one receivable note through the bank's API client and records
 * the bank's immediate answer. doBiz reads only the first note and builds one record with the
 * signing account, package number and sub-range. It picks a business type from the note's
 * operation code and sets a sign result only for the SU01 sign operation. parse stores the
 * returned batch serial as every note's bank reference key, which QuerySigninNoteReceivableImpl
 * later queries, and maps the bank's result code to a payment state.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.signin;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillSigcmtbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillSigcmtbillResponseV1;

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
 * 签收
 */
public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SigninNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per call, which fits doBiz reading only infos.get(0).
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Follow-up lookups go through this class, which queries by the batch serial that parse
        // stores as the bank reference key.
        return QuerySigninNoteReceivableImpl.class;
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
        return ResManager.loadKDString("票据签收", "SigninNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }


    /**
     * doBiz does not call the string-based pack and parse; it builds and reads the typed request
     * and response itself.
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
        String URI = "mybank/enterprise/bill/sigcmtbill/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // Only the first note is sent. With an empty list this throws before the try block, so the
        // exception is not wrapped as a service exception.
        NoteReceivableInfo info = infos.get(0);

        try {
            Date date = new Date();
            MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestBizV1 bizContent = new MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestBizV1();
            MybankEnterpriseBillSigcmtbillRequestV1 bankRequest = new MybankEnterpriseBillSigcmtbillRequestV1();

            bizContent.setTransCode("SIGCMTBILL");
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            // otherInfo is used both as the sign operation and in the SU01 check below; if it is
            // null, that equals call throws, and the exception is wrapped as a service exception.
            bizContent.setSignOper(info.getOtherInfo());
            List<MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestRdV1> rds = new ArrayList<>(1);
            MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestRdV1 rd = new MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestRdV1();
            rd.setSignAcctNo(info.getDrawerAccNo());
            rd.setPackNo(info.getBillNo());
            rd.setRangeBgn(info.getStartNo());
            rd.setRangeEnd(info.getEndNo());

            // The operation code selects the business type; for example, code 18 gives NES_PD_02,
            // while a null or unlisted code keeps the NES_AC_02 default, the same as code 02.
            String code = info.getOperationCode();
            String transCode = "NES_AC_02";

            if ("02".equals(code)) {
                transCode = "NES_AC_02";
            } else if ("03".equals(code)) {
                transCode = "NES_RB_02";
            } else if ("10".equals(code)) {
                transCode = "NES_ED_02";
            } else if ("18".equals(code)) {
                transCode = "NES_PD_02";
            } else if ("20".equals(code)) {
                transCode = "CPR_PS_02";
            }

            rd.setBusiType(transCode);
            // Only the SU01 operation sets a sign result (CP06); for any other operation the
            // record is sent without one.
            if (info.getOtherInfo().equals("SU01")) {
                rd.setSignResult("CP06");
            }

            rds.add(rd);
            bizContent.setRd(rds);
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);

            // Only the request is logged; the response goes straight to parse.
            logger.info("签收银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillSigcmtbillResponseV1 response = client.execute(bankRequest);

            return parse(request, response);

        } catch (Exception e) {
            // Any exception from building, sending or parsing is rethrown as the framework's
            // service exception.
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    /**
     * doBiz calls this typed overload; it updates the request's notes in place and returns them
     * wrapped.
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest rqst, MybankEnterpriseBillSigcmtbillResponseV1 response) {

        List<NoteReceivableInfo> infos = rqst.getNoteReceivableInfos();
        // A refused request marks every note FAIL and returns before the reference key is set, so
        // no batch serial is stored for a later query.
        if (!response.isSuccess()) {

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL,
                    ResManager.loadKDString("签收失败", "SigninNoteReceivableImpl_1",
                            "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
            return new EBBankNoteReceivableResponse(infos);
        }

        // The reference key is set before the switch, so every accepted reply keeps the batch
        // serial even when the result ends up UNKNOWN.
        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo();
        for (NoteReceivableInfo info : infos) {
            info.setBankRefKey(batSerialNo);
        }

        // Result 6 is a bank rejection and gives FAIL. Results 7 and 9 both give SUBMITED, with
        // different messages; for example, 7 gives SUBMITED with the instruction-submitted
        // message. Any other value gives UNKNOWN.
        switch (innerCode) {
            case "6":
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("被银行拒绝", "SigninNoteReceivableImpl_2",
                                "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            case "7":
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("指令提交成功", "SigninNoteReceivableImpl_3",
                                "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            case "9":
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "SigninNoteReceivableImpl_4",
                                "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            default:
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "SigninNoteReceivableImpl_5",
                                "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
        }

        return new EBBankNoteReceivableResponse(infos);

    }
}
