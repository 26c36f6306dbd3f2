/*
 * Supplies the property configuration for the CITIC_DC bank version: it reports that version ID
 * and builds its item list from the inherited additional items only, adding no bank-specific items
 * of its own.
 */
package kd.ebg.note.banks.citic.dc;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "CITIC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> propertyConfigItems = new ArrayList<>(16);
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems());
        propertyConfigItems.addAll(Lists.newArrayList());
        return propertyConfigItems;
    }

}
