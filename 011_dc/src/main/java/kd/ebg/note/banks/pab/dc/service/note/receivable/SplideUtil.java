/*
 * Builds and reads the P70102 bill-detail lookup that other request builders send before their own
 * message. packNoteDetailRequset turns the first receivable info into a one-bill JSON query and
 * wraps it with PackerUtil under code P70102. The caller sends that string and passes the reply to
 * parseNoteInfoDetail, which checks the return code and takes billId and hldrId from the first
 * entry of the returned list. The two methods share no state, so they can be called as a pair on a
 * fresh instance each time.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class SplideUtil {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(SplideUtil.class);

    /**
     * Only infos[0] is read, so the array must hold at least one entry. pageTap becomes the page
     * number, and the page size is fixed at 100.
     */
    public String packNoteDetailRequset(NoteReceivableInfo[] infos,String pageTap,String transNo) {

        JSONObject root = new JSONObject();


        JSONObject pageInfo = new JSONObject();
        pageInfo.put("pageNo",pageTap);
        pageInfo.put("pageSize","100");
        root.put("pageInfo",pageInfo);

        JSONObject requestDto = new JSONObject();
        requestDto.put("dataSource","1");
        requestDto.put("applAcctNo",infos[0].getDrawerAccNo());
        requestDto.put("applyQueryType","1");
        requestDto.put("transNo",transNo);
        root.put("requestDto",requestDto);

        JSONArray reqBillList = new JSONArray();
        JSONObject query = new JSONObject();
        reqBillList.add(query);
        requestDto.put("reqBillList",reqBillList);
        // The key must be non-empty before it is split.
        String billId_hldrId = infos[0].getBankRefKey();
        if (StringUtils.isEmpty(billId_hldrId)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("bankRefKey不满足条件，无法处理","SplideUtil_0",
                    "ebg-note-banks-pab-dc",new Object[0]));
        }
        // Only the part before the first underscore is sent as billId; for a key a_b_c_d that is
        // a.
        String[] bankRefKey = billId_hldrId.split("_");
        query.put("billId",bankRefKey[0]);
        query.put("billNo",infos[0].getBillNo());
        return PackerUtil.getPackerResult(root.toJSONString(),"P70102");
    }

    /**
     * Any retCode other than 000000 becomes a service exception that carries the bank's retMsg. A
     * missing or empty list also throws, because the bank then reports the bill as not operable.
     */
    public Map<String,String> parseNoteInfoDetail(String respStr) throws EBServiceException {
        Map<String,String> result = new HashMap<>();
        JSONObject retData = ParserUtil.getJsonRoot(respStr);
        String retCode = retData.getString("retCode");
        if (!"000000".equals(retCode)){
            String retMsg = retData.getString("retMsg");
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询可操作票据异常%s","SplideUtil_1",
                    "ebg-note-banks-pab-dc",new Object[0]),retMsg));
        }
        JSONObject content = retData.getJSONObject("retData");
        JSONArray list = content.getJSONArray("list");
        if (list==null || list.size()==0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回不可操作","SplideUtil_2",
                    "ebg-note-banks-pab-dc",new Object[0]));
        }
        // Only the first list element is used; a field missing from it is stored in the map as
        // null.
        JSONObject object = (JSONObject)list.get(0);
        String billId = object.getString("billId");
        String hldrId = object.getString("hldrId");
        result.put("billId",billId);
        result.put("hldrId",hldrId);
        return result;
    }
}
