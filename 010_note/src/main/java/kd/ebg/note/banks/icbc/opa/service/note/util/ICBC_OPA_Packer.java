/*
 * Sends the gateway's general bill instruction query for a receivable or payable request and hands
 * the response to ICBC_OPA_Parser, which writes results back into that request's info objects.
 * Both methods get the client and base URL from GetStore. They fill the business content with the
 * current date and time, a fresh serial from Sequence.gen18Sequence and the serial of the
 * instruction being queried, then execute, log and parse. Only the first info's serial is sent, so
 * one call queries one original instruction.
 */
package kd.ebg.note.banks.icbc.opa.service.note.util;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillQbillinsRequestV1;
import com.icbc.api.response.MybankEnterpriseBillQbillinsResponseV1;

import java.util.Date;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;

import net.sf.json.JSONObject;

public class ICBC_OPA_Packer {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_OPA_Packer.class);

    /**
     * 电子票据通用查询
     *
     * @param rqst
     */
    public static void doQueryReceive(BankNoteReceivableRequest rqst, String type) {
        String URI = "mybank/enterprise/bill/qbillins/V1";
        String BASE_URL = GetStore.getBaseUrl();
        // Built outside the try, so key or certificate errors from GetStore reach the caller
        // unwrapped. Failures while building, sending or parsing are wrapped by the catch below.
        DefaultIcbcClient client = GetStore.getClient();
        try {
            Date date = new Date();
            MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1 bizContent = new MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1();
            MybankEnterpriseBillQbillinsRequestV1 bankRequest = new MybankEnterpriseBillQbillinsRequestV1();

            bizContent.setTransCode("QBILLINS");//交易码
            // Date and time both come from the same Date object so they agree; HHmmssSSS gives
            // nine digits, e.g. 140509123 for 14:05:09.123.
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));//交易日期
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));//交易时间
            bizContent.setLanguage("zh_CN");//语言类别
            bizContent.setfSeqNo(Sequence.gen18Sequence());//交易流水号
            // The first receivable info's bank reference key names the instruction to query; an
            // empty info list throws here and the catch wraps it.
            bizContent.setQryfSeqno(rqst.getNoteReceivableInfos().get(0).getBankRefKey());//原交易流水号
            // type is the query transaction code chosen by the caller and is sent without any
            // check.
            bizContent.setQryTransCode(type);//交易代码

            // BASE_URL is the "ip" bank parameter used as it is; like every other call of this
            // module it ends with a slash, so the path is joined to it directly.
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            logger.info("通用同步申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillQbillinsResponseV1 response = client.execute(bankRequest);
            logger.info("通用同步申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
            // The parser changes rqst in place, and nothing is returned to the caller.
            ICBC_OPA_Parser.parseReceiveInfo(rqst, response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 电票通用查询 应付
     *
     * @param rqst
     * @param type
     */
    public static void doQueryPayable(BankNotePayableRequest rqst, String type) {
        String URI = "mybank/enterprise/bill/qbillins/V1";
        String BASE_URL = GetStore.getBaseUrl();
        // Same flow as doQueryReceive; only the source of the queried serial and the parser method
        // differ.
        DefaultIcbcClient client = GetStore.getClient();
        try {
            Date date = new Date();
            MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1 bizContent = new MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1();
            MybankEnterpriseBillQbillinsRequestV1 bankRequest = new MybankEnterpriseBillQbillinsRequestV1();

            bizContent.setTransCode("QBILLINS");//交易码
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));//交易日期
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));//交易时间
            bizContent.setLanguage("zh_CN");//语言类别
            bizContent.setfSeqNo(Sequence.gen18Sequence());//交易流水号
            // For payables the queried serial is the first info's Obssid rather than a bank
            // reference key.
            bizContent.setQryfSeqno(rqst.getNotePayableInfoList().get(0).getObssid());//原交易流水号
            bizContent.setQryTransCode(type);//交易代码

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            logger.info("通用同步申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillQbillinsResponseV1 response = client.execute(bankRequest);
            logger.info("通用同步申请银行响应参数:\n" + JSONObject.fromObject(response).toString());
            ICBC_OPA_Parser.parsePayableInfo(rqst, response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
