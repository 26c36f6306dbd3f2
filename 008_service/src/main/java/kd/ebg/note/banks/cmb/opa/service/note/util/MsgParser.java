/*
 * Decrypts bank replies and reads the head result of a decrypted reply. getReceMsg chooses SM or
 * AES decryption from the same sign_type parameter MsgPacker uses, and getResponse copies
 * resultcode and resultmsg from response.head into a BankResponse without judging success.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 解析银行返回的报文
 */

public class MsgParser {

    public static String getReceMsg(String msg, EBGLogger logger) {
        boolean isSM = "SM".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("sign_type"));
        String reult = "";
        if (isSM) {
            reult = SMUtil.deCipher(msg);
        } else {
            reult = SignWithAES.decryptAES256(msg);// aes解密
        }
        logger.info("解密后的数据：" + reult);// 日志
        return reult;

    }

    public static BankResponse getResponse(String msg, EBGLogger logger) {
        // Expects {"response":{"head":{...}}}; a reply lacking response or head throws here
        // instead of returning an empty BankResponse.
        JSONObject request = JSONObject.parseObject(msg);// 解析json字符串
        JSONObject response =request.getJSONObject("response");
        JSONObject head = response.getJSONObject("head");
        String resultcode = (String)head.get("resultcode");//响应代码
        String  resultmsg=  (String)head.get("resultmsg");//响应信息

        // The message is logged whenever it is non-empty, whatever the result code.
        if(StringUtils.isNotEmpty(resultmsg)){
            logger.info("错误信息："+resultmsg);
        }
        BankResponse res = new BankResponse();
        res.setResponseCode(resultcode);
        res.setResponseMessage(resultmsg);
        return res;
    }
}
