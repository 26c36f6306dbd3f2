/*
 * Converts the platform's operation codes into the bank's four-digit reply type codes through a
 * fixed lookup table. The table is filled once in a static block and read through the single
 * INSTANCE, which both the sign-in and query packers use.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.signin;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.note.banks.ccb.dc.services.note.ITypeConvert;

/**
 * 操作码转换为银行回复类型
 */
public class SignTypeUtil implements ITypeConvert{
    /**
     * Keys are operation codes and values are bank reply types. The map is written only in the
     * static initializer, so later reads do not change it.
     */
    private static final Map<String, String> replayTypeMap = new HashMap<>();

    static {
        // 远程签收
        replayTypeMap.put("02", "0001");
        // 本地签收
        replayTypeMap.put("03", "0002");
        // 收票侧拒签
        replayTypeMap.put("10", "0003");
        // 出票侧拒签
        replayTypeMap.put("11", "0004");

        // 退票
        replayTypeMap.put("25", "0010");
        // 成功背书
        replayTypeMap.put("17", "0011");
        // 托异成功
        replayTypeMap.put("18", "0012");
        // 提示付款成功
        replayTypeMap.put("19", "0013");
        // 保证成功
        replayTypeMap.put("20", "0014");
        // 冻结成功
        replayTypeMap.put("21", "0015");
        // 查询成功
        replayTypeMap.put("23", "0016");
    }


    public static final ITypeConvert INSTANCE = new SignTypeUtil();

    private SignTypeUtil() {
    }

    @Override
    public String convert2Bank(String replayTypeCode) {
        // An unknown or null code returns null, which the callers then write into the message as
        // is.
        return replayTypeMap.get(replayTypeCode);
    }
}
