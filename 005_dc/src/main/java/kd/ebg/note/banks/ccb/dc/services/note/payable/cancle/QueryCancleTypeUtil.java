/*
 * Maps seven two-digit type codes to four-digit bank codes through a fixed table exposed by the
 * single INSTANCE.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.cancle;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.note.banks.ccb.dc.services.note.ITypeConvert;

public class QueryCancleTypeUtil implements ITypeConvert{

    private static final Map<String, String> queryCancleTypeMap = new HashMap<>();

    static {
        queryCancleTypeMap.put("02", "0015");
        queryCancleTypeMap.put("03", "0016");
        queryCancleTypeMap.put("10", "0017");
        queryCancleTypeMap.put("11", "0018");
        queryCancleTypeMap.put("18", "0019");
        queryCancleTypeMap.put("19", "0020");
        queryCancleTypeMap.put("20", "0021");
    }

    /**
     * The private constructor keeps INSTANCE the only object.
     */
    private QueryCancleTypeUtil() {
    }

    public static final QueryCancleTypeUtil INSTANCE = new QueryCancleTypeUtil();

    @Override
    public String convert2Bank(String ebgTypeCode) {
        // Unmapped or null codes give null, e.g. 03 gives 0016 but 04 gives null.
        return queryCancleTypeMap.get(ebgTypeCode);
    }

}
