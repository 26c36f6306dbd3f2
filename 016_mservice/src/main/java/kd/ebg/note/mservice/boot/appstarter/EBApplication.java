/*
 * Loads the business handler units at startup: it reads the handler config file name and its
 * charset name from the injected EBServiceProperties and passes both to the static
 * EBServiceHandlerContainer.init, so run needs the properties injected first.
 */
package kd.ebg.note.mservice.boot.appstarter;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.core.properties.EBServiceProperties;
import kd.ebg.note.mservice.boot.handler.EBServiceHandlerContainer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EBApplication {


    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EBApplication.class);

    @Autowired
    private EBServiceProperties properties;

    public void run(String... args) throws Exception {
        logger.info("加载业务处理单元...");
        String configFileName = properties.getHandlerConfigFile();
        String configFileCharset = properties.getHandlerConfigFileCharset();
        Charset charset = null;
        try {
            // Charset.forName throws for a null, malformed or unsupported name; any of these falls
            // back to UTF-8 rather than stopping the load.
            charset = Charset.forName(configFileCharset);
        } catch (Exception e) {
            logger.warn("字符集：{} 配置错误 ，使用默认的字符集 UTF-8", configFileCharset);
            charset = StandardCharsets.UTF_8;
        }


        EBServiceHandlerContainer.init(configFileName, charset);


    }
}
