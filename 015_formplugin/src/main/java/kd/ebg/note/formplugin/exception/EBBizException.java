/*
 * Business exception that adds no state or behaviour of its own; each of its four constructors
 * passes its message, its cause or both straight to EBBaseException.
 */
package kd.ebg.note.formplugin.exception;

import kd.ebg.egf.common.exception.EBBaseException;

/**
 * EB异常
 */
public class EBBizException extends EBBaseException {

    public EBBizException() {
        super();
    }

    public EBBizException(String message) {
        super(message);
    }

    public EBBizException(Throwable cause) {
        super(cause);
    }

    public EBBizException(String message, Throwable cause) {
        super(message, cause);
    }
}
