// Replacement for the gateway framework (kd.ebg.egf): makes the gateway's exceptions and prints stack traces.
package kd.ebg.egf.common.exception;

public final class EBExceiptionUtil {

    private EBExceiptionUtil() {
    }

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    /** An EBServiceException is passed on as it is; anything else is wrapped with its message. */
    public static EBServiceException serviceException(Throwable cause) {
        if (cause instanceof EBServiceException) {
            return (EBServiceException) cause;
        }
        return new EBServiceException(cause);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }

    /** The message followed by the detail (such as the message or stack trace of a cause). */
    public static EBServiceException serviceException(String message, String detail) {
        return new EBServiceException(message + detail);
    }

    /** Keeps the error code of the exception it replaces. */
    public static EBServiceException serviceException(String message, String errorCode, Throwable cause) {
        EBServiceException e = new EBServiceException(message, cause);
        e.setErrorCode(errorCode);
        return e;
    }

    public static EBPreCheckException preCheckException(String message) {
        return new EBPreCheckException(message);
    }

    public static EBPreCheckException preCheckException(Throwable cause) {
        if (cause instanceof EBPreCheckException) {
            return (EBPreCheckException) cause;
        }
        return new EBPreCheckException(cause);
    }

    public static EBPreCheckException preCheckException(String message, Throwable cause) {
        return new EBPreCheckException(message, cause);
    }

    /** A refusal with an error code the client can act on (e.g. "unknown_batch"). */
    public static EBPreCheckException preCheckException(String errorCode, String message) {
        return new EBPreCheckException(errorCode, message);
    }

    /** One line per frame, as a stack trace prints them. */
    public static String stackTraceString(StackTraceElement[] elements) {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            for (StackTraceElement e : elements) {
                sb.append("\tat ").append(e).append(System.lineSeparator());
            }
        }
        return sb.toString();
    }

    public static String stackTrace(StackTraceElement[] elements) {
        return stackTraceString(elements);
    }
}
