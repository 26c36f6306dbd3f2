/*
 * Supplies the property configuration for the BOCOM_DC version. It reports the version ID from the
 * shared constants and exposes only the additional property items that the base class provides.
 */
package kd.ebg.note.banks.bocom.dc.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return BOCOM_DC_Constants.BANK_VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A new list is built on each call, so a caller can add to it without changing the list
        // the base class returned.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList();
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems());
        return propertyConfigItems;
    }
}
