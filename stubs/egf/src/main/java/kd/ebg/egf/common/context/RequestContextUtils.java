// Replacement for the gateway framework (kd.ebg.egf): the bank login settings of the current EBContext (custom id + bank login id), read from the store entity "ebg_bank_login_param".
package kd.ebg.egf.common.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.framework.conf.IParameter;

public class RequestContextUtils {

    /** One row per setting: custom_id, bank_login_id, param_key, param_value. */
    public static final String PARAM_ENTITY = "ebg_bank_login_param";
    /** Used when the login stores no "charset" (most bank plug-ins declare GBK). */
    public static final String DEFAULT_CHARSET = "GBK";

    public static EBContext getRequestContext() {
        return EBContext.getContext();
    }

    public static String getCustomId() {
        EBContext context = EBContext.getContext();
        return context == null ? null : context.getCustomID();
    }

    /** The stored value of the current bank login's setting, or null. */
    public static String getBankParameterValue(String key) {
        EBContext context = EBContext.getContext();
        return context == null ? null : getBankParameterValue(context.getCustomID(), context.getBankLoginID(), key);
    }

    public static String getBankParameterValue(String customId, String bankLoginId, String key) {
        if (key == null || bankLoginId == null) {
            return null;
        }
        DynamicObject row = QueryServiceHelper.queryOne(PARAM_ENTITY, "param_value",
                QFilter.of("custom_id = ? and bank_login_id = ? and param_key = ?", customId, bankLoginId, key).toArray());
        return row == null ? null : row.getString("param_value");
    }

    /** The login's "charset" setting, GBK when none is stored. */
    public static String getCharset() {
        String charset = getBankParameterValue("charset");
        return charset == null || charset.trim().isEmpty() ? DEFAULT_CHARSET : charset.trim();
    }

    /** The settings of the bank login current now (later calls still read that login). */
    public static IParameter getParameter() {
        EBContext context = EBContext.getContext();
        String customId = context == null ? null : context.getCustomID();
        String bankLoginId = context == null ? null : context.getBankLoginID();
        return key -> getBankParameterValue(customId, bankLoginId, key);
    }
}
