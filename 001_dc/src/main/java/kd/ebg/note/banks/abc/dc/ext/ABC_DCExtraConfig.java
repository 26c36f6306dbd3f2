/*
 * Reads bank parameters for the current request and turns them into numbers. getConfigValue
 * fetches the raw text, rejects an empty value with a service exception naming the key, and trims
 * it. The two public getters differ only in how they treat text that does not parse.
 */
package kd.ebg.note.banks.abc.dc.ext;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.utils.string.StrUtil;

public class ABC_DCExtraConfig {

    /**
     * A missing or empty value still throws from getConfigValue, because that call sits outside
     * the try. Only text that is not a valid long, such as "1.5", falls back to 500.
     */
    public static long getWaiting4DataTime() {
        String value = getConfigValue("waiting4Data");
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 500;
        }
    }

    /**
     * Unlike the wait time, a timeout that does not parse is an error rather than a default.
     */
    public static int getTimeout() {
        return getValueAsInt("timeout");
    }

    private static int getValueAsInt(String key) {
        String value = getConfigValue(key);
        try {
            // Values outside int range, e.g. "3000000000", also raise NumberFormatException and
            // end up in the wrapped exception below.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析异常:%1$s,请检查%2$s的配置", "ABC_DCExtraConfig_4", "ebg-note-banks-abc-dc", new Object[0]), e.getMessage(), key), e);
        }
    }

    private static String getConfigValue(String key) {
        IParameter parameter = RequestContextUtils.getParameter();
        String value = parameter.getBankParameter(key);
        if (StrUtil.isEmpty(value))
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未配置 %s", "ABC_DCExtraConfig_5", "ebg-note-banks-abc-dc", new Object[0]), key));
        // Trimming lets a value such as " 800 " parse.
        return value.trim();
    }


}
