/*
 * Submits a batch of note-issue applications to the bank through its API client and turns the
 * bank's reply into a payment state on each record. doBiz takes the header fields from the first
 * record and builds one request with one detail row per record. It then logs the request, executes
 * it and hands the reply to parsePayableDeal. The same-bank checks for acceptor and payee are made
 * once, on the first record, and apply to every row. defaultQueryClass names
 * QueryRegisterNotePayableImpl as the follow-up query.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.register;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillBiapplyRequestV1;
import com.icbc.api.response.MybankEnterpriseBillBiapplyResponseV1;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import net.sf.json.JSONObject;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // Ten records per batch; each record in a batch becomes one detail row of a single bank
        // request.
        return 10;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "hhm";
    }

    @Override
    public String getBizCode() {
        return "BIAPPLY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票处理", "RegisterNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest rqst) {
        // SameBankUtil compares bank names against this bank version identifier.
        String bankVersionID = EBContext.getContext().getBankVersionID();
        NotePayableInfo[] infos = rqst.getNotePayableInfosAsArray();


        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();


        String URI = "mybank/enterprise/bill/biapply/V1";
        // Header fields come only from infos[0], so records in a batch are expected to share the
        // drawer account, booking date, acceptor bank and auto flags; an empty batch throws
        // ArrayIndexOutOfBoundsException here.
        String acceptorBankName = infos[0].getAcceptorBankName();
        String acceptIsSame = SameBankUtil.isSameBank(bankVersionID, acceptorBankName);
        // The payee same-bank result comes from the first record and is applied to every row in
        // the loop below.
        String payeeIsSame = SameBankUtil.isSameBank(bankVersionID, infos[0].getPayeeBankName());
        try {
            Date date = new Date();
            MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestBizV1 bizContent = new MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestBizV1();
            MybankEnterpriseBillBiapplyRequestV1 bankRequest = new MybankEnterpriseBillBiapplyRequestV1(); //创建API对应的request
            bizContent.setTransCode("BIAPPLY");
            // Date and time come from one Date instance, so both fields, in yyyyMMdd and HHmmssSSS
            // form, describe the same moment.
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // A fresh serial number is generated on each call, so sending the same batch again
            // produces a distinct request.
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            bizContent.setDrawerAcctNo(infos[0].getDrawerAccNo());
            bizContent.setBookFlag("0");
            bizContent.setDrawDate(infos[0].getBookingDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            bizContent.setDrawType("1");
            // isSameBank returns a string, and "1" means the acceptor is at this bank; only the
            // other-bank case also sends the acceptor name and CNAPS code. A null result would
            // throw NullPointerException.
            if (acceptIsSame.equals("1")) {
                bizContent.setAcceptType("1");
            } else {
                bizContent.setAcceptType("2");
                bizContent.setAcceptName(infos[0].getAcceptorBankName());
                bizContent.setAcceptBankNo(infos[0].getAcceptorBankCnaps());
            }

            // An empty optional flag defaults to "0"; otherwise the record's value is sent
            // unchanged.
            if (!StringUtils.isEmpty(infos[0].getAutoAccept())) {
                bizContent.setAutoAcceptFlag(infos[0].getAutoAccept());
            } else {
                bizContent.setAutoAcceptFlag("0");
            }
            bizContent.setAutoReleaseFlag("0");

            if (!StringUtils.isEmpty(infos[0].getAutoReceive())) {
                bizContent.setAutoFlag(infos[0].getAutoReceive());
            } else {
                bizContent.setAutoFlag("0");
            }

            // All rows share one list. The list, service URL and body are reattached on every
            // pass, so after the loop the request holds every row.
            List<MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestRdV1> rd = new ArrayList<>(1);
            for (int i = 0; i < infos.length; i++) {
                MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestRdV1 content = new MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestRdV1();
                content.setPayeeAcctNo(infos[i].getPayeeAccNo());
                // A same-bank payee is only flagged; an other-bank payee also needs its account
                // name and CNAPS code.
                if (payeeIsSame.equals("1")) {
                    content.setPayeeIcbcFlag("1");
                } else {
                    content.setPayeeIcbcFlag("0");
                    content.setPayeeAcctName(infos[i].getPayeeAccName());
                    content.setPayeeBankCode(infos[i].getPayeeBankCnaps());
                }
                // ParserUtils.convertYuan2CentStr converts the amount to a string, which is parsed
                // as a long; a non-integer string throws NumberFormatException, and the catch
                // below wraps it.
                content.setBillAmount(Long.parseLong(ParserUtils.convertYuan2CentStr(infos[i].getAmount())));
                content.setDueDate(infos[i].getDueDate().format(DateTimeFormatter.BASIC_ISO_DATE));
                // 不可转让标志：0:可转让，1:不可转让
                if (infos[i].getTransferFlag().equals("EM00")) {
                    content.setNotNegotiableFlag("0");
                } else {
                    // Any transfer flag other than EM00 marks the note non-transferable; a null
                    // flag throws NullPointerException at the check above.
                    content.setNotNegotiableFlag("1");
                }
                // An empty split flag defaults to "0"; otherwise the record's value is passed
                // through.
                if (StringUtils.isEmpty(infos[i].getGrdBag())) {
                    content.setBillSplitFlag("0");
                } else {
                    content.setBillSplitFlag(infos[i].getGrdBag());
                }

                rd.add(content);
                bizContent.setRd(rd);

                bankRequest.setServiceUrl(BASE_URL + URI);
                bankRequest.setBizContent(bizContent);
            }


            // The full request and response are logged as JSON.
            logger.info("出票申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillBiapplyResponseV1 responseKHFQ = client.execute(bankRequest);
            logger.info("出票申请银行返回参数:\n" + JSONObject.fromObject(responseKHFQ).toString());
            // The reply is mapped onto the same record objects that rqst holds.
            return parsePayableDeal(rqst, responseKHFQ);
        } catch (Exception e) {
            // Any exception from building the request, the API call or parsing, including
            // unchecked ones, is wrapped as a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Applies one outcome to every record in the batch. An unsuccessful reply marks all records
     * FAIL with the bank's return message. Otherwise each record gets the batch serial number as
     * obssid, and a state is chosen by result code: "6" gives FAIL, "7" and "9" give SUBMITED, and
     * anything else gives UNKNOWN. A null result throws NullPointerException at the switch.
     */
    public EBBankNotePayableResponse parsePayableDeal(BankNotePayableRequest rqst, MybankEnterpriseBillBiapplyResponseV1 res) {
        List<NotePayableInfo> infos = rqst.getNotePayableInfoList();
        if (!res.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("出票申请失败",
                    "RegisterNotePayableImpl_1",
                    "ebg-note-banks-icbc-opa", new Object[0]), res.getReturnMsg());
            return new EBBankNotePayableResponse(infos);
        }
        String result = res.getResult();
        String batSerialNo = res.getBatSerialNo();
        for (NotePayableInfo info : infos) {
            // The serial number is stored before the result is examined, so even rejected records
            // carry it.
            info.setObssid(batSerialNo);
        }
        switch (result) {
            case "6":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("被银行拒绝",
                        "RegisterNotePayableImpl_2",
                        "ebg-note-banks-icbc-opa", new Object[0]), res.getReturnMsg());
                break;
            case "7":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功",
                        "RegisterNotePayableImpl_3",
                        "ebg-note-banks-icbc-opa", new Object[0]), res.getReturnMsg());
                break;
            case "9":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中",
                        "RegisterNotePayableImpl_4",
                        "ebg-note-banks-icbc-opa", new Object[0]), res.getReturnMsg());
                break;
            // An unlisted code gives UNKNOWN rather than FAIL, so it never marks the batch as
            // failed.
            default:
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知",
                        "RegisterNotePayableImpl_5",
                        "ebg-note-banks-icbc-opa", new Object[0]), res.getReturnMsg());
                break;
        }
        return new EBBankNotePayableResponse(infos);
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseStr) {
        return null;
    }
}
