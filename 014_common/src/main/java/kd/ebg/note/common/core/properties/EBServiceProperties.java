/*
 * Holds settings that Spring Boot binds from properties under the "ebservice" prefix, with field
 * initializers as defaults when a key is absent. Accessors marked @ManagedOperation can also be
 * invoked at runtime over JMX because the class is a @ManagedResource, while unmarked accessors
 * change only through configuration binding. Nested keys such as ebservice.fabric.* and
 * ebservice.dubbo.* bind into the static nested classes. getInstance hands out the single context
 * bean, so a value changed over JMX is the value every caller reads.
 */
package kd.ebg.note.common.core.properties;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "ebservice")
@Component
@ManagedResource
public class EBServiceProperties {
    /**
     * Fetches the bean from the Spring context rather than building a new object; a new instance
     * would hold only the field defaults and none of the bound or JMX-changed values.
     */
    public static EBServiceProperties getInstance() {
        return SpringContextUtil.getBean(EBServiceProperties.class);
    }

    //机器标识参数
    private int workerID=0;
    /**
     * Both ids default to 0 when not configured, so two instances left unconfigured report the
     * same pair.
     */
    private int dataCenterID=0;

    public int getWorkerID() {
        return workerID;
    }

    public void setWorkerID(int workerID) {
        this.workerID = workerID;
    }

    public int getDataCenterID() {
        return dataCenterID;
    }

    public void setDataCenterID(int dataCenterID) {
        this.dataCenterID = dataCenterID;
    }

    /**
     * Defaults to 3 and is readable and writable over JMX; monitorPeriod below has no initializer,
     * so it is 0 unless configured.
     */
    private int detailSyncDays = 3;

    //监控打印周期
    private int monitorPeriod;
    //监控打印key
    private String monitorKey = "eb_application.metrics";

    //扩展Handler配置
    private String handlerConfigFile =  "./config/handlerNote.json";
    /**
     * The handler file path and its charset are read only through plain accessors, so they cannot
     * be changed over JMX.
     */
    private String handlerConfigFileCharset = "UTF-8";

    //事件处理
    private int eventMaxSize = 100;
    /**
     * Defaults are a max size of 100 and 2 threads; neither value is exposed over JMX.
     */
    private int eventThreadSize = 2;

    //是否开启CA
    private boolean ca;

    //是否产品进行权限校验
    private boolean tokenAuth;
    //是否签名
    private boolean paySign;

    //时间校验参数
    private long timeLimit;
    /**
     * timeLimitCheck defaults to false and timeLimit to 0; both can be changed over JMX.
     */
    private boolean timeLimitCheck;
    /**
     * Defaults to 2000; its unit is not stated in this class.
     */
    private long timeTolerate = 2000;

    /**
     * dubbo has no initializer, so getDubbo returns null unless ebservice.dubbo.* keys are
     * present, while fabric starts as an empty Fabric, so getFabric is non-null unless
     * setFabric(null) is called.
     */
    private DubboProp dubbo;
    private Fabric fabric = new Fabric();

    /**
     * Defaults are authExpire 1201, detailExpire 30, detailPagingExpire 1800 and
     * detailSyncPeriodExpire 300, with units not stated here; authExpire is the only one of these
     * without JMX access.
     */
    private long authExpire = 1201;
    private long detailExpire = 30;
    private long detailPagingExpire = 1800;
    private long detailSyncPeriodExpire = 300;

    //分布式锁等待抢锁时间
    private long detailWaittingLock = 90;

    //publickey查询超时时间
    private long publicKeyExpire = 300;


    /**
     * Bound from ebservice.fabric.*; fabricSign is false and every URL and credential field is
     * null until configured. Its accessors carry no JMX annotation.
     */
    public static class Fabric {
        private boolean fabricSign;
        private String fabricBaseUrl;
        private String fabricAuthUrl;
        private String fabricPutUrl;
        private String fabricValidateUrl;
        //认证信息
        private String fabricLogin;
        private String fabricPass;

