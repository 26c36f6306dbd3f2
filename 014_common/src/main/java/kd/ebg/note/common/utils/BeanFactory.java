/*
 * Builds one Spring context on demand for code running outside a container. init loads the
 * properties file, enables configuration-properties binding, scans two package roots and
 * refreshes; the static getBean then serves beans from that context. getBean must come after a
 * completed init, because until then context is null.
 */
package kd.ebg.note.common.utils;

import java.io.IOException;

import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.frame.AtomicBizMetaCollector;

import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Bean 容器：扫描 kd.ebg 下的组件，并把每个银行插件元数据与业务接口元数据实现注册为 bean。
 * 配置取自类路径上的 application.properties。
 */
public class BeanFactory {

    private static final String SETTINGS = "classpath:application.properties";

    private static final BeanFactory instance = new BeanFactory();

    private AnnotationConfigApplicationContext context;

    public static BeanFactory getInstance() {
        return instance;
    }

    public synchronized void init() throws IOException {
        if (context != null) {
            return;
        }
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        // addLast gives the file the lowest precedence, so system properties and environment
        // variables override its keys. A missing file makes this throw IOException.
        ctx.getEnvironment().getPropertySources().addLast(new ResourcePropertySource(SETTINGS));
        ConfigurationPropertiesBindingPostProcessor.register(ctx);
        ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(ctx);
        // These include filters pick up subtypes of the two collectors even when they carry no
        // component annotation.
        scanner.addIncludeFilter(new AssignableTypeFilter(BankMetaDataCollector.class));
        scanner.addIncludeFilter(new AssignableTypeFilter(AtomicBizMetaCollector.class));
        scanner.scan("kd.ebg.note", "kd.ebg.egf");
        ctx.refresh();
        // Assigned only after refresh succeeds, so a failed init leaves context null and a later
        // call tries again.
        context = ctx;
    }

    public static <T> T getBean(Class<T> clazz) {
        return instance.context.getBean(clazz);
    }
}
