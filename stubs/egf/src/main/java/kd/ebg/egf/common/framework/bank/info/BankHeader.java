// Replacement for the gateway framework (kd.ebg.egf): header of a request to a bank plug-in: the client header's fields plus the account, tenant, bank version and bank currency.
package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankHeader extends EBHeader {
    private BankAcnt acnt;
    private String customerID;
    private String bankVersionID;
    private String bankCurrency;

    public BankAcnt getAcnt() { return acnt; }
    public void setAcnt(BankAcnt acnt) { this.acnt = acnt; }
    public String getCustomerID() { return customerID; }
    public void setCustomerID(String customerID) { this.customerID = customerID; }
    public String getBankVersionID() { return bankVersionID; }
    public void setBankVersionID(String bankVersionID) { this.bankVersionID = bankVersionID; }
    public String getBankCurrency() { return bankCurrency; }
    public void setBankCurrency(String bankCurrency) { this.bankCurrency = bankCurrency; }
}
