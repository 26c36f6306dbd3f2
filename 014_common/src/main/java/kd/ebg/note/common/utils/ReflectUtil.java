package kd.ebg.note.common.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Creating objects and finding classes on the class path.
 */
public class ReflectUtil {

    private static final String BASE_PACKAGE = "kd.ebg.note";

    /**
     * A new object through the public no-argument constructor; failures become
     * IllegalStateException.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }

    /**
     * Every concrete class under kd.ebg.note assignable to the given type, except the type itself.
     */
    public static Set<Class<?>> getSubTypesOf(Class<?> type) {
        // The default filters are off, so classes need no component annotation; only the
        // assignable-type filter applies.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AssignableTypeFilter(type));
        Set<Class<?>> result = new LinkedHashSet<>();
        // Only kd.ebg.note is scanned, not kd.ebg.egf as BeanFactory does.
        for (BeanDefinition definition : provider.findCandidateComponents(BASE_PACKAGE)) {
            // A class that can't be loaded ends the whole scan with IllegalArgumentException.
            Class<?> clazz = ClassUtil.loadClass(definition.getBeanClassName());
            // Excluded so that a concrete base type is not reported as its own subtype.
            if (clazz != type) {
                result.add(clazz);
            }
        }
        return result;
    }
}
