// Replacement for the gateway framework (kd.ebg.egf): builds the bank login setting descriptions bank plug-ins declare.
package kd.ebg.egf.common.framework.conf;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public final class BankLoginConfigUtil {

    private BankLoginConfigUtil() {
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name) {
        return getBankLoginConfig(key, name, null, "", false, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue) {
        return getBankLoginConfig(key, name, null, defaultValue, false, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue) {
        return getBankLoginConfig(key, name, desc, defaultValue, false, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly) {
        return getBankLoginConfig(key, name, null, defaultValue, readOnly, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly,
                                                     boolean nullable) {
        return getBankLoginConfig(key, name, null, defaultValue, readOnly, nullable);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly,
                                                     boolean nullable, boolean password) {
        BankLoginConfig config = getBankLoginConfig(key, name, null, defaultValue, readOnly, nullable);
        config.setPassword(password);
        return config;
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue,
                                                     boolean readOnly, boolean nullable) {
        BankLoginConfig config = new BankLoginConfig();
        config.setKey(key);
        config.setName(name);
        config.setDesc(desc);
        config.setDefaultValue(defaultValue);
        config.setReadOnly(readOnly);
        config.setNullable(nullable);
        return config;
    }

    /** A setting chosen from the given options. */
    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, List<String> options,
                                                     String defaultValue, boolean readOnly, boolean nullable,
                                                     boolean password) {
        BankLoginConfig config = getBankLoginConfig(key, name, desc, defaultValue, readOnly, nullable);
        config.setOptions(options);
        config.setPassword(password);
        return config;
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean readOnly, boolean nullable) {
        BankLoginConfig config = getBankLoginConfig(key, text(name), text(desc), defaultValue, readOnly, nullable);
        config.setMlName(name);
        config.setMlDesc(desc);
        return config;
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable, String inputType) {
        BankLoginConfig config = getMlBankLoginConfig(key, name, null, defaultValue, readOnly, nullable);
        config.setInputType(inputType);
        return config;
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<MultiLangEnumBridge> optionNames, List<String> options,
                                                       String defaultValue, boolean readOnly, boolean nullable,
                                                       boolean password) {
        BankLoginConfig config = getMlBankLoginConfig(key, name, desc, defaultValue, readOnly, nullable);
        config.setMlOptionNames(optionNames);
        config.setOptions(options);
        config.setPassword(password);
        return config;
    }

    private static String text(MultiLangEnumBridge bridge) {
        return bridge == null ? null : bridge.loadKDString();
    }
}
