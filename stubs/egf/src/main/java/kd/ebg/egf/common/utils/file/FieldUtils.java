// Replacement for the gateway framework (kd.ebg.egf): reads and copies fields of beans by reflection.
package kd.ebg.egf.common.utils.file;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class FieldUtils {

    private FieldUtils() {
    }

    /** The value of the named field (declared on the class or a superclass), or null when there is none. */
    public static Object getFieldValue(Object obj, String fieldName) {
        if (obj == null || fieldName == null) {
            return null;
        }
        Field field = findField(obj.getClass(), fieldName);
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Copies every non-static field of source into the field of the same name in target (or, when
     * there is none, the one whose name differs only in case), when the target has one of a type
     * that takes the value; a String field takes any value as text; null values are copied too.
     */
    public static void fieldsCopy(Object source, Object target) {
        if (source == null || target == null) {
            return;
        }
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field from : c.getDeclaredFields()) {
                if (Modifier.isStatic(from.getModifiers())) {
                    continue;
                }
                Field to = findField(target.getClass(), from.getName());
                if (to == null) {
                    to = findFieldIgnoreCase(target.getClass(), from.getName());
                }
                if (to == null || Modifier.isStatic(to.getModifiers()) || Modifier.isFinal(to.getModifiers())) {
                    continue;
                }
                try {
                    from.setAccessible(true);
                    to.setAccessible(true);
                    Object value = from.get(source);
                    if (value != null && to.getType() == String.class && !(value instanceof String)) {
                        value = value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : value.toString();
                    }
                    if (value == null ? !to.getType().isPrimitive() : wrap(to.getType()).isInstance(value)) {
                        to.set(target, value);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field that cannot be written is left as it is
                }
            }
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Field findFieldIgnoreCase(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(name)) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
