/*
 * Declares the note module's general business settings as static PropertyConfigItem definitions,
 * covering payment, status sync, large-payment alerts, today's-detail throttling,
 * certificate-chain lookup and receipt upload. Each item is built once at class load with a key, a
 * localized label and description, an allowed option list, defaults, a value count range, checkers
 * and a group type. Static getters read the current value of one item and turn it into a boolean,
 * int, BigDecimal or list; the two number getters fall back to a value when parsing fails. The
 * Spring-managed instance exposes all eighteen items under the id "common_business" through the
 * PropertyConfig methods.
 */
package kd.ebg.note.common.framework.properties;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.PropertiesOptions;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so the instance methods below (getAllPropertyConfigItems, the id and
 * the names) can be found as a PropertyConfig; the static getters work without the bean.
 */
@Component
public class BusinessPropertyConfig implements PropertyConfig {

    /**
     * Yes/no item that allows exactly one value and defaults to true; its description says a
     * payment that fails to reach the front-end machine over the network is marked failed and not
     * resent. No getter in this class reads it.
     */
    static final PropertyConfigItem PAY_FAIL_ON_NETWORK_ERROR = PropertyConfigItem.builder()
            .key("pay_fail_on_network_error").name(ResManager.loadKDString("付款不重发", "BusinessPropertyConfig_0",
                    "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("网络原因(银企与前置机通讯异常)导致数据提交失败时，该笔付款不再提交，会被置为交易失败",
                    "BusinessPropertyConfig_1", "ebg-note-common", new Object[0]))
            .sourceNames(trueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue)
            .checkers(Lists.newArrayList(trueFalseChecker)).minValueNum(1).maxValueNum(1).type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true).build();
    /**
     * On/off switch, default off, read by isPayPriorityOpen; it is public while most items here
     * are package-private.
     */
    public static final PropertyConfigItem PAY_PRIORITY = PropertyConfigItem.builder().key("pay_priority")
            .name(ResManager.loadKDString("付款优先开关", "BusinessPropertyConfig_2", "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("配置为'开'时,付款请求优先级高.配置为'关'时,则优先级为默认的",
                    "BusinessPropertyConfig_3", "ebg-note-common", new Object[0]))
            .sourceNames(onOffCN)
            .sourceValues(onOffEN).defaultValues(defaultOff).minValueNum(1).maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker)).type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true).build();
    /**
     * On/off switch, default off, read by isOpenUseTransFer; when on, the payment purpose is
     * derived from the ERP summary rather than taken as uploaded.
     */
    static final PropertyConfigItem USECN_TRANSFER = PropertyConfigItem.builder().key("usecn_transfer").
            name(ResManager.loadKDString("用途转化开关", "BusinessPropertyConfig_4", "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("用途转化即从ERP上传的摘要中获取用途，进而转化为银行用途，如果开启则按此规则转化，关闭的话取ERP上传的默认用途", "BusinessPropertyConfig_5", "ebg-note-common", new Object[0]))
            .sourceNames(onOffCN)
            .sourceValues(onOffEN).defaultValues(defaultOff)
            .minValueNum(1).maxValueNum(1).checkers(Lists.newArrayList(onOffChecker))
            .type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true).build();

    /**
     * On/off switch that defaults to on, unlike the other on/off items, so suspected
     * duplicate-payment alerts are active unless turned off.
     */
    static final PropertyConfigItem PAYMENT_EXCEPTION_NOTICE_ENABLE = PropertyConfigItem.builder()
            .key("payment_exception_notice_enable").name(ResManager.loadKDString("异常支付提醒开关", "BusinessPropertyConfig_6",
                    "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("配置为'开'时,当存在疑似重复付款操作时，将短信提醒付款异常信息到用户管理员",
                    "BusinessPropertyConfig_7", "ebg-note-common", new Object[0])).sourceNames(onOffCN)
            .sourceValues(onOffEN).defaultValues(defaultOn).minValueNum(1).maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker)).type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true).build();

    /**
     * Whitelist of receiving account numbers, from 0 to 200 entries, with no option list, default,
     * checker or mustInput flag, so leaving it empty is valid; read by getAllowedIncomeAccnos.
     */
    static final PropertyConfigItem PAYMENT_INCOME_ACCNOS = PropertyConfigItem.builder()
            .key("payment_income_accnos").name(ResManager.loadKDString("收款账号白名单", "BusinessPropertyConfig_8",
                    "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("如果有填收款账号白名单，那么本客户的付款业务，只能对配置的收款账号发起付款",
                    "BusinessPropertyConfig_9", "ebg-note-common", new Object[0]))
            .minValueNum(0).maxValueNum(200)
            .type(BusinessPropertyConfigType.PAY_PARAM.getName()).build();
    /**
     * Number of days after insertion past which an undetermined payment is no longer synced;
     * default "30", one value, checked by positiveIntegerChecker. No getter in this class reads
     * it.
     */
    static final PropertyConfigItem NO_LONGER_QUERY_PAY_INTERVAL = PropertyConfigItem.builder()
            .key("no_longer_query_pay_interval").name(ResManager.loadKDString("付款单不再同步状态的时间"
                    , "BusinessPropertyConfig_10", "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("状态同步时，'交易未确定'的付款单在一定时间(以插入时间为基准,默认30天)后不再向银行发出同步请求。"
                    , "BusinessPropertyConfig_11", "ebg-note-common", new Object[0]))
            .defaultValues(Lists.<String>newArrayList("30")).minValueNum(1).maxValueNum(1)
            .checkers(Lists.<PropertyChecker<String>>newArrayList(positiveIntegerChecker))
            .type(BusinessPropertyConfigType.SYNC_PAY_PARAM.getName()).build();
    /**
     * Alert threshold amount with no default, option list or checker, so its value can be empty or
     * non-numeric; getBigMoneyPaymentNoticeAmount turns such values into 0, which the description
     * treats as disabled.
     */
    static final PropertyConfigItem BIGMONEY_PAYMENT_NOTICE_AMOUNT = PropertyConfigItem.builder()
            .key("bigmoney_payment_notice_amount").name(ResManager.loadKDString("单笔大额支付提醒额度", "BusinessPropertyConfig_12",
                    "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("设置为0将无效,当单笔大额支付金额超过该额度时，将短信提醒至用户管理员", "BusinessPropertyConfig_13",
                    "ebg-note-common", new Object[0])).type(BusinessPropertyConfigType.BIG_PAY_PARAM.getName()).build();
    /**
     * On/off switch, default off, read by isBigPaymentNoticeEnable; it pairs with the threshold
     * above, and both use the BIG_PAY_PARAM group.
     */
    static final PropertyConfigItem BIGMONEY_PAYMENT_NOTICE_ENABLE = PropertyConfigItem.builder()
            .key("bigmoney_payment_notice_enable").name(ResManager.loadKDString("单笔大额支付提醒开关", "BusinessPropertyConfig_14",
                    "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("配置为'开'时,当触发大额支付时，将短信提醒付款信息至用户管理员",
                    "BusinessPropertyConfig_15", "ebg-note-common", new Object[0])).sourceNames(onOffCN)
            .sourceValues(onOffEN).defaultValues(defaultOff).minValueNum(1).maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker)).type(BusinessPropertyConfigType.BIG_PAY_PARAM.getName())
            .mustInput(true).build();


    /**
     * Throttle interval for today's detail queries, with stored values in minutes ("0" labelled as
     * off, up to "30") and default "30", read as an int by getTodayDetailLimitTime. It is the only
     * item here with an option list but no type call.
     */
    static final PropertyConfigItem TODAY_DETAIL_LIMITTIME = PropertyConfigItem.builder()
            .key("today_detail_limitTime").name(ResManager.loadKDString("当日明细限制查询时间间隔", "BusinessPropertyConfig_16",
                    "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("查询当日明细，通过限制时间间隔控制请求发生频率，减少对前置机资源的占用",
                    "BusinessPropertyConfig_17", "ebg-note-common", new Object[0]))
            .defaultValues(Lists.<String>newArrayList("30"))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("关闭", "BusinessPropertyConfig_18", "ebg-note-common", new Object[0])
                    , ResManager.loadKDString("1分钟", "BusinessPropertyConfig_19", "ebg-note-common", new Object[0])
                    , ResManager.loadKDString("5分钟", "BusinessPropertyConfig_20", "ebg-note-common", new Object[0])
                    , ResManager.loadKDString("10分钟", "BusinessPropertyConfig_21", "ebg-note-common", new Object[0])
                    , ResManager.loadKDString("20分钟", "BusinessPropertyConfig_22", "ebg-note-common", new Object[0])
                    , ResManager.loadKDString("30分钟", "BusinessPropertyConfig_23", "ebg-note-common", new Object[0])))
            .sourceValues(Lists.newArrayList("0", "1", "5", "10", "20", "30")).minValueNum(1).maxValueNum(1).mustInput(true).build();

    /**
     * Maximum number of status syncs per payment, default "200", with no checker;
     * getQueryPayLimitNum therefore guards the parse itself.
     */
    public static final PropertyConfigItem QUERY_PAY_COUNT_LIMIT = PropertyConfigItem.builder()
            .key("QUERY_PAY_COUNT_LIMIT").name(ResManager.loadKDString("付款同步次数最大值", "BusinessPropertyConfig_24",
                    "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("同步次数最大值，当同步次数达到配置的最大值时不再同步该笔付款状态。",
                    "BusinessPropertyConfig_25", "ebg-note-common", new Object[0]))
            .defaultValues(Lists.<String>newArrayList("200"))
            .type(BusinessPropertyConfigType.SYNC_PAY_PARAM.getName()).build();

    /**
     * Yes/no item, default false, read by isPaymentIsSameInTimeLimited; it sets no value count,
     * checker or type.
     */
    public static final PropertyConfigItem PAYMENT_IS_SAME_IN_TIME_LIMITED = PropertyConfigItem.builder()
            .key("PAYMENT_IS_SAME_IN_TIME_LIMITED")
            .name(ResManager.loadKDString("提交银行付款是否进行重复记录校验",
                    "BusinessPropertyConfig_26", "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString(
                    "配置为'是'时，银企云平台会强制校验摘要即提交银企平台的付款摘要不能为空，银企平台会检查是否有重复的付款记录。",
                    "BusinessPropertyConfig_27", "ebg-note-common", new Object[0])).sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN).defaultValues(defaultFalse).mustInput(true).build();

    /**
     * Yes/no item, default false, read by isCertChain; per its description, false means the first
     * certificate in the chain is used to verify signatures.
     */
    public static final PropertyConfigItem PROXY_CERT_CHAIN_SWITCH = PropertyConfigItem.builder()
            .key("PROXY_CERT_CHAIN_SWITCH").name(ResManager.loadKDString("安全代理自动查找证书链开关", "BusinessPropertyConfig_28",
                    "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString(
                    "配置为'是'，银企云平台会根据证书链自动寻找验签证书。配置为'否'，银企云平台会默认证书链的第一个证书用作验签",
                    "BusinessPropertyConfig_29", "ebg-note-common", new Object[0])).sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN).defaultValues(defaultFalse).mustInput(true)
            .build();

    /**
     * Returns the proxy certificate-chain switch as a boolean.
     */
    public static boolean isCertChain() {
        return PROXY_CERT_CHAIN_SWITCH.getCurrentValueAsBoolean();
    }


    /**
     * Returns the chosen minute interval; with the default "30" this yields 30, and choosing the
     * "0" option yields 0.
     */
    public static int getTodayDetailLimitTime() {
        return TODAY_DETAIL_LIMITTIME.getCurrentValueAsInt();
    }

    /**
     * Returns a fixed 0; no configuration item is read.
     */
    public static int getBalanceLimitTime() {
        return 0;
    }

    public static boolean isOpenUseTransFer() {
        return USECN_TRANSFER.getCurrentValueAsBoolean();
    }

    public static boolean isBigPaymentNoticeEnable() {
        return BIGMONEY_PAYMENT_NOTICE_ENABLE.getCurrentValueAsBoolean();
    }

    public static boolean isPaymentExceptionNoticeEnable() {
        return PAYMENT_EXCEPTION_NOTICE_ENABLE.getCurrentValueAsBoolean();
    }



    /**
     * Parses the threshold as a BigDecimal. A null value (NullPointerException) or text such as
     * "abc" (NumberFormatException) is caught and gives 0, while "50000.00" gives 50000.00.
     * Callers always get a non-null result.
     */
    public static BigDecimal getBigMoneyPaymentNoticeAmount() {
        String amount = BIGMONEY_PAYMENT_NOTICE_AMOUNT.getCurrentValue();
        BigDecimal decimal;
        try {
            decimal = new BigDecimal(amount);
        } catch (Exception e) {
            decimal = new BigDecimal(0);
        }

        return decimal;
    }

    /**
     * Returns the whitelist entries as the item reports them; it can be empty since the item
     * allows zero values.
     */
    public static List<String> getAllowedIncomeAccnos() {
        return PAYMENT_INCOME_ACCNOS.getCurrentValues();
    }

    /**
     * Parses the configured sync limit. Integer.parseInt does not trim, so " 300" or a null value
     * throws and yields 200, matching the item's default; "500" yields 500.
     */
    public static int getQueryPayLimitNum() {
        try {
            return Integer.parseInt(QUERY_PAY_COUNT_LIMIT.getCurrentValue());
        } catch (Exception e) {
            return 200;
        }
    }

    /**
     * Reads the item's first default rather than its current value, so it gives 200 unless the
     * default list changes. A null or empty list throws, which is caught and also yields 200.
     */
    public static int getQueryPayDefaultNum() {
        try {
            return Integer.parseInt(QUERY_PAY_COUNT_LIMIT.getDefaultValues().get(0));
        } catch (Exception e) {
            return 200;
        }
    }

    /**
     * Returns the fixed string "0"; no configuration item is read.
     */
    public static final String getReceiptProxySftpPort() {
        return
                "0";
    }

    /**
     * Returns a fixed empty string; no configuration item is read.
     */
    public static final String getReceiptProxySftpUser() {
        return
                "";
    }

    /**
     * Returns a fixed empty string; no configuration item is read.
     */
    public static final String getReceiptProxySftpPwd() {
        return
                "";
    }

    /**
     * Returns the duplicate-record check switch as a boolean.
     */
    public static final boolean isPaymentIsSameInTimeLimited() {
        return BusinessPropertyConfig.PAYMENT_IS_SAME_IN_TIME_LIMITED.getCurrentValueAsBoolean();
    }
    
    /**
     * Returns the payment priority switch as a boolean.
     */
    public static boolean isPayPriorityOpen() {
        return BusinessPropertyConfig.PAY_PRIORITY.getCurrentValueAsBoolean();
    }
    


    /**
     * Lists all eighteen items declared in this class, in an order that differs from declaration
     * order. The receipt-upload items are declared further down, but this is an instance method
     * that can only run after class initialization has set every static field, so none of them is
     * null here.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(PAY_FAIL_ON_NETWORK_ERROR, USECN_TRANSFER, NO_LONGER_QUERY_PAY_INTERVAL,
                PAYMENT_INCOME_ACCNOS, BIGMONEY_PAYMENT_NOTICE_ENABLE, BIGMONEY_PAYMENT_NOTICE_AMOUNT,
                PAYMENT_EXCEPTION_NOTICE_ENABLE, TODAY_DETAIL_LIMITTIME, QUERY_PAY_COUNT_LIMIT,
                PAYMENT_IS_SAME_IN_TIME_LIMITED, PROXY_CERT_CHAIN_SWITCH,PAY_PRIORITY,receiptFileUploadWay,cosmicApiUrl, cosmicAppId,
                cosmicAppSecuret, cosmicUserName,uploadPeriod);
    }

    /**
     * Fixed id for this configuration set, paired with PropertyName.COMMON_BUSINESS below.
     */
    @Override
    public String getPropertyConfigID() {
        return "common_business";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.COMMON_BUSINESS;
    }

    /**
     * Localized display name of the whole set, loaded by resource key BusinessPropertyConfig_37.
     */
    @Override
    public String getConfigName() {
        return ResManager.loadKDString("业务配置", "BusinessPropertyConfig_37", "ebg-note-common", new Object[0]);
    }

    /**
     * Localized description of the whole set, loaded by resource key BusinessPropertyConfig_38.
     */
    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("通用业务配置", "BusinessPropertyConfig_38", "ebg-note-common", new Object[0]);
    }


    /**
     * Key strings are public constants so other code can refer to the same key without going
     * through the item objects.
     */
    public static final String cosmicAppIdKey = "cosmic_app_id";

    public static final String cosmicApiUrlKey = "cosmic_api_url";

    public static final String cosmicAppSecuretKey = "cosmic_app_securet";

    public static final String cosmicUserNameKey = "cosmic_user_name";

    //回单文件上传方式字段key
    public static final String receiptFileUploadWayKey = "receipt_file_upload_way";

    /**
     * Receipt upload method. The display names and stored values come from the same
     * PropertiesOptions calls, so the label and the stored string of each option are identical;
     * the default is the first option.
     */
    public static final PropertyConfigItem receiptFileUploadWay = PropertyConfigItem.builder().key(receiptFileUploadWayKey)
            .name(ResManager.loadKDString("回单文件上传方式", "BusinessPropertyConfig_30", "ebg-note-common", new Object[0]))
            .sourceNames(Lists.newArrayList(PropertiesOptions.getUploadWayCangqiong(),
                    PropertiesOptions.getUploadWayKingdeeCloud()))
            .sourceValues(Lists.newArrayList(PropertiesOptions.getUploadWayCangqiong(),
                    PropertiesOptions.getUploadWayKingdeeCloud()))
            .defaultValues(Lists.newArrayList(PropertiesOptions.getUploadWayCangqiong()))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName()).mustInput(true).build();

    /**
     * Receipt upload credential items set only key, name and type: no description, default,
     * checker or mustInput flag, so they may be left empty.
     */
    public static final PropertyConfigItem cosmicAppId = PropertyConfigItem.builder().key(cosmicAppIdKey)
            .name(ResManager.loadKDString("苍穹开放平台appId", "BusinessPropertyConfig_31", "ebg-note-common", new Object[0]))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * Stored as free text with no format checker.
     */
    public static final PropertyConfigItem cosmicApiUrl = PropertyConfigItem.builder().key(cosmicApiUrlKey)
            .name(ResManager.loadKDString("苍穹开放平台api地址", "BusinessPropertyConfig_32", "ebg-note-common", new Object[0]))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    // sonar-disable-next-line:squid:S2068 苍穹开放平台秘钥，非硬编码
    public static final PropertyConfigItem cosmicAppSecuret = PropertyConfigItem.builder().key(cosmicAppSecuretKey)
            .name(ResManager.loadKDString("苍穹开放平台秘钥", "BusinessPropertyConfig_33", "ebg-note-common", new Object[0]))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * Same minimal definition as the other credential items, in the RECEIPT_UPLOAD_PARAM group.
     */
    public static final PropertyConfigItem cosmicUserName = PropertyConfigItem.builder().key(cosmicUserNameKey)
            .name(ResManager.loadKDString("苍穹开放平台登录用户名", "BusinessPropertyConfig_34", "ebg-note-common", new Object[0]))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * Number of days back that each upload run checks for files to upload; default "180" and
     * required, but with no checker, so non-numeric input is not rejected here. No getter in this
     * class reads it.
     */
    public static final PropertyConfigItem uploadPeriod = PropertyConfigItem.builder().key("upload_period")
            .name(ResManager.loadKDString("回单文件上传天数", "BusinessPropertyConfig_35", "ebg-note-common", new Object[0]))
            .desc(ResManager.loadKDString("设置一个天数每次执行时检查这天数内的文件是否要上传到附件服务器，默认为180天。请勿随意修改",
                    "BusinessPropertyConfig_36", "ebg-note-common", new Object[0]))
            .defaultValues(Lists.<String>newArrayList("180"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName()).mustInput(true).build();
}
