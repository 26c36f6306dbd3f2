// Replacement for the gateway framework (kd.ebg.egf): a text with its resource key and app, for enums; loadKDString gives the text.
package kd.ebg.egf.common.framework.lang;

public class MultiLangEnumBridge {

    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge() {
    }

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return description;
    }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getResourceID() { return resourceID; }
    public void setResourceID(String resourceID) { this.resourceID = resourceID; }
    public String getSystemType() { return systemType; }
    public void setSystemType(String systemType) { this.systemType = systemType; }
}
