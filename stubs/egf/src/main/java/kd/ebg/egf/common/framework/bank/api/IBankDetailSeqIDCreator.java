// Replacement for the gateway framework (kd.ebg.egf): a bank version's maker of bank detail serial numbers.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator extends IBankServiceDesc {

    String getBankDetailSeqID();
}
