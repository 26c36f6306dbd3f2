/*
 * Collects framework metadata from the injected FrameworkInfoContributor into an Info and caches
 * its details as JSON under eb_frameworkInfos_note. It returns the bank version list from those
 * details for the starter to reuse.
 */
package kd.ebg.note.mservice.boot.configuration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.note.common.framework.info.BankVersionInfo;
import kd.ebg.note.common.framework.info.FrameworkInfoContributor;
import kd.ebg.note.common.framework.info.Info;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FrameworkInfoConfiguration {
    @Autowired
    private FrameworkInfoContributor contributor;
    private static final String BANK_FRAMEWORK_INFO_KEY = "eb_frameworkInfos_note";

    public List<BankVersionInfo> frameworkInfoToRedis() {
        Info.Builder builder = new Info.Builder();
        contributor.contribute(builder);
        Info info = builder.build();
        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // $ref references, so readers of the cached JSON get plain data.
        CosmicCache.cosmicCache.put(BANK_FRAMEWORK_INFO_KEY, JSON.toJSONString(
                info.getDetails(), SerializerFeature.DisableCircularReferenceDetect), 315360000);
        return (List<BankVersionInfo>) info.getDetails().get("bankVersions");
    }
}
