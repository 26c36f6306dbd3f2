// Replacement for the gateway framework (kd.ebg.egf): base of a request to a bank plug-in; subclasses add their body.
package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankRequest extends EBRequest {

    /** The header, which for a bank request is a BankHeader. */
    @Override
    public BankHeader getHeader() {
        return (BankHeader) super.getHeader();
    }

    /** The account of the header, or null. */
    public BankAcnt getAcnt() {
        return getHeader() == null ? null : getHeader().getAcnt();
    }
}
