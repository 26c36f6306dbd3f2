/*
 * Declares the system config's items as static constants and exposes their current values through
 * static getters. Each item keeps its own values, so a value stored through the items returned by
 * getAllPropertyConfigItems is what the getters then read. Nothing is read from storage here; an
 * unset item answers with its defaults.
 */
package kd.ebg.note.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;

import org.springframework.stereotype.Component;

/**
 * System-wide switches and lists the request handlers check. By default both channels are open,
 * the datacenter check is off and every list is empty (no restriction).
 */
@Component
public class SystemPropertyConfig implements PropertyConfig {

    /**
     * Exactly one value is required, and it must be "true" or "false" exactly as written in
     * trueFalseEN. Unset, it falls back to defaultTrue.
     */
    public static final PropertyConfigItem PAYMENT_ALLOW = PropertyConfigItem.builder()
            .key("payment_allow")
            .name(ResManager.loadKDString("支付通道开关", "SystemPropertyConfig_0", "ebg-note-common"))
            .sourceNames(trueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue)
            .minValueNum(1).maxValueNum(1).mustInput(true).build();

    public static final PropertyConfigItem NOT_PAYMENT_ALLOW = PropertyConfigItem.builder()
            .key("not_payment_allow")
            .name(ResManager.loadKDString("非支付通道开关", "SystemPropertyConfig_1", "ebg-note-common"))
            .sourceNames(trueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue)
            .minValueNum(1).maxValueNum(1).mustInput(true).build();

    /**
     * Defaults to defaultFalse, so the check stays off until "true" is stored.
     */
    static final PropertyConfigItem DATACENTER_CHECK = PropertyConfigItem.builder()
            .key("datacenter_check")
            .name(ResManager.loadKDString("数据中心校验开关", "SystemPropertyConfig_2", "ebg-note-common"))
            .sourceNames(trueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultFalse)
            .minValueNum(1).maxValueNum(1).mustInput(true).build();

    /**
     * This item has no source values or checkers, so any strings are accepted, from zero up to 200
     * of them. No defaults are set, so while unset it reads as an empty list.
     */
    static final PropertyConfigItem DATACENTER_LIST = PropertyConfigItem.builder()
            .key("datacenter_list")
            .name(ResManager.loadKDString("允许接入的数据中心", "SystemPropertyConfig_3", "ebg-note-common"))
            .minValueNum(0).maxValueNum(200).build();

    /**
     * Allows from 0 to 2000 account numbers, with no format check.
     */
    static final PropertyConfigItem QUERY_DETAIL_LIST = PropertyConfigItem.builder()
            .key("query_detail_acnt_list")
            .name(ResManager.loadKDString("允许查询交易明细的账号", "SystemPropertyConfig_4", "ebg-note-common"))
            .desc(ResManager.loadKDString("为空时所有账号都可查询", "SystemPropertyConfig_5", "ebg-note-common"))
            .minValueNum(0).maxValueNum(2000).build();

    /**
     * true: the IP list is a whitelist; false: a blacklist.
     */
    static final PropertyConfigItem IP_MATCHING_MODE = PropertyConfigItem.builder()
            .key("ip_matching_mode")
            .name(ResManager.loadKDString("IP名单模式", "SystemPropertyConfig_6", "ebg-note-common"))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("白名单", "SystemPropertyConfig_7", "ebg-note-common"),
                    ResManager.loadKDString("黑名单", "SystemPropertyConfig_8", "ebg-note-common")))
            .sourceValues(trueFalseEN).defaultValues(defaultTrue)
            .minValueNum(1).maxValueNum(1).mustInput(true).build();

    /**
     * Allows from 0 to 200 entries, and any text is accepted.
     */
    static final PropertyConfigItem CONFIG_IP_LIST = PropertyConfigItem.builder()
            .key("config_ip_list")
            .name(ResManager.loadKDString("IP名单", "SystemPropertyConfig_9", "ebg-note-common"))
            .desc(ResManager.loadKDString("为空时不校验IP", "SystemPropertyConfig_10", "ebg-note-common"))
            .minValueNum(0).maxValueNum(200).build();

    /**
     * Reads the value as a boolean, where "true" or "on" in any case counts as true. It is true by
     * default.
     */
    public static boolean allowPay() {
        return PAYMENT_ALLOW.getCurrentValueAsBoolean();
    }

    public static boolean allowOtherBiz() {
        return NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
    }

    public static boolean isDatacenterCheckOpen() {
        return DATACENTER_CHECK.getCurrentValueAsBoolean();
    }

    /**
     * Returns the stored list, which cannot be modified, or a new empty list when nothing is
     * stored.
     */
    public static List<String> getDatacenterList() {
        return DATACENTER_LIST.getCurrentValues();
    }

    public static List<String> getQueryDetailList() {
        return QUERY_DETAIL_LIST.getCurrentValues();
    }

    /**
     * Returns true (the default) for the whitelist and false for the blacklist.
     */
    public static boolean isMatchingMode() {
        return IP_MATCHING_MODE.getCurrentValueAsBoolean();
    }

    public static List<String> getConfigIpList() {
        return CONFIG_IP_LIST.getCurrentValues();
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A new list is built on each call, but it holds the same static items, so values set on
        // its elements change what the static getters return.
        return Lists.newArrayList(PAYMENT_ALLOW, NOT_PAYMENT_ALLOW, DATACENTER_CHECK, DATACENTER_LIST,
                QUERY_DETAIL_LIST, IP_MATCHING_MODE, CONFIG_IP_LIST);
    }

    @Override
    public String getPropertyConfigID() {
        // This is the key GlobalPropertyConfig stores this config under. Another config registered
        // with "system" would replace it.
        return "system";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.SYSTEM;
    }

    @Override
    public String getConfigName() {
        return ResManager.loadKDString("系统配置", "SystemPropertyConfig_11", "ebg-note-common");
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("银企全局参数配置", "SystemPropertyConfig_12", "ebg-note-common");
    }
}