        public boolean isFabricSign() {
            return fabricSign;
        }

        public void setFabricSign(boolean fabricSign) {
            this.fabricSign = fabricSign;
        }

        public String getFabricBaseUrl() {
            return fabricBaseUrl;
        }

        public void setFabricBaseUrl(String fabricBaseUrl) {
            this.fabricBaseUrl = fabricBaseUrl;
        }

        public String getFabricAuthUrl() {
            return fabricAuthUrl;
        }

        public void setFabricAuthUrl(String fabricAuthUrl) {
            this.fabricAuthUrl = fabricAuthUrl;
        }

        public String getFabricPutUrl() {
            return fabricPutUrl;
        }

        public void setFabricPutUrl(String fabricPutUrl) {
            this.fabricPutUrl = fabricPutUrl;
        }

        public String getFabricValidateUrl() {
            return fabricValidateUrl;
        }

        public void setFabricValidateUrl(String fabricValidateUrl) {
            this.fabricValidateUrl = fabricValidateUrl;
        }

        public String getFabricLogin() {
            return fabricLogin;
        }

        public void setFabricLogin(String fabricLogin) {
            this.fabricLogin = fabricLogin;
        }

        public String getFabricPass() {
            return fabricPass;
        }

        public void setFabricPass(String fabricPass) {
            this.fabricPass = fabricPass;
        }
    }


