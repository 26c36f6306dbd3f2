// Replacement for the gateway framework (kd.ebg.egf): a tenant's bank login (store entity "ebg_bank_login"): its id, tenant, bank version and name; its settings are rows of "ebg_bank_login_param" (see RequestContextUtils).
package kd.ebg.egf.common.model.bank.login;

public class BankLogin {
    private String id;
    private String customId;
    private String bankVersionId;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
