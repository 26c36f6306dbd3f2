// Replacement for the gateway framework (kd.ebg.egf): a bank version's key or certificate setting (what must be uploaded for it).
package kd.ebg.egf.common.model.bank;

public class BankConfig {
    private String key;
    private String name;
    private String desc;
    private String type;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
