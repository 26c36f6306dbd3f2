// Replacement for the gateway framework (kd.ebg.egf): JSON to and from beans, over fastjson.
package kd.ebg.egf.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

public final class JsonUtil {

    private JsonUtil() {
    }

    public static <T> T json2Obj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> json2Array(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    /** Pretty-printed, null fields included. */
    public static String toJson(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    /** On one line, null fields left out. */
    public static String toJsonLine(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }
}
