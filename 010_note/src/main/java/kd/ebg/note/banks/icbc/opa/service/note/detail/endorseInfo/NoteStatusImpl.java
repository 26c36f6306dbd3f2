/*
 * Asks the same basic-bill service for the status of notes taken from either a payable or a
 * receivable request. getMessage uses the receivable request only when the payable request is
 * null, and builds one record per note. Every record uses the account number of the chosen
 * request. The reply is reduced by parseInfo to a Notestatus per response record, holding the bill
 * status and the range stage.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillQbasicbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillQbasicbillResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;

public class NoteStatusImpl {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(NoteStatusImpl.class);

    /**
     * If both arguments are null, the length lookup throws before the try block, so the error is
     * not wrapped.
     */
    public static List<Notestatus> getMessage(BankNotePayableRequest payableRequest, BankNoteReceivableRequest receiveRequest) {
        String acntNo = "";
        String startNo = "";
        String endNo = "";
        String billNo = "";
        boolean useReceive = payableRequest == null;
        // The count is read through the request's AsArray method, while the loop reads the list;
        // both hold the same number of entries.
        int length = useReceive ? receiveRequest.getNoteReceivableInfosAsArray().length : payableRequest.getNotePayableInfosAsArray().length;

        /*
         * URI
         */
        String URI = "mybank/enterprise/bill/qbasicbill/V1";

        /*
         * 获取基础url
         */
        String BASE_URL = GetStore.getBaseUrl();
        /*
         * 获取client
         */
        DefaultIcbcClient client = GetStore.getClient();

        try {
            Date date = new Date();

            MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestBizV1 bizContent = new MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestBizV1();
            MybankEnterpriseBillQbasicbillRequestV1 bankRequest = new MybankEnterpriseBillQbasicbillRequestV1();

            bizContent.setTransCode("QBASICBILL");
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());

            List<MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1> rds = new ArrayList<MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1>(1);
            for (int i = 0; i < length; i++) {
                // The choice is fixed before the loop, so all records come from the same request;
                // start, end and bill number are read from the note at index i.
                if (useReceive) {
                    acntNo = receiveRequest.getAcnt().getAccNo();
                    startNo = receiveRequest.getNoteReceivableInfos().get(i).getStartNo();
                    endNo = receiveRequest.getNoteReceivableInfos().get(i).getEndNo();
                    billNo = receiveRequest.getNoteReceivableInfos().get(i).getBillNo();
                } else {
                    acntNo = payableRequest.getAcnt().getAccNo();
                    startNo = payableRequest.getNotePayableInfoList().get(i).getStartNo();
                    endNo = payableRequest.getNotePayableInfoList().get(i).getEndNo();
                    billNo = payableRequest.getNotePayableInfoList().get(i).getBillNo();
                }
                MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1 rd = new MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1();
                rd.setAcctNo(acntNo);
                rd.setPackNo(billNo);
                rd.setRangeBgn(startNo);
                rd.setRangeEnd(endNo);
                rds.add(rd);
            }
            bizContent.setRd(rds);

            // The endpoint is the GetStore base URL with the service path appended directly, so
            // the base URL must end with the separator the path expects.
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);

            logger.info("查询票据正背面信息请求参数:\n" + net.sf.json.JSONObject.fromObject(bankRequest).toString());

            MybankEnterpriseBillQbasicbillResponseV1 response = (MybankEnterpriseBillQbasicbillResponseV1) client.execute(bankRequest);

            logger.info("查询票据正背面信息银行响应参数:\n" + net.sf.json.JSONObject.fromObject(response).toString());

            return parseInfo(response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据正背面信息结果未知", "NoteStatusImpl_0", "ebg-note-banks-icbc-opa"));

        }
    }

    /**
     * Produces one status per response record, in response order; the entries within each record
     * are not read here.
     */
    public static List<Notestatus> parseInfo(MybankEnterpriseBillQbasicbillResponseV1 response) {
        List<Notestatus> result = new ArrayList<Notestatus>(16);

        if (!response.isSuccess()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据正面信息银行返回信息错误", "NoteStatusImpl_1", "ebg-note-banks-icbc-opa"));
        }
        List<MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRdV1> rds = response.getRd();

        for (MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRdV1 rd : rds) {

            Notestatus info = new Notestatus();
            info.setNoteStatus(rd.getBillStatus());
            info.setNoteCirStatus(rd.getRangeStage());
            result.add(info);
        }
        return result;
    }
}
