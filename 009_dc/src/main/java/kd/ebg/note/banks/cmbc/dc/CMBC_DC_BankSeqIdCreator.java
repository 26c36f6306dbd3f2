/*
 * Generates batch and detail sequence IDs for this bank version by delegating to the shared
 * Sequence generator, so one class serves both creator interfaces.
 */
package kd.ebg.note.banks.cmbc.dc;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;

public class CMBC_DC_BankSeqIdCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator {

    @Override
    public String getBankBatchSeqID() {
        return Sequence.gen16Sequence();
    }

    @Override
    public String getBankDetailSeqID() {
        return Sequence.gen8Sequence();
    }

    /**
     * The developer, business code and description metadata are all left null.
     */
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

}
