/*
 * Queries the bank's basic-bill service for one or more note ranges and turns the reply into
 * per-range lists of endorsement entries. getMessage builds a single QBASICBILL request with one
 * record per input, stamped with the current date, time and an 18-digit sequence number. It sends
 * the request through the shared client and base URL from GetStore, and logs both the request and
 * the response as JSON. It then hands the response to parseEndorseInfo, which keeps only entries
 * of type ET05 and maps each one onto a NoteSidesInfo.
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
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseInfoImpl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * A null list fails at size() before the try block, so that error is not wrapped; an empty
     * list still sends a request, with an empty record list.
     */
    public static ArrayList<List<NoteSidesInfo>> getMessage(List<EndorseRequestInfo> requestInfos) {
        String acntNo = "";
        String startNo = "";
        String endNo = "";
        String billNo = "";
        int length = requestInfos.size();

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

            // The capacity of 1 is only a starting size; the list grows to hold one record per
            // input entry.
            List<MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1> rds = new ArrayList<MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1>(1);
            // Each input becomes its own record, in input order, so a call with three entries asks
            // the bank about three ranges in one request.
            for (int i = 0; i < length; i++) {
                acntNo = requestInfos.get(i).getAccNo();
                startNo = requestInfos.get(i).getStartNo();
                endNo = requestInfos.get(i).getEndNo();
                billNo = requestInfos.get(i).getBillNo();
                MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1 rd = new MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1();
                rd.setAcctNo(acntNo);
                rd.setPackNo(billNo);
                rd.setRangeBgn(startNo);
                rd.setRangeEnd(endNo);
                rds.add(rd);
            }
            bizContent.setRd(rds);

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);

            logger.info("查询票据正背面信息请求参数:\n" + net.sf.json.JSONObject.fromObject(bankRequest).toString());

            // The cast relies on the client returning the response type that matches this request
            // class.
            MybankEnterpriseBillQbasicbillResponseV1 response = (MybankEnterpriseBillQbasicbillResponseV1) client.execute(bankRequest);

            logger.info("查询票据正背面信息银行响应参数:\n" + net.sf.json.JSONObject.fromObject(response).toString());

            return parseEndorseInfo(response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据正背面信息结果未知", "EndorseInfoImpl_0", "ebg-note-banks-icbc-opa"));

        }
    }

    /**
     * Returns one inner list per record in the response, in response order; an inner list is empty
     * when that record has no ET05 entries.
     */
    public static ArrayList<List<NoteSidesInfo>> parseEndorseInfo(MybankEnterpriseBillQbasicbillResponseV1 response) {
        ArrayList<List<NoteSidesInfo>> result = new ArrayList<>(16);

        if (!response.isSuccess()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据背面信息银行返回信息错误", "EndorseInfoImpl_1", "ebg-note-banks-icbc-opa"));
        }
        List<MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRdV1> rds = response.getRd();

        for (MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRdV1 rd : rds) {
            List<NoteSidesInfo> list = new ArrayList<NoteSidesInfo>(4);
            // Counts only the kept entries, and restarts at zero for each record.
            int i = 0;
            List<MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRsV1> rs = rd.getRs();
            for (MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRsV1 content : rs) {
                // Entries of any other endorsement type are skipped and do not advance the
                // counter.
                if (!content.getEndorType().equals("ET05")) {
                    continue;
                }
                NoteSidesInfo info = new NoteSidesInfo();
                info.setInitiatorAcNo(content.getApplyAcctNo());
                info.setInitiatorName(content.getApplyName());
                info.setInitiatorBankCnaps(content.getApplySvcr());
                info.setInitiatorORG(content.getApplyCredit());
                info.setOpponentAcNo(content.getReplyAcctNo());
                info.setOpponentName(content.getApplyAcctName());
                info.setSignDate(content.getActDate());
                info.setTransferFlag(content.getNotNegotiablendor());
                info.setBusinessCode("10");
                // Resv1 holds the entry's position among the kept entries: for types ET01, ET05,
                // ET05 the two kept entries get "0" and "1".
                info.setResv1(i+ "");
                i++;
                list.add(info);
            }
            result.add(list);
        }
        return result;
    }

}
