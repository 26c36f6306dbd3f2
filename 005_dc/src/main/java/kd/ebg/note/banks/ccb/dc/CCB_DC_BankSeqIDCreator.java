/*
 * Supplies the identifiers the connector attaches to outgoing requests, implementing both the
 * batch and the detail sequence creator in one class. A batch ID comes from
 * Sequence.gen16NumSequence turned into a String, and a detail ID comes from
 * Sequence.gen8Sequence. The developer, business code and business description methods each return
 * null.
 */
package kd.ebg.note.banks.ccb.dc;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;

public class CCB_DC_BankSeqIDCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator {

    @Override
    public String getBankBatchSeqID() {
        // Concatenating with "" turns the value from gen16NumSequence into a String through its
        // string form, as the interface requires.
        return Sequence.gen16NumSequence() + "";
    }

    @Override
    public String getBankDetailSeqID() {
        // Returned unchanged. Each call draws a fresh value from Sequence rather than reusing a
        // stored one.
        return Sequence.gen8Sequence();
    }

    @Override
    public String getDeveloper() {
        // Null here, as in getBizCode and getBizDesc below. A caller reading these fields gets no
        // text from this class.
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
