/*
 * Declares the one business property of CIB_DC: whether note issue goes through online financing,
 * offered as yes/no with the values true/false and false as the default. It also exposes the
 * property's current value as a boolean through a static accessor.
 */
package kd.ebg.note.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * CIB_DC 银行业务配置：出票是否走在线融资出票（融资申请 → 合同文件 → 确认合同），否则走普通出票登记。
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Source names and values pair by position, so 是 stands for "true" and 否 for "false"; the
     * default "false" selects ordinary issue registration.
     */
    private static final PropertyConfigItem cib_dc_isOnlineRegister = PropertyConfigItem.builder()
            .key("cib_dc_isOnlineRegister")
            .name(ResManager.loadKDString("在线融资出票", "BankBusinessConfig_0", "ebg-note-banks-cib-dc"))
            .desc(ResManager.loadKDString("是：出票提交融资申请，银行生成电子合同后确认合同；否：普通出票登记", "BankBusinessConfig_1", "ebg-note-banks-cib-dc"))
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("是", "BankBusinessConfig_2", "ebg-note-banks-cib-dc"),
                    ResManager.loadKDString("否", "BankBusinessConfig_3", "ebg-note-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    @Override
    public String getBankVersionID() {
        return "CIB_DC";
    }

    /**
     * Static, so callers read the configured value without a config instance.
     */
    public static boolean isOnlineRegister() {
        return cib_dc_isOnlineRegister.getCurrentValueAsBoolean();
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Returns a new list with the only item; an added property must be listed here as well.
        return Lists.newArrayList(cib_dc_isOnlineRegister);
    }
}
