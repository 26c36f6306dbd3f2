// Replacement for the bank front-end file-transfer SDK (netbank.firm): an error of a file transfer, with its code.
package netbank.firm.exception;

public class DcfirmException extends Exception {
    private final String code;

    public DcfirmException(String code, String message) {
        super(code + ":" + message);
        this.code = code;
    }

    public DcfirmException(ExceptionCode code, Throwable cause) {
        super(code.getCode() + ":" + code.getMessage() + (cause == null ? "" : ": " + cause.getMessage()), cause);
        this.code = code.getCode();
    }

    public String getCode() {
        return code;
    }
}
