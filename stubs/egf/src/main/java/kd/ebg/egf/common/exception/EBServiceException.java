// Replacement for the gateway framework (kd.ebg.egf): a failure while a business service talks to the bank or handles its answer.
package kd.ebg.egf.common.exception;

public class EBServiceException extends EBBaseException {

    public EBServiceException() {
        super();
    }

    public EBServiceException(String message) {
        super(message);
    }

    public EBServiceException(Throwable cause) {
        super(cause);
    }

    public EBServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBServiceException(String errorCode, String message) {
        super(errorCode, message);
    }
}
