/*
 * Maps an operation code to the bank's cancel-query transaction type through a fixed lookup table
 * held by one shared instance.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.note.banks.ccb.dc.services.note.ITypeConvert;

public class QueryCancleTypeUtil implements ITypeConvert {
    /**
     * Filled once when the class loads and only read after that.
     */
    private static final Map<String,String> queryCancleTypeMap = new HashMap<>();
    static {
        queryCancleTypeMap.put("02","0015");//钞汇转托收
        queryCancleTypeMap.put("03","0016");//议付转托收
        queryCancleTypeMap.put("10","0017");//转质押
        queryCancleTypeMap.put("11","0018");//托收转钞汇
        queryCancleTypeMap.put("18","0019");// 提前入账
        queryCancleTypeMap.put("19","0020");// 解除提前入账
        queryCancleTypeMap.put("20","0021");// 预约提示付款
    }

    private QueryCancleTypeUtil() {

    }

    public static final QueryCancleTypeUtil INSTANCE = new QueryCancleTypeUtil();

    /**
     * 根据银企类型返回交易类型
     */
    @Override
    public String convert2Bank(String ebgTypeCode) {
        // Returns null for any code that is not in the table, for example "01". packNormal rejects
        // that result.
        return  queryCancleTypeMap.get(ebgTypeCode);
    }
}
