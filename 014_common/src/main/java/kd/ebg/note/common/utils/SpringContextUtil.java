/*
 * Keeps the Spring context in a static field so that classes Spring does not manage can look up
 * beans. Spring fills the field when it creates this component and calls setApplicationContext.
 * Before that, getApplicationContext returns null and both getBean methods throw
 * NullPointerException.
 */
package kd.ebg.note.common.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 容器，供非容器管理的类获取 bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // The field is static, so the context of the last instance Spring creates replaces any
        // earlier one.
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }
}
