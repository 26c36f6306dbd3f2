/*
 * Looks up a fixed table of seven string codes, filled once in a static block, and returns the
 * mapped code, or null for any key not in the table. One shared instance is used by both detail
 * parsers in this package to set each row's business code.
 */
package kd.ebg.note.banks.ccb.dc.services.note.detail;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.note.banks.ccb.dc.services.note.ITypeConvert;

public class BusCodeUtil implements ITypeConvert {
    private static final Map<String, String> busCodeMap = new HashMap<String, String>();
    public static final BusCodeUtil INSTANCE = new BusCodeUtil();

    private BusCodeUtil() {

    }

    static {
        //银行内部业务编码 - 业务类型
        busCodeMap.put("5", "10");
        busCodeMap.put("6", "20");
        busCodeMap.put("7", "22");
        busCodeMap.put("8", "23");

        busCodeMap.put("9", "18");
        busCodeMap.put("10", "19");
        busCodeMap.put("11", "12");
    }

    @Override
    public String convert2Bank(String ebgTypeCode) {
        return busCodeMap.get(ebgTypeCode);
    }
}
