/*
 * Plain data record for one routing rule: a customer and bank version, an interface name and the
 * implementation class name chosen for it, three condition pairs each made of a match type and a
 * match value, and further conditions in extData. It has only fields with getters and setters, so
 * no matching, no parsing of extData and no class loading happen here. Every value is an unchecked
 * String that may be null or empty.
 */
package kd.ebg.note.common.model;

/**
 * Which implementation class of a business interface a customer's bank version uses, and the
 * request conditions under which the route applies (stored as entity "note_bank_interface_route").
 */
public class BankInterfaceRoute {

    /**
     * customID and bankVersionID together say whose setup the route belongs to, interfaceName
     * picks the business interface, and className is stored as text only; nothing here loads or
     * checks it.
     */
    private String customID;
    private String bankVersionID;
    private String interfaceName;
    private String className;
    /**
     * Each condition is a pair: the ...MatchType string says how to compare and the ...MatchValue
     * string is what to compare against. The class stores both without reading them, so no set of
     * allowed type codes is enforced here.
     */
    private String subBizMatchType;
    private String subBizMatchValue;
    private String useMatchType;
    private String useMatchValue;
    private String explanationMatchType;
    private String explanationMatchValue;
    /**
     * JSON array of RouteMeta: further conditions, all of which must match.
     */
    private String extData;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSubBizMatchType() {
        return subBizMatchType;
    }

    public void setSubBizMatchType(String subBizMatchType) {
        this.subBizMatchType = subBizMatchType;
    }

    public String getSubBizMatchValue() {
        return subBizMatchValue;
    }

    public void setSubBizMatchValue(String subBizMatchValue) {
        this.subBizMatchValue = subBizMatchValue;
    }

    public String getUseMatchType() {
        return useMatchType;
    }

    public void setUseMatchType(String useMatchType) {
        this.useMatchType = useMatchType;
    }

    public String getUseMatchValue() {
        return useMatchValue;
    }

    public void setUseMatchValue(String useMatchValue) {
        this.useMatchValue = useMatchValue;
    }

    public String getExplanationMatchType() {
        return explanationMatchType;
    }

    public void setExplanationMatchType(String explanationMatchType) {
        this.explanationMatchType = explanationMatchType;
    }

    public String getExplanationMatchValue() {
        return explanationMatchValue;
    }

    public void setExplanationMatchValue(String explanationMatchValue) {
        this.explanationMatchValue = explanationMatchValue;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
