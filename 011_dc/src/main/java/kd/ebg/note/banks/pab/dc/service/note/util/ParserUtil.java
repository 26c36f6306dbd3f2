/*
 * Turns a bank response into JSON and applies the result to receivable notes. getJsonRoot has
 * ParserHelper split the response into a code and an XML body, rejects any code other than 000000,
 * and parses the JSON text in the outputRoot element, the counterpart of the inputRoot that
 * PackerUtil writes. parsePay then checks the inner retCode. A failure marks every note failed,
 * while success copies the bank identifiers into the reserved fields and the bank reference key
 * and marks the note submitted.
 */
package kd.ebg.note.banks.pab.dc.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.pab.dc.service.note.ParserHelper;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 解析报文使用
 */
public class ParserUtil {

    /**
     * 获取最内层json报文
     */
    public static JSONObject getJsonRoot(String respStr) {
        BankResponse bankRsp = new BankResponse();
        PageUtil pageUtil = ParserHelper.parseResponse(respStr, bankRsp);
        // The outer response code is checked before the body is read; a mismatch throws a service
        // exception instead of returning.
        if (!"000000".equals(bankRsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应异常", "ParserUtil_0", "ebg-note-banks-pab-dc"));
        }
        Element root = JDomUtils.string2Root(pageUtil.getXmlStr(), RequestContextUtils.getCharset());
        String outputRoot = root.getChildText("outputRoot");
        return JSONObject.parseObject(outputRoot);
    }

    /**
     * 解析付款返回json并更新状态
     */
    public static void parsePay(List<NoteReceivableInfo> infos, String respStr) {
        JSONObject retData = getJsonRoot(respStr);
        String retCode = retData.getString("retCode");
        // An inner retCode other than 000000 fails the whole batch with the bank's code and
        // message.
        if (!"000000".equals(retCode)) {
            String retMsg = retData.getString("retMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, retCode, retMsg);
        } else {
            JSONObject content = retData.getJSONObject("retData");
            JSONArray list = content.getJSONArray("list");
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = (JSONObject) list.get(i);
                NoteReceivableInfo info = infos.get(0);
                if (info != null) {
                    String billId = object.getString("billId");//票据in 唯一
                    String hldrId = object.getString("hldrId");//持票人账号 唯一
                    String transId = object.getString("transId");//平台交易ID 引用号
                    String msgId = object.getString("msgId");//电票回执报文标识号/电票签收回执报文标识号
                    // Without a transId the later status query cannot be built, because the
                    // QueryUtil packers require reserved3, so the note is left unknown for offline
                    // checking; otherwise transId goes into reserved3.
                    if (StringUtils.isEmpty(transId)) {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, retCode, ResManager.loadKDString("银行返回数据不全，无法同步交易结果，请线下确认", "ParserUtil_1", "ebg-note-banks-pab-dc"));
                    } else {
                        info.setReserved3(transId);
                        info.setReserved1(billId);
                        info.setReserved2(hldrId);
                        // The stored key needs at least three underscore-separated parts for
                        // signin and two otherwise. For signin, key A_B_C with transId 9 and msgId
                        // M becomes A_C_9_M; other types keep the first two parts, giving A_B_9_M.
                        if ("note_signin".equals(info.getSubBizType())) {
                            String billId_hldrId = info.getBankRefKey();
                            String[] bankRefKey = billId_hldrId.split("_");
                            info.setBankRefKey(bankRefKey[0] + '_' + bankRefKey[2] + '_' + transId + '_' + msgId);
                        } else {
                            String billId_hldrId = info.getBankRefKey();
                            String[] bankRefKey = billId_hldrId.split("_");
                            info.setBankRefKey(bankRefKey[0] + '_' + bankRefKey[1] + '_' + transId + '_' + msgId);
                        }
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("提交银行成功", "ParserUtil_2", "ebg-note-banks-pab-dc"));
                    }
                }
            }
        }
    }


}
