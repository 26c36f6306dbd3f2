/*
 * Builds the JSON request messages for the bank channel and turns them into the canonical text
 * that is signed and sent. getHead or getUtilHead makes the head, and getrequest wraps head and
 * body under "request" next to a signature block whose sigdat is a placeholder. serialJsonOrdered
 * writes any object with its keys sorted at every level. getOrigStr, getFinallyStr and
 * getPlateFromFinallyStr each rewrite the signature block of the passed object in place before
 * serializing it, so successive calls on one object see each other's changes.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * 请求报文组装与排序工具
 */
public class JsonUtil {

    /**
     * 组装报文头
     */
    public static JSONObject getHead(String code, String seq) {
        // reqid is the current time as 17 digits, from year down to millisecond, followed by seq,
        // so two heads made in the same millisecond differ only if their seq values differ; userid
        // is the bank parameter lgnnam of the current request context.
        JSONObject head = new JSONObject();
        head.put("funcode", code);//交易代码
        // yyyyMMddHHmmssSSS
        String datestr = DateTimeUtils.format(new Date(), "yyyyMMddHHmmssSSS");
        head.put("reqid", datestr + seq);//请求流水号
        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        head.put("userid", loginName);//客户端编号
        return head;
    }

    public static JSONObject getUtilHead(String code) {
        // Same head as getHead but with no reqid entry.
        JSONObject head = new JSONObject();
        head.put("funcode", code);//交易代码
        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        head.put("userid", loginName);//客户端编号
        return head;
    }

    /**
     * 生成存证签名信息
     */
    public static JSONObject getSignature() {
        JSONObject signature = new JSONObject();
        // sigdat starts as a fixed placeholder; getFinallyStr and getPlateFromFinallyStr later
        // overwrite it with the real signature, and getOrigStr writes the placeholder back.
        signature.put("sigdat", "__signature_sigdat__");// 签名数据，占位符
        signature.put("sigtim", DateUtil.formatDateTime(new Date()));// 签名时间
        return signature;
    }

    /**
     * 组装请求报文方法
     */
    public static JSONObject getrequest(JSONObject head, JSONObject body) {
        // Result shape is {"request":{"body":...,"head":...},"signature":{...}}; the order of the
        // put calls does not affect the signed text because serialJsonOrdered sorts keys, and each
        // call takes a fresh signature time.
        JSONObject request = new JSONObject();// request
        JSONObject object = new JSONObject();// requestMessage中的数据
        object.put("body", body);// body
        object.put("head", head);// head
        request.put("request", object);// request
        // 信息数字签名，辅助认证
        request.put("signature", getSignature());// signature
        return request;
    }

    /**
     * 去除空格,换行的报文
     */
    public static String getJsonStr(JSONObject request) {
        // Every whitespace character is removed wherever it appears, inside string values as well
        // as between tokens.
        return request.toJSONString().replaceAll("\\n", "").replaceAll("\\s", "");
    }

    /**
     * 使用真实签名盖戳
     *
     * @param data 签名数据
     */
    public static String getFinallyStr(JSONObject request, String data) {
        // Changes the caller's object: request must hold a "signature" object, as getrequest
        // builds, and after this call its sigdat is the real signature, so serializing the same
        // object again no longer yields the text that was signed.
        JSONObject signature = request.getJSONObject("signature");
        signature.put("sigdat", data);
        return serialJsonOrdered(request);// 进行排序处理
    }

    public static String getPlateFromFinallyStr(JSONObject request, String sigdat, String paltsigdat) {
        JSONObject signature = request.getJSONObject("signature");
        signature.put("sigdat", sigdat);
        // Because the temporary key sorts after "sigdat" and "sigtim" while "paltsigdat" would
        // sort before them, the second signature ends up last in the serialized signature block.
        signature.put("ypaltsigdatabcdefgflag", paltsigdat);
        String str = serialJsonOrdered(request); // 进行排序处理
        // The rename works on the finished text and replaces every occurrence of the temporary key
        // string, including any inside values.
        return str.replace("ypaltsigdatabcdefgflag", "paltsigdat");
    }

    /**
     * 生成原文串，使用占位符 加密前的明文
     */
    public static String getOrigStr(JSONObject request, String data) {
        // Writing the placeholder back makes the output the pre-signature text even when the
        // object was already stamped by getFinallyStr.
        JSONObject req = request.getJSONObject("signature");// 从json中取数据
        req.put("sigdat", "__signature_sigdat__");
        return serialJsonOrdered(request);
    }

