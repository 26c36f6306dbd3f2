// Replacement for the gateway framework (kd.ebg.egf): a bank version's maker of bank batch serial numbers.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator extends IBankServiceDesc {

    String getBankBatchSeqID();

    /** A new batch id; by default a new bank batch serial number. */
    default String createBathId() {
        return getBankBatchSeqID();
    }
}
