// Replacement for the gateway framework (kd.ebg.egf): how a bank login setting is entered; the input type text is what BankLoginConfig holds.
package kd.ebg.egf.common.constant;

public enum ConfigInputType {
    TEXT("text"), INTEGER("integer");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputType() {
        return inputType;
    }
}
