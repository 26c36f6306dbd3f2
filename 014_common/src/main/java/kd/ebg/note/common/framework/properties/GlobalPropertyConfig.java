package kd.ebg.note.common.framework.properties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.stereotype.Component;

/**
 * Every property config known to the process, by config id: the ones that are beans (common
 * business, system, bank account) and each bank version's config, which BankBundleManager registers
 * as it loads the bank plug-ins. A config registered again under the same id replaces the earlier
 * one.
 */
@Component
public class GlobalPropertyConfig {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(GlobalPropertyConfig.class);

    private final Map<String, PropertyConfig> propertyConfigs = new ConcurrentHashMap<>();

    /**
     * A null list registers nothing. Configs are registered in list order.
     */
    public GlobalPropertyConfig(List<PropertyConfig> configs) {
        if (configs != null) {
            configs.forEach(this::registryPropertyConfig);
        }
    }

    public void registryPropertyConfig(PropertyConfig propertyConfig) {
        String id = propertyConfig.getPropertyConfigID();
        // The last registration under an id wins.
        propertyConfigs.put(id, propertyConfig);
        // getAllPropertyConfigItems is called here, so it must never return null.
        logger.info("注册配置 {} ({}), 配置项 {} 个", id, propertyConfig.getPropertyName(),
                propertyConfig.getAllPropertyConfigItems().size());
    }
}
