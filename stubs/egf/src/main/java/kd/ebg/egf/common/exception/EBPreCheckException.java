// Replacement for the gateway framework (kd.ebg.egf): a request refused by a check before any bank is called.
package kd.ebg.egf.common.exception;

public class EBPreCheckException extends EBBaseException {

    public EBPreCheckException() {
        super();
    }

    public EBPreCheckException(String message) {
        super(message);
    }

    public EBPreCheckException(Throwable cause) {
        super(cause);
    }

    public EBPreCheckException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBPreCheckException(String errorCode, String message) {
        super(errorCode, message);
    }
}
