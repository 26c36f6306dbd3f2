package kd.ebg.note.common.framework.frame;

/**
 * BIZ: a business interface offered to the callers; SYS: an interface the framework itself uses.
 */
public enum AtomicMetaType {
    BIZ,
    SYS
}
