// Replacement for the gateway framework (kd.ebg.egf): a bank account kept for a tenant (store entity "ebg_bank_acnt"): number, name, bank, bank login and version, place.
package kd.ebg.egf.common.model.bank;

public class BankAcnt {
    private String accNo;
    private String accName;
    private String customId;
    private String bankLoginId;
    private String bankVersionId;
    private String currency;
    private String bankName;
    private String bankAddress;
    private String cnaps;
    private String areaCode;
    private String country;
    private String province;
    private String city;

    public String getAccNo() { return accNo; }
    public void setAccNo(String accNo) { this.accNo = accNo; }
    public String getAccName() { return accName; }
    public void setAccName(String accName) { this.accName = accName; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getBankLoginId() { return bankLoginId; }
    public void setBankLoginId(String bankLoginId) { this.bankLoginId = bankLoginId; }
    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankAddress() { return bankAddress; }
    public void setBankAddress(String bankAddress) { this.bankAddress = bankAddress; }
    public String getCnaps() { return cnaps; }
    public void setCnaps(String cnaps) { this.cnaps = cnaps; }
    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}
