/*
 * One test starts the shared test host and checks what startup built. It expects the bank bundle
 * manager as a single bean seen through both lookups, the bound facade settings and the cached
 * framework info. It also expects nine business metas and a handler for each of the seven business
 * keys listed.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.utils.BeanFactory;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.boot.handler.EBServiceHandlerContainer;
import kd.ebg.note.mservice.facade.config.FacadeProperties;

import org.junit.jupiter.api.Test;

class AppStartTest {

    @Test
    void startBuildsBeansLoadsBanksWritesFrameworkInfoAndLoadsHandlers() {
        TestHost.start();
        BankBundleManager manager = BeanFactory.getBean(BankBundleManager.class);
        // assertSame shows that BeanFactory and SpringContextUtil hand out the same instance.
        assertSame(manager, SpringContextUtil.getBean(BankBundleManager.class));
        assertNotNull(manager.getBankVersions());
        assertTrue(FacadeProperties.getInstance().isTimeLimitCheck(), "settings bound from application.properties");
        assertNotNull(CosmicCache.get("eb_frameworkInfos_note"));
        assertEquals(9, manager.getBizMetas().size(), "the business interfaces of 013");
        for (String key : new String[]{"queryNoteDetail", "queryNoteInfo", "notePayable", "queryNotePayable",
                "noteReceivable", "queryNoteReceivable", "noteStatusUpdate"}) {
            // The key is also the failure message, so a failure names the handler that is absent.
            assertNotNull(EBServiceHandlerContainer.getHandlerEnhance(key), key);
        }
    }
}
