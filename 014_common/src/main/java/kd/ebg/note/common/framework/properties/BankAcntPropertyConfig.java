package kd.ebg.note.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;

import org.springframework.stereotype.Component;

/**
 * Settings kept per bank account (the account number is the object id).
 */
@Component
public class BankAcntPropertyConfig implements PropertyConfig {

    /**
     * The kind of account, e.g. "caizi" for a treasury account; unset by default.
     */
    static final PropertyConfigItem ACC_TYPE = PropertyConfigItem.builder()
            .key("acc_type")
            .name(ResManager.loadKDString("账户类型", "BankAcntPropertyConfig_0", "ebg-note-common"))
            .desc(ResManager.loadKDString("银行账户的类型，按账号配置", "BankAcntPropertyConfig_1", "ebg-note-common"))
            .isAccNo(true)
            .build();

    /**
     * The account type set for this account number, or null.
     */
    public static String getAccType(String accNo) {
        // With nothing set for this account, it falls back to the item-wide value and then the
        // defaults. There are none, so the result is null. A null accNo takes the same fallback.
        return ACC_TYPE.getCurrentValueWithObjectID(accNo);
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A new list on each call.
        return Lists.newArrayList(ACC_TYPE);
    }

    @Override
    public String getPropertyConfigID() {
        // Config id in GlobalPropertyConfig. A config registered under the same id would replace
        // this one.
        return "bank_acnt";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.BANK_ACNT;
    }

    @Override
    public String getConfigName() {
        return ResManager.loadKDString("账户配置", "BankAcntPropertyConfig_2", "ebg-note-common");
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("按银行账号的配置", "BankAcntPropertyConfig_3", "ebg-note-common");
    }
}
