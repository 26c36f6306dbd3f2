/*
 * Gates non-payment queries behind two switches: the global NOT_PAYMENT_ALLOW property and a
 * per-bank-version flag stored in aqap_object_properties. checkQueryAllowed checks the global
 * switch first. Whichever switch is off, it throws a pre-check exception that names that switch.
 */
package kd.ebg.note.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.properties.SystemPropertyConfig;

public class AccessUtils {

    /**
     * 校验是否允许查询 -- 全局非支付通道开关与银行非支付通道开关均需开启
     */
    public static void checkQueryAllowed(EBContext context) {
        String bankVersionID = context.getBankVersionID();
        boolean isQueryAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        if(!isQueryAllowed) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("非支付通道已关闭，请在银企全局参数配置中开启'非支付通道开关'后重新发起请求","AccessUtils_0","ebg-note-business"));
        }

        boolean isQueryAllowedBank = isAllowBankQuery(bankVersionID);

        if(!isQueryAllowedBank) {
            // The first keyword of the bank version serves as the display name. The localized bank
            // suffix is added in front of the message only when the name ends with neither that
            // suffix nor its shorter form.
            String bankName = BankBundleManager.getInstance().getBankKeyWords(bankVersionID).get(0);
            if(!bankName.endsWith(ResManager.loadKDString("银行","AccessUtils_1","ebg-note-business")) && !bankName.endsWith(ResManager.loadKDString("行","AccessUtils_2","ebg-note-business")))
                bankName = String.format(ResManager.loadKDString("%s银行","AccessUtils_4","ebg-note-business"), bankName);
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("%s的非支付通道已关闭，请在银行参数配置中开启'银行非支付通道开关'后重新发起请求","AccessUtils_5","ebg-note-business"),bankName));
        }

    }

    /**
     * Reads attr_value from the row where attr_key is bank_query_allow, object_id is the bank
     * version id and object_name is BANK_BUSINESS. When no row exists, result keeps its initial
     * true, so a bank is blocked only by an explicit false value.
     */
    private static boolean isAllowBankQuery(String bankVersionID) {
        boolean result = true;
        try {
            QFilter filter = QFilter.of("attr_key=? and object_id=? and object_name=?", new Object[]{"bank_query_allow",bankVersionID,"BANK_BUSINESS"});
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_object_properties","attr_value",filter.toArray());
            if(dynamicObject != null) {
                result = dynamicObject.getBoolean("attr_value");
            }
        } catch (Exception e) {
            // 读取失败时默认允许查询
        }
        return result;
    }
}
