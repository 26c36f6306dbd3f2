// Stand-in for the host platform (kd.bos): calls a registered business service in-process. Services are listed in the
// classpath resource kd-services.properties, lines "<cloudId>.<appId>.<serviceName>=<implementation class>".
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {
    private static final String RESOURCE = "kd-services.properties";
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /**
     * Calls the public method methodName of the service whose parameter count matches params and
     * whose parameter types accept them. The service object is created once and kept.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.computeIfAbsent(cloudId + "." + appId + "." + serviceName, DispatchServiceHelper::create);
        Object[] args = params == null ? new Object[0] : params;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), args)) {
                try {
                    return m.invoke(service, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("Service " + cloudId + "." + appId + "." + serviceName + " has no method "
                + methodName + " for " + args.length + " argument(s)");
    }

    private static Object create(String key) {
        String className = registrations().getProperty(key);
        if (className == null) {
            throw new IllegalArgumentException("Unknown service " + key + " (not listed in " + RESOURCE + ")");
        }
        try {
            return Class.forName(className.trim(), true, loader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create service " + key + " (" + className + ")", e);
        }
    }

    /** Every kd-services.properties on the classpath, merged. */
    private static Properties registrations() {
        Properties all = new Properties();
        try {
            Enumeration<URL> urls = loader().getResources(RESOURCE);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    all.load(in);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
        return all;
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : DispatchServiceHelper.class.getClassLoader();
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        return MethodType.methodType(t).wrap().returnType();
    }
}
