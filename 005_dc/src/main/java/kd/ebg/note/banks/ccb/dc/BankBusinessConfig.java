/*
 * Defines the bank's configurable business switches and codes as static PropertyConfigItem fields
 * and exposes them through two paths. Each item is built once, when the class loads, with a
 * localized name and description from ResManager, a key prefixed ccb_dc_, and optional choice
 * names, choice values and defaults. getAllPropertyConfigItems hands the configuration framework
 * the full set, in a fixed order, for display and storage. The static accessors read one item's
 * current value so that payment, salary and detail code can branch on it. Items marked
 * isAccNo(true) are resolved per account number through getCurrentValueWithObjectID; the other
 * items hold a single value.
 */
package kd.ebg.note.banks.ccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * The instance methods serve the configuration framework. The static accessors below serve callers
 * that need no instance, because every item they read is a static final field.
 */
public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * Returns the fixed version identifier that ties this set of properties to the CCB_DC
     * connector. It is a constant and does not depend on any configured value.
     */
    public String getBankVersionID() {
        return "CCB_DC";
    }

    /**
     * Builds a new list on every call, so changing the returned list never changes the static
     * items. The order sets how the items are grouped: shared payment switches first, then the
     * per-account codes and file format, then the template flag, then the detail-display flag. A
     * new item field that is not added here is not returned by this method, even though its static
     * accessor would still work.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Lists.newArrayList copies the varargs into a mutable ArrayList. Each element must
        // already be initialized, which holds because the static fields are set when the class
        // loads, before any instance method can run.
        return Lists.newArrayList(
                //共通参数
                ccb_dc_isIndividualToCompany,
                ccb_dc_isBatchIndividualPay,
                ccb_dc_needPaymentConfirm,
                ccb_dc_needAcntValidate,
                ccb_dc_isAddKDFlagToPay,

                //business config
                ccb_dc_IncomeBillCode,
                ccb_dc_IncomeUseofCode,
                ccb_dc_InnerSalaryBillCode,
                ccb_dc_OutterSalaryBillCode,
                ccb_dc_SalaryUseofCode,
                ccb_dc_BatchPayFileType,

                ccb_dc_TemplateType,

                ccb_dc_isShowLinkDetail
        );
    }

    /**
     * 是否对私转对公接口付款
     */
    private final static PropertyConfigItem ccb_dc_isIndividualToCompany = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5bf9\u79c1\u8f6c\u5bf9\u516c\u63a5\u53e3\u4ed8\u6b3e", "BankBusinessConfig_0", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_isIndividualToCompany")
            .desc(ResManager.loadKDString("\u662f\u5426\u91c7\u7528\u5bf9\u79c1(6W1303)\u8f6c\u5bf9\u516c\u63a5\u53e3(6W8010)\u4ed8\u6b3e\u65b9\u5f0f:\n", "BankBusinessConfig_1", "ebg-note-banks-ccb-dc", new Object[]{})
                    + ResManager.loadKDString("1)\u662f\uff1a\u5bf9\u79c1\u8f6c\u4e3a\u5bf9\u516c\u4ed8\u6b3e(\u5373\u5bf9\u79c1\u4ed8\u6b3e\u5c06\u8d70\u5bf9\u516c\u63a5\u53e3\u8fdb\u884c\u4ed8\u6b3e)\n", "BankBusinessConfig_2", "ebg-note-banks-ccb-dc", new Object[]{})
                    + ResManager.loadKDString("2)\u5426\uff1a\u5bf9\u79c1\u4e0d\u8f6c\u5bf9\u516c\u4ed8\u6b3e\uff0c\u9ed8\u8ba4\u65b9\u5f0f\n", "BankBusinessConfig_3", "ebg-note-banks-ccb-dc", new Object[]{}))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("\u662f", "BankBusinessConfig_4", "ebg-note-banks-ccb-dc", new Object[]{}), ResManager.loadKDString("\u5426", "BankBusinessConfig_5", "ebg-note-banks-ccb-dc", new Object[]{})))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    /**
     * 对私批量代发业务
     */
    private final static PropertyConfigItem ccb_dc_isBatchIndividualPay = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5bf9\u79c1\u6279\u91cf\u4ee3\u53d1", "BankBusinessConfig_6", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_isBatchIndividualPay")
            .desc(ResManager.loadKDString("\u5bf9\u79c1\u4ed8\u6b3e(6W1303)\u662f\u5426\u91c7\u7528\u6279\u91cf\u4ee3\u53d1(6W1301)\u65b9\u5f0f:\n", "BankBusinessConfig_7", "ebg-note-banks-ccb-dc", new Object[]{})
                    + ResManager.loadKDString("1)\u662f\uff1a\u6279\u91cf\u4ee3\u53d1(\u5373\u5bf9\u79c1\u4ed8\u6b3e\u5c06\u8d70\u6279\u91cf\u4ee3\u53d1\u63a5\u53e3)\n", "BankBusinessConfig_8", "ebg-note-banks-ccb-dc", new Object[]{})
                    + ResManager.loadKDString("2)\u5426\uff1a\u4e0d\u6279\u91cf\u4ee3\u53d1\uff0c\u9ed8\u8ba4\u91c7\u7528\n", "BankBusinessConfig_9", "ebg-note-banks-ccb-dc", new Object[]{}))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("\u662f", "BankBusinessConfig_4", "ebg-note-banks-ccb-dc", new Object[]{}), ResManager.loadKDString("\u5426", "BankBusinessConfig_5", "ebg-note-banks-ccb-dc", new Object[]{})))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    /**
     * 付款前需要到网银客户端审批与否
     */
    private final static PropertyConfigItem ccb_dc_needPaymentConfirm = PropertyConfigItem.builder().name(ResManager.loadKDString("\u4ed8\u6b3e\u662f\u5426\u9700\u8981\u7f51\u94f6\u5ba1\u6279", "BankBusinessConfig_10", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_needPaymentConfirm")
            .desc(ResManager.loadKDString("\u4ed8\u6b3e\u662f\u5426\u9700\u8981\u7f51\u94f6\u5ba1\u6279:\n", "BankBusinessConfig_11", "ebg-note-banks-ccb-dc", new Object[]{})
                    + ResManager.loadKDString("1)\u662f\uff1a\u4ed8\u6b3e\u8bf7\u6c42\u63d0\u4ea4\u94f6\u884c\u540e\uff0c\u5982\u679c\u94f6\u884c\u8fd4\u56de\u5904\u7406\u6210\u529f\uff0c\u5219\u8ba4\u4e3a\u63d0\u4ea4\u6210\u529f\uff0c\u4e4b\u540e\u9700\u8981\u8fdb\u884c\u4ed8\u6b3e\u72b6\u6001\u67e5\u8be2.\n", "BankBusinessConfig_12", "ebg-note-banks-ccb-dc", new Object[]{})
                    + ResManager.loadKDString("2)\u5426\uff1a\u4ed8\u6b3e\u8bf7\u6c42\u63d0\u4ea4\u94f6\u884c\u540e\uff0c\u5982\u679c\u94f6\u884c\u8fd4\u56de\u5904\u7406\u6210\u529f\uff0c\u5219\u8ba4\u4e3a\u4ea4\u6613\u6210\u529f\u3002\u9ed8\u8ba4\u65b9\u5f0f\n", "BankBusinessConfig_13", "ebg-note-banks-ccb-dc", new Object[]{}))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("\u662f", "BankBusinessConfig_4", "ebg-note-banks-ccb-dc", new Object[]{}), ResManager.loadKDString("\u5426", "BankBusinessConfig_5", "ebg-note-banks-ccb-dc", new Object[]{})))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    /**
     * 同行付款是否需要账号户名匹配校验
     */
    private final static PropertyConfigItem ccb_dc_needAcntValidate = PropertyConfigItem.builder().name(ResManager.loadKDString("\u540c\u884c\u4ed8\u6b3e\u662f\u5426\u6821\u9a8c\u8d26\u53f7\u6237\u540d", "BankBusinessConfig_14", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_needAcntValidate")
            .desc(ResManager.loadKDString("\u540c\u884c\u4ed8\u6b3e\u662f\u5426\u9700\u8981\u8d26\u53f7\u6237\u540d\u5339\u914d\u6821\u9a8c:\n", "BankBusinessConfig_15", "ebg-note-banks-ccb-dc", new Object[]{}) +
                    ResManager.loadKDString("1)\u662f\uff1a\u63d0\u4ea4\u540c\u884c\u4ed8\u6b3e\u8bf7\u6c42\u524d\uff0c\u8c03\u75286W1101\u63a5\u53e3\u6821\u9a8c\u8d26\u53f7\u3001\u6237\u540d\u662f\u5426\u5339\u914d.\n", "BankBusinessConfig_16", "ebg-note-banks-ccb-dc", new Object[]{}) +
                    ResManager.loadKDString("2)\u5426\uff1a\u4e0d\u6821\u9a8c\u8d26\u53f7\u3001\u6237\u540d\u662f\u5426\u5339\u914d\u3002\u9ed8\u8ba4\u65b9\u5f0f\n", "BankBusinessConfig_17", "ebg-note-banks-ccb-dc", new Object[]{}))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("\u662f", "BankBusinessConfig_4", "ebg-note-banks-ccb-dc", new Object[]{}), ResManager.loadKDString("\u5426", "BankBusinessConfig_5", "ebg-note-banks-ccb-dc", new Object[]{})))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    /**
     * 付款是否需要进行KD标记
     */
    private final static PropertyConfigItem ccb_dc_isAddKDFlagToPay = PropertyConfigItem.builder().name(ResManager.loadKDString("\u652f\u4ed8\u662f\u5426\u9700\u8981\u8fdb\u884cKD\u6807\u8bb0(\u5f71\u54cd:\u7535\u5b50\u56de\u5355\u6458\u8981\u4f1a\u9644\u5e26KD\u6807\u8bb0\uff0c\u4ed8\u6b3e\u6458\u8981\u957f\u5ea6\u589e\u52a0)", "BankBusinessConfig_18", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_isAddKDFlagToPay")
            .desc(ResManager.loadKDString("\u652f\u4ed8\u662f\u5426\u9700\u8981\u8fdb\u884cKD\u6807\u8bb0(\u6458\u8981\u4e2d\u52a0\u5165KD\u6807\u8bb0,\u533a\u5206\u4ed8\u6b3e\u662f\u5426\u7531\u94f6\u4f01\u53d1\u8d77):\n", "BankBusinessConfig_19", "ebg-note-banks-ccb-dc", new Object[]{}) +
                    ResManager.loadKDString("1)\u662f \uff1a\u6458\u8981\u52a0\u5165KD\u6807\u8bb0\n", "BankBusinessConfig_20", "ebg-note-banks-ccb-dc", new Object[]{}) +
                    ResManager.loadKDString("2)\u5426 \uff1a\u6458\u8981\u4e0d\u52a0\u5165KD\u6807\u8bb0\uff0c\u9ed8\u8ba4\u65b9\u5f0f\n", "BankBusinessConfig_21", "ebg-note-banks-ccb-dc", new Object[]{}))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("\u662f", "BankBusinessConfig_4", "ebg-note-banks-ccb-dc", new Object[]{}), ResManager.loadKDString("\u5426", "BankBusinessConfig_5", "ebg-note-banks-ccb-dc", new Object[]{})))
            .sourceValues(Lists.newArrayList("addKDFlag", "normal"))
            .defaultValues(Lists.newArrayList("normal"))
            .build();

    /**
     * 建行代扣BillCode
     */
    private final static PropertyConfigItem ccb_dc_IncomeBillCode = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5efa\u884c'\u4ee3\u6263BillCode'", "BankBusinessConfig_22", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_IncomeBillCode")
            .desc(ResManager.loadKDString("\u5efa\u884c'\u4ee3\u6263\u7f16\u7801'BillCode\u914d\u7f6e", "BankBusinessConfig_23", "ebg-note-banks-ccb-dc", new Object[]{}))
            .isAccNo(true)
            .defaultValues(null)
            .build();

    /**
     * 建行代扣用途编码useofCode
     */
    private final static PropertyConfigItem ccb_dc_IncomeUseofCode = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5efa\u884c'\u4ee3\u6263useof_code'", "BankBusinessConfig_24", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_IncomeUseofCode")
            .desc(ResManager.loadKDString("\u5efa\u884c'\u4ee3\u6263\u7528\u9014\u7f16\u53f7'useof_code\u914d\u7f6e", "BankBusinessConfig_25", "ebg-note-banks-ccb-dc", new Object[]{}))
            .isAccNo(true)
            .defaultValues(Lists.newArrayList("99999999"))
            .build();

    /**
     * 建行全国代发BillCode
     */
    private final static PropertyConfigItem ccb_dc_InnerSalaryBillCode = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5efa\u884c'\u5168\u56fd\u4ee3\u53d1BillCode'", "BankBusinessConfig_26", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_InnerSalaryBillCode")
            .desc(ResManager.loadKDString("\u5efa\u884c'\u5168\u56fd\u4ee3\u53d1\u7f16\u7801'BillCode\u914d\u7f6e", "BankBusinessConfig_27", "ebg-note-banks-ccb-dc", new Object[]{}))
            .isAccNo(true)
            .defaultValues(null)
            .build();

    /**
     * 建行跨行代发BillCode
     */
    private final static PropertyConfigItem ccb_dc_OutterSalaryBillCode = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5efa\u884c'\u8de8\u884c\u4ee3\u53d1BillCode'", "BankBusinessConfig_28", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_OutterSalaryBillCode")
            .desc(ResManager.loadKDString("\u5efa\u884c'\u8de8\u884c\u4ee3\u53d1\u7f16\u7801'BillCode\u914d\u7f6e", "BankBusinessConfig_29", "ebg-note-banks-ccb-dc", new Object[]{}))
            .isAccNo(true)
            .defaultValues(null)
            .build();


    /**
     * 建行代发用途编码useofCode
     */
    private final static PropertyConfigItem ccb_dc_SalaryUseofCode = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5efa\u884c'\u4ee3\u53d1useof_code'", "BankBusinessConfig_30", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_SalaryUseofCode")
            .desc(ResManager.loadKDString("\u5efa\u884c'\u4ee3\u53d1\u7528\u9014\u7f16\u53f7'useof_code\u914d\u7f6e", "BankBusinessConfig_31", "ebg-note-banks-ccb-dc", new Object[]{}))
            .isAccNo(true)
            .defaultValues(Lists.newArrayList("99999998"))
            .build();

    /**
     * 建行批量代发文件格式
     */
    private final static PropertyConfigItem ccb_dc_BatchPayFileType = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5efa\u884c\u6279\u91cf\u4ee3\u53d1\u6587\u4ef6\u683c\u5f0f", "BankBusinessConfig_32", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_BatchPayFileType")
            .desc(ResManager.loadKDString("\u5efa\u884c\u6279\u91cf\u4ee3\u53d1\u6587\u4ef6\u683c\u5f0f)\u6309\u7701\u4efd\u5730\u533a\u5212\u5206", "BankBusinessConfig_33", "ebg-note-banks-ccb-dc", new Object[]{}))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("\u4e0a\u6d77", "BankBusinessConfig_34", "ebg-note-banks-ccb-dc", new Object[]{}), ResManager.loadKDString("\u56db\u5ddd", "BankBusinessConfig_35", "ebg-note-banks-ccb-dc", new Object[]{}), ResManager.loadKDString("\u5e7f\u4e1c", "BankBusinessConfig_36", "ebg-note-banks-ccb-dc", new Object[]{}), ResManager.loadKDString("\u65e7\u7248", "BankBusinessConfig_37", "ebg-note-banks-ccb-dc", new Object[]{})))
            .sourceValues(Lists.newArrayList("shanghai", "sichuan", "guangdong", "old"))
            .defaultValues(Lists.newArrayList("guangdong"))
            .isAccNo(true)
            .build();

    /**
     * 有的建行客户升级不到新模板
     */
    private final static PropertyConfigItem ccb_dc_TemplateType = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5efa\u884c\u6279\u91cf\u4ee3\u53d1\u6587\u4ef6\u6a21\u677f\u662f\u5426\u4f7f\u7528\u65e7\u7248", "BankBusinessConfig_38", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_TemplateType")
            .desc(ResManager.loadKDString("\u5efa\u884c\u6279\u91cf\u4ee3\u53d1\u6587\u4ef6\u6a21\u677f\u662f\u5426\u9700\u8981\u4f7f\u7528\u65e7\u7248\uff0c\u5efa\u884c\u8001\u5ba2\u6237\u65e0\u6cd5\u5347\u7ea7\u5230\u65b0\u6a21\u677f\uff0c\u9700\u8981\u914d\u7f6e\u4e3a\u2018\u662f\u2019", "BankBusinessConfig_39", "ebg-note-banks-ccb-dc", new Object[]{}))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("\u662f", "BankBusinessConfig_4", "ebg-note-banks-ccb-dc", new Object[]{}), ResManager.loadKDString("\u5426", "BankBusinessConfig_5", "ebg-note-banks-ccb-dc", new Object[]{})))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    /**
     * 建行财资类账户明细是否展示集团联动交易
     */
    private final static PropertyConfigItem ccb_dc_isShowLinkDetail = PropertyConfigItem.builder().name(ResManager.loadKDString("\u5efa\u884c\u8d22\u8d44\u7c7b\u8d26\u6237\u660e\u7ec6\u662f\u5426\u5c55\u793a\u96c6\u56e2\u8054\u52a8\u4ea4\u6613", "BankBusinessConfig_40", "ebg-note-banks-ccb-dc", new Object[]{})).key("ccb_dc_isShowLinkDetail")
            .desc(ResManager.loadKDString("\u5efa\u884c\u8d22\u8d44\u7c7b\u8d26\u6237\u660e\u7ec6\u662f\u5426\u5c55\u793a\u96c6\u56e2\u8054\u52a8\u4ea4\u6613:\n", "BankBusinessConfig_41", "ebg-note-banks-ccb-dc", new Object[]{})
                    + ResManager.loadKDString("1)\u662f\uff1a\n", "BankBusinessConfig_42", "ebg-note-banks-ccb-dc", new Object[]{})
                    + ResManager.loadKDString("2)\u5426\uff1a\u9ed8\u8ba4\u91c7\u7528\n", "BankBusinessConfig_43", "ebg-note-banks-ccb-dc", new Object[]{}))
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .build();

    /*------------------建设银行获取的业务配置参数接口方法---------------------*/

    public static boolean isUseOldTemplate() {
        // Unlike most switches here, this one is read with getCurrentValueAsBoolean rather than a
        // string comparison. Its choice values are "true" and "false" and its default is "false".
        // It is not marked isAccNo, so one value applies to all accounts.
        return ccb_dc_TemplateType.getCurrentValueAsBoolean();
    }

    /**
     * The KD-flag item does not store true or false. Its choice values are "addKDFlag" and
     * "normal".
     */
    public static boolean isAddKDFlagToPay() {
        // Returns true only when the current value equals "addKDFlag", ignoring case. With the
        // default "normal", or any other value, it returns false. Putting the literal first means
        // a null current value also gives false instead of throwing.
        return "addKDFlag".equalsIgnoreCase(ccb_dc_isAddKDFlagToPay.getCurrentValue());
    }

    /**
     * Same pattern as the other yes/no switches. The stored choice is "true" or "false", with
     * "false" as the default.
     */
    public static boolean isIndividualToCompany() {
        // Returns true only for a case-insensitive "true". "TRUE" therefore also counts, while
        // "false", an empty value or null give false.
        return "true".equalsIgnoreCase(ccb_dc_isIndividualToCompany.getCurrentValue());
    }

    /**
     * Reads the batch-individual-pay switch the same way. Its default "false" makes the accessor
     * return false until the setting is changed.
     */
    public static boolean isBatchIndividualPay() {
        return "true".equalsIgnoreCase(ccb_dc_isBatchIndividualPay.getCurrentValue());
    }

    /**
     * True only for a case-insensitive "true". The default is "false".
     */
    public static boolean needPaymentConfirm() {
        return "true".equalsIgnoreCase(ccb_dc_needPaymentConfirm.getCurrentValue());
    }

    /**
     * True only for a case-insensitive "true". The default is "false".
     */
    public static boolean needAcntValidate() {
        return "true".equalsIgnoreCase(ccb_dc_needAcntValidate.getCurrentValue());
    }

    /**
     * Looks up the value for the given paying account because the item is marked isAccNo(true).
     * Its defaultValues are set to null, so no fallback code is declared for accounts that have no
     * setting.
     */
    public static String getIncomeBillCode(String payAccNo) {
        return ccb_dc_IncomeBillCode.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Per-account lookup keyed by payAccNo. Like the income BillCode, it declares no default
     * values.
     */
    public static String getInnerSalaryBillCode(String payAccNo) {
        return ccb_dc_InnerSalaryBillCode.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Per-account lookup keyed by payAccNo. It declares no default values.
     */
    public static String getOutterSalaryBillCode(String payAccNo) {
        return ccb_dc_OutterSalaryBillCode.getCurrentValueWithObjectID(payAccNo);
    }


    /**
     * Per-account lookup whose item declares a single default of "99999999", unlike the BillCode
     * items, which declare none.
     */
    public static String getIncomeUseofCode(String payAccNo) {
        return ccb_dc_IncomeUseofCode.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Per-account lookup whose item declares a single default of "99999998". It is a separate item
     * from the income code, so the two can be set independently for the same account.
     */
    public static String getSalaryUseofCode(String payAccNo) {
        return ccb_dc_SalaryUseofCode.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * The stored value is one of the choice values "shanghai", "sichuan", "guangdong" or "old",
     * with "guangdong" as the default. Callers should compare against these strings, not against
     * the localized display names. The lookup is per account because the item is marked
     * isAccNo(true).
     */
    public static String getBatchPayFileType(String payAccNo) {
        return ccb_dc_BatchPayFileType.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Unlike the other accessors, this reads no item of this class. It asks BankAcntPropertyConfig
     * for the account's type and returns true only when that type equals "caizi", ignoring case. A
     * null type gives false because the literal is the receiver.
     */
    public static boolean isCaiZiAcnt(String accNo) {
        return "caizi".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(accNo));
    }

    /**
     * Read with getCurrentValueAsBoolean. Its choice names, choice values and default come from
     * falseTrueCN, falseTrueEN and defaultFalse rather than from lists built inline as in the
     * other yes/no items.
     */
    public static boolean isShowLinkDetail() {
        return ccb_dc_isShowLinkDetail.getCurrentValueAsBoolean();
    }
}
