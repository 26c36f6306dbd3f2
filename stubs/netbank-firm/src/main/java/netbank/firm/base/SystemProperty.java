// Replacement for the bank front-end file-transfer SDK (netbank.firm): the SDK's settings, read from JVM system properties.
package netbank.firm.base;

public class SystemProperty {
    private static final SystemProperty INSTANCE = new SystemProperty();

    public static SystemProperty getInstance() {
        return INSTANCE;
    }

    public String getProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
