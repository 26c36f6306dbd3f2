// Replacement for the gateway framework (kd.ebg.egf): a request refused by the gateway's security checks (tenant, rate limit, signature, time).
package kd.ebg.egf.common.exception;

public class EBSecurityException extends EBBaseException {

    public EBSecurityException() {
        super();
    }

    public EBSecurityException(String message) {
        super(message);
    }

    public EBSecurityException(Throwable cause) {
        super(cause);
    }

    public EBSecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBSecurityException(String errorCode, String message) {
        super(errorCode, message);
    }
}
