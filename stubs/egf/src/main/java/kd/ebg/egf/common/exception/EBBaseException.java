// Replacement for the gateway framework (kd.ebg.egf): base of the gateway's unchecked exceptions, with an optional error code.
package kd.ebg.egf.common.exception;

public class EBBaseException extends RuntimeException {

    private String errorCode;

    public EBBaseException() {
        super();
    }

    public EBBaseException(String message) {
        super(message);
    }

    public EBBaseException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public EBBaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBBaseException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
