/*
 * Runs the startup sequence when the platform calls start. It initializes the bean container,
 * loads the bank plugins, writes plugin metadata to the cache, and loads the handler units through
 * EBApplication. It then drops the cached parameter entries of every bank version that was
 * published. Each step depends on beans prepared before it, so the order must stay as is.
 */
package kd.ebg.note.mservice.boot.appstarter;

import java.util.List;

import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.util.CollectionUtils;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.log.BizLogType;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.info.BankVersionInfo;
import kd.ebg.note.common.utils.BeanFactory;
import kd.ebg.note.mservice.boot.configuration.FrameworkInfoConfiguration;

public class EBGAppStarter implements AppStarter {
    EBGLogger logger = EBGLogger.getInstance().getLogger(EBGAppStarter.class);

    /**
     * 启动
     */
    @Override
    public void start() {
        init();
    }

    /**
     * 初始化动作
     */
    public void init() {
        try {
            MDCUtil.initBizLogMDC(BizLogType.NOTE_APP_STARTER);
            logger.info("银企云启动初始化 ====>");
            // Must run first; every later BeanFactory.getBean call relies on the container it
            // builds.
            BeanFactory.getInstance().init();
            logger.info("====> Bean容器初始化完成");

            //加载银行插件
            BankBundleManager bankBundleManager = BeanFactory.getBean(BankBundleManager.class);
            bankBundleManager.init();
            logger.info("====> 加载银行插件完成");

            //把插件内容存入到redis中
            FrameworkInfoConfiguration infoConfiguration = BeanFactory.getBean(FrameworkInfoConfiguration.class);
            // The returned bank versions are kept so the same list drives the cache removal below.
            List<BankVersionInfo> bankVersionInfoList = infoConfiguration.frameworkInfoToRedis();
            logger.info("====> 银行插件元数据存入Redis完成");


            EBApplication application = BeanFactory.getBean(EBApplication.class);
            application.run();
            logger.info("====> 银企云框架加载完成");

            //移除 note_ebg_params_ 开头的缓存数据
            removeEbgParamsCache(bankVersionInfoList);

            logger.info("====> 银企元数据缓存移除完成");

        } catch (Exception e) {
            // Errors are logged and swallowed, so a failure leaves the host running but skips
            // every later step, including handler loading.
            logger.error("银企云初始化阶段出现异常：", e);
        } catch (Throwable t) {
            logger.error("银企云初始化阶段出现异常：", t);
        }
    }

    //移除 note_ebg_params_ 开头的缓存数据
    private void removeEbgParamsCache(List<BankVersionInfo> bankVersionInfoList) {

        if (CollectionUtils.isNotEmpty(bankVersionInfoList)) {
            final String prefix = "note_ebg_params_";
            for (BankVersionInfo bankVersionInfo : bankVersionInfoList) {
                // Keys are the prefix plus the bank version ID, e.g. version X gives
                // note_ebg_params_X.
                CosmicCache.cosmicCache.remove(prefix + bankVersionInfo.getBankVersionID());

            }

        }

    }
}
