package kd.ebg.note.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * The property config of one bank version; its id is the bank version id.
 */
public abstract class BankPropertyConfig implements PropertyConfig {

    /**
     * Also used as the config id. A bank version id equal to "system" or "bank_acnt" would replace
     * that config in GlobalPropertyConfig.
     */
    public abstract String getBankVersionID();

    /**
     * Items every bank version carries besides its own; there are none at present. A new mutable
     * list is returned, so callers may add their own items to it.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        return new ArrayList<>();
    }

    @Override
    public String getPropertyConfigID() {
        return getBankVersionID();
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.BANK_BUSINESS;
    }

    @Override
    public String getConfigName() {
        // The single %s is filled with the bank version id.
        return String.format(ResManager.loadKDString("%s银行配置", "BankPropertyConfig_0", "ebg-note-common"), getBankVersionID());
    }

    @Override
    public String getConfigDesc() {
        return String.format(ResManager.loadKDString("%s银行业务配置", "BankPropertyConfig_1", "ebg-note-common"), getBankVersionID());
    }
}
