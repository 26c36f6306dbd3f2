package kd.ebg.note.common.utils;

/**
 * Loads classes by name, through the thread's context class loader when there is one.
 */
public class ClassUtil {

    /**
     * Throws IllegalArgumentException when the class cannot be found.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> loadClass(String className) {
        // Null and blank names are rejected before any class lookup.
        if (className == null || className.trim().isEmpty()) {
            throw new IllegalArgumentException("class name is empty");
        }
        // The context loader lets classes be found that this class's own loader can't see.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ClassUtil.class.getClassLoader();
        }
        try {
            // The class is initialized on load, so its static initializers run here.
            return (Class<T>) Class.forName(className.trim(), true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("class not found: " + className, e);
        }
    }
}
