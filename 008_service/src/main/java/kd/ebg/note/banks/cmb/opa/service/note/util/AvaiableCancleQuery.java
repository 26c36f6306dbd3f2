/*
 * Builds a cancelable-transaction query (service code cancelabletrsqry), posts it to the bank and
 * returns the first matching apply record. packer reads the enterprise client number from the
 * lgnnam bank parameter and puts it into both the qryHdr entry and the query DTO, then wraps the
 * body with a head carrying a fresh sequence. getmsg calls packer, sends the message through
 * PostUtil.sendMsgForPay and rejects any response code other than SUC0000. It then walks
 * response.body to the first cltTrsApplyInfoDto entry and returns its innNbr, busCod and busSeq,
 * or null when an array on that path is missing or empty.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class AvaiableCancleQuery {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AvaiableCancleQuery.class);

    /**
     * Fails before any network call when lgnnam is blank, so a request without a client number
     * never reaches the bank; start and end are passed unchanged as the bilSbs and bilSbe bounds.
     */
    public String packer(String accno, String busCod, String bilNbr, String start, String end) throws EBServiceException {
        logger.info("可撤销票据查询接口");
        JSONObject body = new JSONObject();

        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        // 交易需要企业客户号
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
        // StringUtils.isEmpty covers both null and an empty value, and either one leads to the
        // exception.
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护", "AvaiableCancleQuery_0",
                            "ebg-note-banks-cmb-opa", new Object[]{}));
        }
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        JSONArray array2 = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        // The same client number already put in qryHdr is repeated in the query DTO.
        cltTrsDetailEdcInpDto.put("cltNbr", cltNbr);
        cltTrsDetailEdcInpDto.put("cltEac", accno);
        cltTrsDetailEdcInpDto.put("busCodList", busCod);
        cltTrsDetailEdcInpDto.put("bilNbr", bilNbr);
        cltTrsDetailEdcInpDto.put("bilSbs", start);
        cltTrsDetailEdcInpDto.put("bilSbe", end);
        // Only the first page of at most 200 records is requested, and getmsg reads only the first
        // record of that page.
        cltTrsDetailEdcInpDto.put("pageSize", 200);
        cltTrsDetailEdcInpDto.put("pageNum", 1);
        array2.add(cltTrsDetailEdcInpDto);
        body.put("cltTrsCnlQueryInpDto", array2);

        // The same service code is given to the head and to MsgPacker.getSendMsg.
        JSONObject head = JsonUtil.getHead("cancelabletrsqry", Sequence.genSequence());

        JSONObject result = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(result, logger, "cancelabletrsqry");
    }

    public Map getmsg(String accno, String busCod, String bilNbr, String start, String end) throws EBServiceException{
        String rqstStr = packer(accno, busCod, bilNbr, start, end);

        String rspStr = PostUtil.sendMsgForPay(rqstStr);

        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // A null response code also fails this check; the bank's message is formatted into the
        // exception text.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%s", "AvaiableCancleQuery_1",
                            "ebg-note-banks-cmb-opa", new Object[]{}), response.getResponseMessage()));
        }
        // The raw response string is parsed again here so the method can reach the body arrays
        // that BankResponse does not expose in this code.
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray BillQueryEdcOutDto = body.getJSONArray("cltBillQueryOutDto");
        if (BillQueryEdcOutDto == null || BillQueryEdcOutDto.size() == 0) {
            return null;
        }
        JSONObject object = BillQueryEdcOutDto.getJSONObject(0);
        JSONArray cltTrsApplyInfoDto = object.getJSONArray("cltTrsApplyInfoDto");
        // Returning null means no record matched, so callers must check for null before reading
        // the map.
        if(cltTrsApplyInfoDto==null || cltTrsApplyInfoDto.size()==0){
            return null;
        }
        // fastjson getString returns null for an absent key, so any of the three map values can be
        // null.
        Map<String, String> map = new HashMap<>();
        JSONObject applyInfo = cltTrsApplyInfoDto.getJSONObject(0);
        String innNbr = applyInfo.getString("innNbr");
        map.put("innNbr", innNbr);
        String busCodrsp = applyInfo.getString("busCod");
        map.put("busCod", busCodrsp);
        String busSeq = applyInfo.getString("busSeq");
        map.put("busSeq", busSeq);
        return map;
    }

}
