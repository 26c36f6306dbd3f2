/*
 * Declares the bank-specific property items for this bank version. There are two: a required
 * cloud-mode choice between SAAS and NORMAL, and an item keyed per account number under
 * cmb_opa_S4001_busmod. The cloud-mode default is fixed once at class load from the
 * ebg.server.type system property. Static helpers read the current values, and
 * getAllPropertyConfigItems appends both items to the list the base class supplies.
 */
package kd.ebg.note.banks.cmb.opa.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    public static final String CLOUD_TYPE = "CLOUD_TYPE";
    public static final String CLOUD_TYPE_S = "SAAS";
    public static final String CLOUD_TYPE_N = "NORMAL";

    public static final String cmb_opa_S4001_busmod = "cmb_opa_S4001_busmod";

    /**
     * Set only by the static block below and read when cloud_type builds its default. Static
     * initializers run in textual order, so that block must stay above cloud_type, or the default
     * list would hold null.
     */
    static String cloudType;

    // Private deployments default to NORMAL, everything else to SAAS
    static {
        if ("private".equals(System.getProperty("ebg.server.type"))) {
            cloudType = CLOUD_TYPE_N;
        } else {
            cloudType = CLOUD_TYPE_S;
        }
    }
    private static final PropertyConfigItem cloud_type = PropertyConfigItem.builder()
            .key(CLOUD_TYPE)
            .name(ResManager.loadKDString("招商云直联模式", "BankBusinessConfig_0", "ebg-note-banks-cmb-opa", new Object[0]))
            .desc(ResManager.loadKDString("以客户在银行开通的模式为准，标准模式云直联仅支持无前置机版本", "BankBusinessConfig_1", "ebg-note-banks-cmb-opa", new Object[0]))
            .sourceValues(Lists.newArrayList(CLOUD_TYPE_S, CLOUD_TYPE_N))
            .defaultValues(
                    Lists.newArrayList(cloudType))
            .mustInput(true)
            .build();
    /**
     * With isAccNo set, this item holds a separate value for each account number, and getBusMod
     * reads it.
     */
    private static final PropertyConfigItem BUSMOD = PropertyConfigItem.builder().key(cmb_opa_S4001_busmod).isAccNo(true).build();

    @Override
    public String getBankVersionID() {
        return "CMB_OPA";
    }

    public static String getBusMod(String accNo){
        return BUSMOD.getCurrentValueWithObjectID(accNo);
    }


    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("招行直联版配置类", "BankBusinessConfig_2", "ebg-note-banks-cmb-opa", new Object[0]);
    }

    public static boolean isSaasCloud() {
        // The match ignores case, so a stored "saas" also counts as SAAS mode.
        return CLOUD_TYPE_S.equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    public static boolean isPreCloud(){
        return "PRE".equalsIgnoreCase(cloud_type.getCurrentValue());
    }


    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Base-class items come first, and the cloud-mode and busmod items are appended after
        // them.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        list.addAll(Lists.newArrayList(cloud_type,BUSMOD));
        return list;
    }

}
