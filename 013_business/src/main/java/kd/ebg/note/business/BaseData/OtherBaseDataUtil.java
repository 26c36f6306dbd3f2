/*
 * Builds one fixed table that maps localized labels to identifiers for file upload fields, a file
 * MD5, a paging parameter and several util_-prefixed entries whose labels describe system-time
 * formats and 16-digit random values. The table is filled once in a static initializer, with each
 * label resolved through ResManager at that moment, and returned as is by its single getter.
 */
package kd.ebg.note.business.BaseData;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class OtherBaseDataUtil {
    private static Map<String,String> otherBaseDataRequest = new HashMap<String,String>();
    static {
        otherBaseDataRequest.put(ResManager.loadKDString("文件上传文件名", "OtherBaseDataUtil_0",
                "ebg-note-business", new Object[0]),"fileName");
        otherBaseDataRequest.put(ResManager.loadKDString("文件上传内容", "OtherBaseDataUtil_1",
                "ebg-note-business", new Object[0]),"fileContent");
        otherBaseDataRequest.put(ResManager.loadKDString("文件MD5", "OtherBaseDataUtil_2",
                "ebg-note-business", new Object[0]),"MD5");
        otherBaseDataRequest.put(ResManager.loadKDString("分页参数", "OtherBaseDataUtil_3",
                "ebg-note-business", new Object[0]),"pageTag");


        // For the time entries the text after util_ repeats the pattern named in the label, for
        // example util_yyyyMMdd for the yyyyMMdd label and util_HHmmss for the HHmmss one.
        otherBaseDataRequest.put(ResManager.loadKDString("系统时间yyyyMMdd格式", "OtherBaseDataUtil_4",
                "ebg-note-business", new Object[0]),"util_yyyyMMdd");

        otherBaseDataRequest.put(ResManager.loadKDString("系统时间yyyy-MM-dd HH:mm:ss格式", "OtherBaseDataUtil_7",
                "ebg-note-business", new Object[0]),"util_yyyy-MM-dd HH:mm:ss");

        otherBaseDataRequest.put(ResManager.loadKDString("16位纯数字随机数", "OtherBaseDataUtil_5",
                "ebg-note-business", new Object[0]),"util_16sequence");

        otherBaseDataRequest.put(ResManager.loadKDString("16位混合随机数", "OtherBaseDataUtil_6",
                "ebg-note-business", new Object[0]),"util_16sequencemax");


        otherBaseDataRequest.put(ResManager.loadKDString("系统时间HHmmss格式", "OtherBaseDataUtil_8",
                "ebg-note-business", new Object[0]),"util_HHmmss");
    }
    /**
     * Hands out the live map, so any change a caller makes is visible to every other caller.
     */
    public static Map<String,String> getotherBaseDataRequest(){return otherBaseDataRequest;}
}
