/*
 * Reformats a JSON object string into indented text with fastjson. Keys with null values are kept,
 * and dates are written in fastjson's default date format.
 */
package kd.ebg.note.mservice.facade.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class CommonUtils {

    public static String prettyJson(String reqJson) {
        // The input must be a JSON object; malformed text makes parsing throw.
        JSONObject object = JSONObject.parseObject(reqJson);
        //格式化json字符串
        String prettyJson =
                JSON.toJSONString(
                        object,
                        SerializerFeature.PrettyFormat,
                        SerializerFeature.WriteMapNullValue,
                        SerializerFeature.WriteDateUseDateFormat);

        return prettyJson;
    }
}
