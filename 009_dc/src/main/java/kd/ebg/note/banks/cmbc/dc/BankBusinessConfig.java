/*
 * Supplies the property configuration for bank version CMBC_DC, the same version ID the metadata
 * collector declares, and adds no configurable property items.
 */
package kd.ebg.note.banks.cmbc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "CMBC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList();
    }

}
