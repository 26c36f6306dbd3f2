// Replacement for the gateway framework (kd.ebg.egf): base of a bank plug-in's answer to a bank request (header of the bank request, batch id); subclasses add what was parsed.
package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.entity.base.EBResponse;

public class EBBankResponse extends EBResponse {
    private String bankBatchSeqID;

    public String getBankBatchSeqID() { return bankBatchSeqID; }
    public void setBankBatchSeqID(String bankBatchSeqID) { this.bankBatchSeqID = bankBatchSeqID; }
}