    /**
     * 生成json请求示例
     * 
     * @return 返回构建的报文
     */
    private static JSONObject createJSONObject() {
        // ----------------------------head部分--------------------------
        JSONObject head = new JSONObject();
        // Builds a fixed sample with the same request/signature nesting that getrequest gives, but
        // with a fixed sigtim, so nothing in it depends on the context or the clock.
        head.put("funcode", "BB1PAYOP"); // 交易代码
        head.put("reqid", "20210421111620733f3p3d012"); // 请求流水，yyyyMMddHHmmssSSS
        head.put("userid", "N002467637"); // 客户号

        // -------------------------body部分---------------------------------
        JSONObject body = new JSONObject();
        JSONObject bb1paybmx1 = new JSONObject();
        bb1paybmx1.put("busCod", "N02030"); // 业务种类码
        bb1paybmx1.put("busMod", "00001");
        JSONArray array = new JSONArray();
        array.add(bb1paybmx1);
        body.put("bb1paybmx1", array);

        JSONObject bb1payopx1 = new JSONObject();
        bb1payopx1.put("bnkFlg", "Y");
        bb1payopx1.put("ccyNbr", "10");
        bb1payopx1.put("crtAcc", "755915711210412");
        bb1payopx1.put("crtBnk", ResManager.loadKDString("招商银行深圳分行", "JsonUtil_0", "ebg-aqap-banks-cmb-opa",
            new Object[0]));
        bb1payopx1.put("crtNam", ResManager.loadKDString("企业网银新20161391", "JsonUtil_1", "ebg-aqap-banks-cmb-opa",
            new Object[0]));
        bb1payopx1.put("dbtAcc", "755915711210105");
        bb1payopx1.put("nusAge", "df");
        bb1payopx1.put("trsAmt", "1.38");
        bb1payopx1.put("yurRef", "f3p3d00t");
        // body中的JSONArray
        JSONArray array1 = new JSONArray();
        array1.add(bb1payopx1);
        body.put("bb1payopx1", array1);

        // -------------------------request部分---------------------------------
        JSONObject request = new JSONObject();
        request.put("head", head);// head
        request.put("body", body);// body

        // 信息数字签名，辅助认证
        JSONObject signature = new JSONObject();
        signature.put("sigdat", "__signature_sigdat__");// 签名数据
        signature.put("sigtim", "20210421111100");// 签名时间

        // 主体内容 json对象
        JSONObject content = new JSONObject();
        content.put("request", request);
        content.put("signature", signature);

        return content;
    }

    /**
     * 对json中的key进行排序
     */
    public static String serialJsonOrdered(JSONObject json) {
        // Writes JSON by hand with keys in natural String order at every object level, e.g.
        // {"b":1,"a":{"d":"x","c":true}} becomes {"a":{"c":true,"d":"x"},"b":1}; natural order
        // puts uppercase before lowercase, so "Z" precedes "a".
        StringBuilder appender = new StringBuilder();
        appender.append('{');

        // 对json中的key进行排序
        Iterator<String> keys = new TreeSet<>(json.keySet()).iterator();
        boolean isFirstEle = true;
        // isFirstEle puts a comma before every pair except the first, so an empty object is
        // written as {}.
        while (keys.hasNext()) {
            if (!isFirstEle) {
                appender.append(',');// 每组键值对以逗号分割
            }

            String key = keys.next();// key
            Object val = json.get(key);// value
            if (val instanceof JSONObject) {// value是json对象时操作
                appender.append('"').append(key).append("\":");
                appender.append(serialJsonOrdered((JSONObject)val));// 递归遍历
            } else if (val instanceof JSONArray) {// JSONArray处理
                JSONArray jarray = (JSONArray)val;
                appender.append('"').append(key).append("\":[");// 加入数组符号
                boolean isFirstArrEle = true;
                // Array elements keep their original order; only objects inside the array get
                // their keys sorted, through the recursive call.
                for (int i = 0; i < jarray.size(); i++) {
                    if (!isFirstArrEle) {
                        appender.append(',');// 每组键值对以逗号分割
                    }
                    Object obj = jarray.get(i);// 取出JSONArray中的值
                    if (obj instanceof JSONObject) {
                        appender.append(serialJsonOrdered((JSONObject)obj));// 是json对象遍历jsonobject
                    } else {
                        // 非json对象直接转为字符串
                        appender.append(obj.toString().replaceAll("\"", "\\\\\""));
                    }
                    isFirstArrEle = false;
                }
                appender.append(']');
            } else {// 其他值处理
                String value = "";
                // Strings are quoted with inner double quotes written as \", while numbers,
                // booleans and other values use toString without quotes, so the String "10" gives
                // "10" in quotes but the Integer 10 gives 10.
                if (val instanceof java.lang.String) {
                    value = "\"" + val.toString().replaceAll("\"", "\\\\\"") + "\"";
                } else if (null != val) {
                    value = val.toString().replaceAll("\"", "\\\\\"");
                }
                appender.append('"').append(key).append("\":").append(value);
            }
            isFirstEle = false;
        }
        appender.append('}');
        return appender.toString();
    }

}
