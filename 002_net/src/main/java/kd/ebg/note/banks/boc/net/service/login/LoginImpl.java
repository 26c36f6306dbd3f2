/*
 * Supplies the bank session token for the current customer and bank login, logging in once across
 * nodes while the cached token is missing. getToken reads the shared cache, and on a miss it takes
 * a distributed lock. The node that wins the lock rechecks the cache, calls login and stores the
 * token for 900 seconds, while the other nodes poll the cache. login sends the b2e0001 request
 * built by LoginPacker and keeps the token parsed by LoginParser in a field. setTokenInvalid
 * clears that field together with the cache entry.
 */
package kd.ebg.note.banks.boc.net.service.login;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Description: 银企联登录接口
 */
public class LoginImpl extends AbstractImpl {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(LoginImpl.class);
    private LoginPacker loginPacker;
    private LoginParser loginParser;
    private String token;
    /**
     * Cache lifetime in seconds: 15 * 60 = 900.
     */
    private static final int timeout = 15 * 60;

    public LoginImpl() {
        this.loginPacker = new LoginPacker();
        this.loginParser = new LoginParser();
    }

    public String getToken() {
        String key = getCacheKey();
        String cache_token = CosmicCache.get(key);
        if (StringUtils.isEmpty(cache_token)) {
            DLock lock = DLock.create(CosmicCache.getParentKey(key), ResManager.loadKDString("中行前置机（签到）分布式锁",
                    "LoginImpl_0", "ebg-note-banks-boc-net"));
            try {
                // A node that loses the lock polls every 700 ms from a 180000 ms budget. The
                // budget stays non-negative for 258 reads, after which time is -600 and the wait
                // fails with an empty-token error.
                if (!lock.tryLock()) {
                    // 未抢到锁时轮询缓存，等待其他节点完成签到
                    long time = 180 * 1000;
                    while (time >= 0) {
                        cache_token = CosmicCache.get(key);
                        if (cache_token != null) {
                            break;
                        }
                        time -= 700L;
                        Thread.sleep(700L);
                    }
                    if (time < 0) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取银行token为空，请重新发起请求",
                                "LoginImpl_1", "ebg-note-banks-boc-net"));
                    }
                } else {
                    // The cache is read again after the lock is won, because another node may have
                    // stored a token between the first read and taking the lock.
                    cache_token = CosmicCache.get(key);
                    if (cache_token == null) {
                        this.login();
                        CosmicCache.putIfAbsentWithExpire(key, token, timeout, TimeUnit.SECONDS);
                        cache_token = token;
                    }
                }
            } catch (Exception e) {
                // Failures, including an interrupted sleep and the timeout above, are rethrown as
                // service exceptions, and the finally block unlocks either way.
                throw EBExceiptionUtil.serviceException(e);
            } finally {
                lock.unlock();
            }
        }
        return cache_token;
    }

    public void setTokenInvalid() {
        this.token = null;
        CosmicCache.delete(getCacheKey());
    }

    private void login() {
        try {

            String rqstStr = this.loginPacker.packLogin();

            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setUri("/B2EC/E2BServlet");
            IConnection conn = factory.createExchangeConnection();
            log.info("中国银行执行登录[url:" + conn.getUrl() + "]");
            openConnection(conn);
            try (OutputStream outputStream = conn.getOutputStream()) {
                send(outputStream, rqstStr);
                try (InputStream inputStream = conn.getInputStream()) {
                    String rspStr = recv(inputStream);
                    this.token = this.loginParser.parseLogin(rspStr);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String getCacheKey() {

        String customID = EBContext.getContext().getCustomID();
        // token 按登录 ID 区分
        String bankLoginID = EBContext.getContext().getBankLoginID();
        final String BOC_NET_TOKEN_CACHE = "_token";
        // For customID c1 and bank login L1 the key is eb_c1_L1_token, so tokens are kept apart
        // per customer and per login.
        return "eb_" + customID + "_" + bankLoginID + BOC_NET_TOKEN_CACHE;
    }

    public boolean isSSLProxyConnection() {
        return EBContext.getContext().getProxyType() != null;
    }

}