    /**
     * Holds a host, a port and a resource name; port is 0 and the two strings are null when no
     * value is set.
     */
    public static class Cluster {
        private String host;
        private int port;
        private String resource;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }
    }

    private Cluster cluster;

    /**
     * Holds the group and version strings, both null when not configured.
     */
    public static class DubboProp {
        private String group;
        private String version;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * ca defaults to false and can be read and set over JMX.
     */
    @ManagedOperation
    public boolean getCa() {
        return ca;
    }

    @ManagedOperation
    public void setCa(boolean ca) {
        this.ca = ca;
    }

    @ManagedOperation
    public int getDetailSyncDays() {
        return detailSyncDays;
    }

    @ManagedOperation
    public void setDetailSyncDays(int detailSyncDays) {
        this.detailSyncDays = detailSyncDays;
    }

    @ManagedOperation
    public int getMonitorPeriod() {
        return monitorPeriod;
    }

    @ManagedOperation
    public void setMonitorPeriod(int monitorPeriod) {
        this.monitorPeriod = monitorPeriod;
    }

    @ManagedOperation
    public String getMonitorKey() {
        return monitorKey;
    }

    @ManagedOperation
    public void setMonitorKey(String monitorKey) {
        this.monitorKey = monitorKey;
    }

    public String getHandlerConfigFile() {
        return handlerConfigFile;
    }

    public void setHandlerConfigFile(String handlerConfigFile) {
        this.handlerConfigFile = handlerConfigFile;
    }

    public String getHandlerConfigFileCharset() {
        return handlerConfigFileCharset;
    }

    public void setHandlerConfigFileCharset(String handlerConfigFileCharset) {
        this.handlerConfigFileCharset = handlerConfigFileCharset;
    }

    /**
     * May return null; see the dubbo field.
     */
    public DubboProp getDubbo() {
        return dubbo;
    }

    public void setDubbo(DubboProp dubbo) {
        this.dubbo = dubbo;
    }

    public Fabric getFabric() {
        return fabric;
    }

    public void setFabric(Fabric fabric) {
        this.fabric = fabric;
    }

    /**
     * Plain accessors, so the event queue size and thread count change only through configuration
     * binding.
     */
    public int getEventMaxSize() {
        return eventMaxSize;
    }

    public void setEventMaxSize(int eventMaxSize) {
        this.eventMaxSize = eventMaxSize;
    }

    public int getEventThreadSize() {
        return eventThreadSize;
    }

    public void setEventThreadSize(int eventThreadSize) {
        this.eventThreadSize = eventThreadSize;
    }

    /**
     * Unlike the other expiry values, authExpire has no JMX access.
     */
    public long getAuthExpire() {
        return authExpire;
    }

    public void setAuthExpire(long authExpire) {
        this.authExpire = authExpire;
    }

    /**
     * tokenAuth defaults to false; its getter and setter are both exposed over JMX.
     */
    @ManagedOperation
    public boolean getTokenAuth() {
        return tokenAuth;
    }

    @ManagedOperation
    public long getTimeLimit() {
        return timeLimit;
    }

    @ManagedOperation
    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    @ManagedOperation
    public void setTokenAuth(boolean tokenAuth) {
        this.tokenAuth = tokenAuth;
    }

    @ManagedOperation
    public boolean isTimeLimitCheck() {
        return timeLimitCheck;
    }

    @ManagedOperation
    public void setTimeLimitCheck(boolean timeLimitCheck) {
        this.timeLimitCheck = timeLimitCheck;
    }

    /**
     * The long field is autoboxed into a Long, so this getter never returns null, although its
     * setter takes a primitive long.
     */
    @ManagedOperation
    public Long getDetailExpire() {
        return detailExpire;
    }

    @ManagedOperation
    public void setDetailExpire(long detailExpire) {
        this.detailExpire = detailExpire;
    }

    @ManagedOperation
    public long getDetailPagingExpire() {
        return detailPagingExpire;
    }

    @ManagedOperation
    public void setDetailPagingExpire(long detailPagingExpire) {
        this.detailPagingExpire = detailPagingExpire;
    }

    @ManagedOperation
    public long getPublicKeyExpire() {
        return publicKeyExpire;
    }

    @ManagedOperation
    public void setPublicKeyExpire(long publicKeyExpire) {
        this.publicKeyExpire = publicKeyExpire;
    }

    @ManagedOperation
    public long getTimeTolerate() {
        return timeTolerate;
    }

    @ManagedOperation
    public void setTimeTolerate(long timeTolerate) {
        this.timeTolerate = timeTolerate;
    }

    /**
     * Both currency expiries default to 10 and are readable and writable over JMX.
     */
    private long bankCurrencyExpire = 10;
    private long isoCurrencyExpire = 10;

    @ManagedOperation
    public long getBankCurrencyExpire() {
        return bankCurrencyExpire;
    }

    @ManagedOperation
    public void setBankCurrencyExpire(long bankCurrencyExpire) {
        this.bankCurrencyExpire = bankCurrencyExpire;
    }

    @ManagedOperation
    public long getIsoCurrencyExpire() {
        return isoCurrencyExpire;
    }

    @ManagedOperation
    public void setIsoCurrencyExpire(long isoCurrencyExpire) {
        this.isoCurrencyExpire = isoCurrencyExpire;
    }

    /**
     * Only the getter of this value is exposed over JMX, so there it is read-only and can be set
     * only through configuration binding.
     */
    @ManagedOperation
    public long getDetailSyncPeriodExpire() {
        return detailSyncPeriodExpire;
    }

    public void setDetailSyncPeriodExpire(long detailSyncPeriodExpire) {
        this.detailSyncPeriodExpire = detailSyncPeriodExpire;
    }

    @ManagedOperation
    public long getDetailWaittingLock() {
        return detailWaittingLock;
    }

    /**
     * The boxed Long argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    @ManagedOperation
    public void setDetailWaittingLock(Long detailWaittingLock) {
        this.detailWaittingLock = detailWaittingLock;
    }


    @ManagedOperation
    public void installHandler(String key){
        if (StrUtil.isNotBlank(key)) {
            JSONObject params = new JSONObject();
            params.put("key", key);
        }

    }

    @ManagedOperation
    public void uninstallHandler(String key){
        if (StrUtil.isNotBlank(key)) {
            JSONObject params = new JSONObject();
            params.put("key", key);
        }

    }

    /**
     * paySign defaults to false and can be read and set over JMX.
     */
    @ManagedOperation
    public boolean getPaySign() {
        return paySign;
    }

    @ManagedOperation
    public void setPaySign(boolean paySign) {
        this.paySign = paySign;
    }
}
