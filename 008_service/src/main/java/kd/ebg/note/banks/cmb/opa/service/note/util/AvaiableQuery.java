/*
 * Builds an operable-bill query (service code oprablebilqry), posts it and returns the first bill
 * record found. packer checks that the lgnnam client number is set, then fills qryHdr and a
 * cltBillQueryInpDto entry with the account, busCod, bill number and bill sub-range. getmsg sends
 * the message with PostUtil.sendMsgForPay and treats any code other than SUC0000 as failure. It
 * returns innNbr, busCod and busSeq from the first cltBilInfoDto entry under cltBillQueryOutDto,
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
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class AvaiableQuery {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AvaiableQuery.class);

    /**
     * Throws a service exception, without sending anything, when the lgnnam bank parameter is null
     * or empty.
     */
    public String packer(String accno, String busCod, String bilNbr, String start, String end) {
        logger.info("可操作票据查询接口");
        JSONObject body = new JSONObject();

        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        // 交易需要企业客户号
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护", "AvaiableQuery_0",
                            "ebg-note-banks-cmb-opa", new Object[]{}));
        }
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        JSONArray array2 = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        cltTrsDetailEdcInpDto.put("cltNbr", cltNbr);
        cltTrsDetailEdcInpDto.put("cltEac", accno);
        // Here the business code goes under the busCod key, and the DTO is placed in the body as
        // cltBillQueryInpDto.
        cltTrsDetailEdcInpDto.put("busCod", busCod);
        cltTrsDetailEdcInpDto.put("bilNbr", bilNbr);
        cltTrsDetailEdcInpDto.put("bilSbs", start);
        cltTrsDetailEdcInpDto.put("bilSbe", end);
        // Asks for page 1 with up to 200 rows; getmsg never requests further pages.
        cltTrsDetailEdcInpDto.put("pageSize", 200);
        cltTrsDetailEdcInpDto.put("pageNum", 1);
        array2.add(cltTrsDetailEdcInpDto);
        body.put("cltBillQueryInpDto", array2);

        JSONObject head = JsonUtil.getHead("oprablebilqry", Sequence.genSequence());

        JSONObject result = JsonUtil.getrequest(head, body);

        // The service code passed here matches the one used to build the head above.
        return MsgPacker.getSendMsg(result, logger, "oprablebilqry");
    }

    public Map getmsg(String accno, String busCod, String bilNbr, String start, String end) {
        String rqstStr = packer(accno, busCod, bilNbr, start, end);

        String rspStr = PostUtil.sendMsgForPay(rqstStr);

        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // A null code also fails this test, so an unparsable status leads to an exception instead
        // of an empty result.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%s", "AvaiableQuery_1",
                            "ebg-note-banks-cmb-opa", new Object[]{}), response.getResponseMessage()));
        }
        // The full JSON is parsed a second time because the bill arrays are read straight from
        // response.body.
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray BillQueryEdcOutDto = body.getJSONArray("cltBillQueryOutDto");
        if (BillQueryEdcOutDto == null || BillQueryEdcOutDto.size() == 0) {
            return null;
        }
        JSONObject object = BillQueryEdcOutDto.getJSONObject(0);
        JSONArray cltTrsApplyInfoDto = object.getJSONArray("cltBilInfoDto");
        // Null tells the caller that the bank found no operable bill for these filters.
        if(cltTrsApplyInfoDto==null || cltTrsApplyInfoDto.size()==0){
            return null;
        }
        Map<String, String> map = new HashMap<>();
        // Only the first bill is used; further entries in the array are ignored.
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
