package kd.ebg.note.common.framework.async;

/**
 * How loaded the bank task executor is.
 */
public enum Status {
    /**
     * Declared from least to most loaded.
     */
    FREE,
    NORMAL,
    BUSY
}
