// Stand-in for the host platform (kd.bos): JSON serialisation, handed on to fastjson.
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

    public static String toString(Object obj) throws IOException {
        try {
            return JSON.toJSONString(obj);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
