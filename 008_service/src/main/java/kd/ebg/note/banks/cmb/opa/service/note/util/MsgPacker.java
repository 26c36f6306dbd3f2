/*
 * Turns a request object into the form-style string posted to the bank. It serializes the object
 * with sorted keys, signs that text, stamps the signature into the object, encrypts the stamped
 * text, URL-encodes it and joins it with the login and flag fields as sorted key=value pairs. The
 * bank parameter sign_type picks SM signing and encryption or the RSA/AES pair, and the SaaS-cloud
 * setting adds a platform signature and the INSPLAT field.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;

public class MsgPacker {

    public static String getSendMsg(JSONObject object, EBGLogger logger, String bizCode) {
        EBContext.getContext().setType("request");
        // The signature is computed over the object before getFinallyStr or getPlateFromFinallyStr
        // write sigdat into it, so the signed text contains whatever sigdat the object held on
        // entry.
        String orgi = JsonUtil.serialJsonOrdered(object); // 进行排序处理,组装原文的步骤，进行排序的处理
        logger.info("原始数据：" + orgi);// 日志
        boolean isSM = "SM".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("sign_type"));
        String signstr;//对原文进行签名
        if (isSM) {
            signstr = SMUtil.signUser(orgi);// 商密签名
        } else {
            signstr = SignWithRSA.encryptAES256Str(orgi);// RSA签名
        }
        String content = "";
        if (!BankBusinessConfig.isSaasCloud()) {
            content = JsonUtil.getFinallyStr(object, signstr); // 加上签名数据
        } else {
            // The platform signature is taken over the user signature string, not over the
            // original text.
            String plateFormSignStr = SMUtil.signKingdee(signstr);
            content = JsonUtil.getPlateFromFinallyStr(object, signstr, plateFormSignStr);
        }

        String result;//加密数据
        if (isSM) {
            result = SMUtil.encrypt(content);// 商密加密
        } else {
            result = SignWithAES.encryptAES256Str(content);// AES加密
        }

        HashMap<String, String> map = new HashMap<>(16);
        String encoding = RequestContextUtils.getCharset();
        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        map.put("UID", loginName);
        if (BankBusinessConfig.isSaasCloud()) {// saas云用KingDEE
            map.put("INSPLAT", "KINGDEE");
        }
        //商密
        if (isSM) {// ALG字段
            map.put("ALG", "SM");
        }
        if(StringUtils.isNotEmpty(bizCode)){
            map.put("FUNCODE",bizCode);
        }
        // If encoding throws, the exception is dropped and no DATA entry is added, so the returned
        // string carries only the other fields.
        try {// URL编码
            map.put("DATA", URLEncoder.encode(result, encoding));
        } catch (Exception ignored) {
        }
        String param = createLinkString(map); // 拼接出需要的格式
        return param;
    }

    /**
     * 把数组所有元素排序、并按照“参数=参数值”的模式用“&”字符拼接成字符串
     */
    public static String createLinkString(Map<String, String> params) {
        // Keys are sorted ascending and values appended as given, e.g. {UID=u, DATA=d, ALG=SM}
        // gives ALG=SM&DATA=d&UID=u; an empty map gives an empty string.
        ArrayList<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder prestr = new StringBuilder();
        char EQS = '=';
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (i == keys.size() - 1) {// 拼接时，不包括最后一个&字符
                prestr.append(key).append(EQS).append(value);
            } else {
                prestr.append(key).append(EQS).append(value).append('&');
            }
        }
        return prestr.toString(); // 拼接的格式就是 FUNCODE=C02001&DATA=xxxx&UID=N002639002
    }

}
