/*
 * Declares one configurable item, the customer number keyed SPDB_DC_TRANSMASTERID, and gives it to
 * the framework through getAllPropertyConfigItems. getPayMasterID reads that item's current value
 * for one account, and getBankVersionID ties this config to the SPDB_DC bank version.
 */
package kd.ebg.note.banks.spdb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    private static final PropertyConfigItem SPDB_DC_TRANSMASTERID = PropertyConfigItem.builder()
            .key("SPDB_DC_TRANSMASTERID")
            .name(ResManager.loadKDString("客户号", "BankBusinessConfig_0", "ebg-note-banks-spdb-dc"))
            .desc(ResManager.loadKDString("客户号配置123456", "BankBusinessConfig_1", "ebg-note-banks-spdb-dc"))
            .isAccNo(false)
            .build();

    @Override
    public String getBankVersionID() {
        return Constants.bankVersionId;
    }

    public static String getPayMasterID(String accNo) {
        // Passes the account number as the object ID when reading the item's current value, so
        // each account can be looked up by its own number.
        return SPDB_DC_TRANSMASTERID.getCurrentValueWithObjectID(accNo);
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(
                SPDB_DC_TRANSMASTERID);
    }

}
