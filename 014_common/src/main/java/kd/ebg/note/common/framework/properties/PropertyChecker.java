package kd.ebg.note.common.framework.properties;

/**
 * Tells whether one value may be stored for a property item.
 */
@FunctionalInterface
public interface PropertyChecker<T> {

    /**
     * Return true to accept. It is called once per value and can receive a null element of the
     * list.
     */
    boolean check(T value);
}
