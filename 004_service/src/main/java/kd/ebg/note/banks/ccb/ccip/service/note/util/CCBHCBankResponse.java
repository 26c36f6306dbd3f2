/*
 * Holds the parsed outcome of a bank call on top of the inherited response code and message: an
 * overall success flag, a payment-success flag, an unknown-state flag, a submitted flag and the
 * bank message text.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

public class CCBHCBankResponse extends BankResponse {

    private boolean isSuccess = false;
    private boolean isPaySuccess = false;
    /**
     * Starts true and is cleared when a completed payment is marked as paid.
     */
    private boolean isUnkown = true;
    private boolean isSubmited = false;
    private String bankMsg;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public boolean isUnkown() {
        return isUnkown;
    }

    public void setUnkown(boolean unkown) {
        isUnkown = unkown;
    }

    public boolean isPaySuccess() {
        return isPaySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        isPaySuccess = paySuccess;
        // Only a true value touches the unknown flag; setting payment success back to false leaves
        // it as it was, so callers should not expect it to turn true again.
        if (paySuccess) {
            isUnkown = false;
        }
    }

    public boolean isSubmited() {
        return isSubmited;
    }

    public void setSubmited(boolean submited) {
        isSubmited = submited;
    }
}
