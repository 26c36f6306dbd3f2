/*
 * Builds, when Spring starts, a registry of bank plugins and hands out their service
 * implementations. init first collects the business and system interface metadata from the
 * AtomicBizMetaCollector beans. It then validates each BankMetaDataCollector and registers its
 * main and extension version infos, matching every plugin implementation class against the
 * collected interfaces. The results live in maps keyed by bankVersionID (versions, login and
 * encryption configs, property configs, split strings) and by bank short name, plus a shared cache
 * of one implementation instance per class. The lookup methods read these maps after init has run,
 * and getImpl with a request picks among several implementations through a stored route or each
 * implementation's own match method.
 */
package kd.ebg.note.common.framework.frame;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.CheckUtil;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfig;
import kd.ebg.note.common.framework.route.RouteMatchType;
import kd.ebg.note.common.framework.route.RouteMeta;
import kd.ebg.note.common.framework.services.BankInterfaceRouteService;
import kd.ebg.note.common.model.BankInterfaceRoute;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Spring singleton bean whose registry state is built by init; getInstance fetches the same bean
 * from the application context for callers outside injection.
 */
@Component
public class BankBundleManager {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankBundleManager.class);

    /**
     * JSON object mapping a bank key to its front-end machine concurrency count, for example
     * {"abc":3}; init copies each entry into a system property, and an empty or missing value
     * skips that step.
     */
    @Value("${ebservice.bank.concurrentCount}")
    private String conCountJson;

    /**
     * Injected through the constructor; a null or empty list means no bank plugin is registered,
     * which init tolerates.
     */
    private List<BankMetaDataCollector> bankMetaDataCollectorList;

    /**
     * Must not be null when init runs, or Preconditions throws before any bank plugin is read.
     */
    private List<AtomicBizMetaCollector> atomicBizMetaCollectorList;

    public Map<String,String> getSplit4SubRange() {
        return split4SubRange;
    }

    public void setSplit4SubRange(Map<String,String> split4SubRange) {
        this.split4SubRange = split4SubRange;
    }

    /**
     * Per bankVersionID, the split string the plugin collector supplied; getBankSplit falls back
     * to a comma when the ID has no entry.
     */
    private Map<String, String> split4SubRange;

    public String getConCountJson() {
        return conCountJson;
    }

    public void setConCountJson(String conCountJson) {
        this.conCountJson = conCountJson;
    }

    public List<BankMetaDataCollector> getBankMetaDataCollectorList() {
        return bankMetaDataCollectorList;
    }

    public void setBankMetaDataCollectorList(List<BankMetaDataCollector> bankMetaDataCollectorList) {
        this.bankMetaDataCollectorList = bankMetaDataCollectorList;
    }

    public List<AtomicBizMetaCollector> getAtomicBizMetaCollectorList() {
        return atomicBizMetaCollectorList;
    }

    public void setAtomicBizMetaCollectorList(List<AtomicBizMetaCollector> atomicBizMetaCollectorList) {
        this.atomicBizMetaCollectorList = atomicBizMetaCollectorList;
    }

    /**
     * 版本号 和 银行的map关系
     */
    private Map<String, List<BankLoginConfig>> bankVersionMapConfig;

    /**
     * 版本号 和 银行的加密关系
     */
    private Map<String, List<BankConfig>> bankPwdCertMapConfig;


    public Map<String, List<BankLoginConfig>> getBankVersionMapConfig() {
        return bankVersionMapConfig;
    }

    public void setBankVersionMapConfig(Map<String, List<BankLoginConfig>> bankVersionMapConfig) {
        this.bankVersionMapConfig = bankVersionMapConfig;
    }

    public Map<String, List<BankConfig>> getBankPwdCertMapConfig() {
        return bankPwdCertMapConfig;
    }

    public void setBankPwdCertMapConfig(Map<String, List<BankConfig>> bankPwdCertMapConfig) {
        this.bankPwdCertMapConfig = bankPwdCertMapConfig;
    }

    /**
     * 版本极 银行扩展信息
     */
    private Map<String, PropertyConfig> bankVersionMapPropertyConfig;

    public Map<String, PropertyConfig> getBankVersionMapPropertyConfig() {
        return bankVersionMapPropertyConfig;
    }

    public void setBankVersionMapPropertyConfig(Map<String, PropertyConfig> bankVersionMapPropertyConfig) {
        this.bankVersionMapPropertyConfig = bankVersionMapPropertyConfig;
    }

    /**
     * Metadata from collectors whose type is BIZ; every other type lands in sysMetas. In this
     * class both lists are only logged by init and returned by getters.
     */
    private List<AtomicBizMeta> bizMetas;

    public void setBizMetas(List<AtomicBizMeta> bizMetas) {
        this.bizMetas = bizMetas;
    }

    public List<AtomicBizMeta> getSysMetas() {
        return sysMetas;
    }

    public void setSysMetas(List<AtomicBizMeta> sysMetas) {
        this.sysMetas = sysMetas;
    }

    private List<AtomicBizMeta> sysMetas;

    /**
     * Every business interface from all atomic collectors, in collector order. A plugin's
     * implementation classes are bound only to interfaces in this list, so it must be filled
     * before any bank collector is handled.
     */
    private List<Class<? extends IBankServiceDesc>> bizInterfaceList;

    /**
     * bankVersionID to its BankVersion. A later registration with the same ID replaces the earlier
     * one, and lookups here use the ID as an exact, case-sensitive key.
     */
    private Map<String, BankVersion> bankVersionMap;

    /**
     * Bank short name to Bank; several versions, including extension infos, that share a short
     * name are grouped under one Bank.
     */
    private Map<String, Bank> bankMap;

    /**
     * One shared instance per implementation class, created with the public no-argument
     * constructor; it is a concurrent map because getImpl may add entries after init, from any
     * caller.
     */
    private Map<Class<? extends IBankService>, IBankService> bizImplClass2Impl;

    /**
     * Receives each non-null plugin PropertyConfig during registration.
     */
    private final GlobalPropertyConfig globalPropertyConfig;

    public List<Class<? extends IBankServiceDesc>> getBizInterfaceList() {
        return bizInterfaceList;
    }

    public void setBizInterfaceList(List<Class<? extends IBankServiceDesc>> bizInterfaceList) {
        this.bizInterfaceList = bizInterfaceList;
    }

    public Map<String, BankVersion> getBankVersionMap() {
        return bankVersionMap;
    }

    public void setBankVersionMap(Map<String, BankVersion> bankVersionMap) {
        this.bankVersionMap = bankVersionMap;
    }

    public Map<String, Bank> getBankMap() {
        return bankMap;
    }

    public void setBankMap(Map<String, Bank> bankMap) {
        this.bankMap = bankMap;
    }

    public Map<Class<? extends IBankService>, IBankService> getBizImplClass2Impl() {
        return bizImplClass2Impl;
    }

    public void setBizImplClass2Impl(Map<Class<? extends IBankService>, IBankService> bizImplClass2Impl) {
        this.bizImplClass2Impl = bizImplClass2Impl;
    }

    public GlobalPropertyConfig getGlobalPropertyConfig() {
        return globalPropertyConfig;
    }

    public BankInterfaceRouteService getRouteService() {
        return routeService;
    }

    /**
     * Supplies the stored route that getImpl consults when an interface has several bound
     * implementations.
     */
    private final BankInterfaceRouteService routeService;

    /**
     * Returns null for an unknown or differently cased ID, since it is a plain map lookup.
     */
    public BankVersion getBankVersionInfo(String bankVersionID) {
        return bankVersionMap.get(bankVersionID);
    }

    /**
     * Only stores the dependencies; no map exists until init runs, so the lookup methods throw
     * NullPointerException if called before then.
     */
    public BankBundleManager(GlobalPropertyConfig config, BankInterfaceRouteService service, List<BankMetaDataCollector> list, List<AtomicBizMetaCollector> collectors) {
        this.globalPropertyConfig = config;
        this.routeService = service;
        this.bankMetaDataCollectorList = list;
        this.atomicBizMetaCollectorList = collectors;
    }

    /**
     * Runs once after injection. The order matters: concurrency properties first, then fresh
     * collections, then atomic metadata so that bizInterfaceList is complete, and only then bank
     * collectors, whose implementation binding reads that list.
     */
    @PostConstruct
    public void init() {
        logger.info("加载银行前置机并发锁数量...");

        // Each entry becomes a system property named after the key plus _concurrentCount, so
        // {"abc":3} sets abc_concurrentCount to 3.
        if (!StringUtils.isEmpty(conCountJson)) {
            JSONObject jasonObject = JSONObject.parseObject(conCountJson);
            Map<String, Integer> bankConCountMap = (Map) jasonObject;
            for (Map.Entry<String, Integer> entry : bankConCountMap.entrySet()) {
                logger.info(entry.getKey() + "前置机并发锁数量：" + entry.getValue());

                String key = entry.getKey() + "_concurrentCount";
                System.setProperty(key, String.valueOf(entry.getValue()));
            }
        }

        logger.info("开始初始化业务系统...");
        // Fresh collections on every call, so running init again rebuilds the registry and
        // instance cache from scratch instead of adding to them.
        bizMetas = Lists.newArrayList();
        sysMetas = Lists.newArrayList();
        bizInterfaceList = Lists.newArrayList();
        bankVersionMap = Maps.newHashMap();
        bankMap = Maps.newHashMap();
        bizImplClass2Impl = Maps.newConcurrentMap();
        bankVersionMapConfig = Maps.newHashMap();
        bankPwdCertMapConfig = Maps.newHashMap();
        bankVersionMapPropertyConfig = Maps.newConcurrentMap();
        split4SubRange = Maps.newHashMap();
        // A null list throws NullPointerException with this message; an empty list leaves no
        // interfaces, so no plugin class can be bound to anything.
        Preconditions.checkNotNull(atomicBizMetaCollectorList, ResManager.loadKDString("支持的业务接口不能为null", "BankBundleManager_0", "ebg-note-common"));
        // Fills bizInterfaceList, bizMetas and sysMetas; an invalid metadata entry throws out of
        // init rather than being skipped.
        atomicBizMetaCollectorList.forEach(this::dealAtomicBizMetaCollector);
        if (CollectionUtils.isNotEmpty(bankMetaDataCollectorList)) {
            // Each collector is validated here and, if it passes, registered by
            // dealBankMetaDataCollector. Any exception, including the Preconditions failures
            // below, is logged and drops only that collector. The stream handles one element at a
            // time, so validation and registration alternate per collector.
            bankMetaDataCollectorList.stream().filter((bankMetaDataCollector) -> {
                boolean result = true;
                try {
                    Preconditions.checkNotNull(bankMetaDataCollector, ResManager.loadKDString("银行插件元信息对象不能为 null", "BankBundleManager_1", "ebg-note-common"));
                    BankVersionMetaInfo bankVersionMetaInfo = bankMetaDataCollector.getBankVersionMetaInfo();
                    Preconditions.checkNotNull(bankVersionMetaInfo, ResManager.loadKDString("银行插件实现 银行版本元数据不能为 null", "BankBundleManager_2", "ebg-note-common"));
                    String bankShortName = bankVersionMetaInfo.getBankShortName();
                    String bankVersionID = bankVersionMetaInfo.getBankVersionID();
                    String bankName = bankVersionMetaInfo.getBankName();
                    List<String> keyNames = bankVersionMetaInfo.getKeyNames();
                    // Both codes must be non-blank and pass CheckUtil.checkNumberWord, keyNames
                    // must be non-null and bankName non-blank. These checks cover the main version
                    // info only; extension infos go to registration directly.
                    Preconditions.checkState(StrUtil.isNotBlank(bankShortName), ResManager.loadKDString("银行简码 bankShortName 不能为空", "BankBundleManager_3", "ebg-note-common"));
                    Preconditions.checkState(StrUtil.isNotBlank(bankVersionID), String.format(ResManager.loadKDString("银行插件:%s银行版本简码 bankVersionID 不能为空", "BankBundleManager_21", "ebg-note-common"), bankVersionID));
                    Preconditions.checkState(CheckUtil.checkNumberWord(bankVersionID), ResManager.loadKDString("银行版本简码 bankVersionID 必须为字母或者数字", "BankBundleManager_6", "ebg-note-common"));
                    Preconditions.checkState(CheckUtil.checkNumberWord(bankShortName), String.format(ResManager.loadKDString("银行插件:%s银行简码 bankShortName 必须为字母或者数字", "BankBundleManager_22", "ebg-note-common"), bankVersionID));
                    Preconditions.checkNotNull(keyNames, String.format(ResManager.loadKDString("银行插件:%s银行别名不能为 null", "BankBundleManager_23", "ebg-note-common"), bankVersionID));
                    Preconditions.checkState(StrUtil.isNotBlank(bankName), String.format(ResManager.loadKDString("银行插件:%s银行名不能为空", "BankBundleManager_24", "ebg-note-common"), bankVersionID));
                    // A plugin must name at least one implementation class; an empty list rejects
                    // the collector instead of only logging a warning.
                    List<Class<? extends IBankService>> bizImplClasses = bankMetaDataCollector.getBizImplClasses();
                    Preconditions.checkNotNull(bizImplClasses, String.format(ResManager.loadKDString("银行插件:%s业务实现接口不能为 null", "BankBundleManager_29", "ebg-note-common"), bankVersionID));
                    Preconditions.checkState(!bizImplClasses.isEmpty(), String.format(ResManager.loadKDString("银行插件:%s业务实现接口不能为空", "BankBundleManager_30", "ebg-note-common"), bankVersionID));

                    List<BankLoginConfig> bankLoginConfigs = bankMetaDataCollector.getBankLoginConfig();

                    // Missing login parameters only log a warning; the collector still registers
                    // and its login config entry is stored as given, possibly null.
                    if (Objects.isNull(bankLoginConfigs) || bankLoginConfigs.isEmpty()) {
                        logger.warn("银行插件 : {} 没有定义连接银行需要的参数", bankVersionID);
                    }

                    PropertyConfig propertyConfig = bankMetaDataCollector.getPropertyConfig();

                    // A null property config is also tolerated; registration then skips the global
                    // and per-version property maps for it.
                    if (Objects.isNull(propertyConfig)) {
                        logger.warn("银行插件 : {} 返回的插件配置为 null", bankVersionID);
                    }


                } catch (Exception e) {
                    logger.warn("银行插件加载失败", e);
                    result = false;
                }
                return result;
            }).forEach(this::dealBankMetaDataCollector);
        }

        // Summary logging only; the plugin count is the size of the injected list, which includes
        // collectors the filter dropped.
        logger.info("业务接口个数 : {}", this.bizMetas.size());
        this.bizMetas.forEach(meta -> logger.info(meta.toString()));
        logger.info("系统接口个数 : {}", this.sysMetas.size());
        this.sysMetas.forEach(meta -> logger.info(meta.toString()));
        if (CollectionUtils.isNotEmpty(bankMetaDataCollectorList)) {
            logger.info("找到 {} 个银行插件实现", this.bankMetaDataCollectorList.size());
        } else {
            logger.info("找到 {} 个银行插件实现", "0");
        }

        // Logs every registered version ID, extension infos included, so this list can be longer
        // than the plugin count above.
        this.bankVersionMap.keySet().forEach(logger::info);
        logger.info("初始化完成...");
    }

    /**
     * Requires every meta and its business interface to be non-null; a null list from the
     * collector is skipped entirely. Interfaces are appended before the type decides between
     * bizMetas and sysMetas, so system interfaces are bound to implementations as well.
     */
    private void dealAtomicBizMetaCollector(AtomicBizMetaCollector atomicBizMetaCollector) {
        List<AtomicBizMeta> atomicBizMetas = atomicBizMetaCollector.getAtomicBizMeta();
        if (Objects.nonNull(atomicBizMetas)) {
            atomicBizMetas.forEach(meta -> {
                Preconditions.checkNotNull(meta, ResManager.loadKDString("接口元信息对象 AtomicBizMeta 不能为空", "BankBundleManager_12", "ebg-note-common"));
                Preconditions.checkNotNull(meta.getBizInterface(), ResManager.loadKDString("接口元信息中 业务接口 不能为空", "BankBundleManager_13", "ebg-note-common"));
                this.bizInterfaceList.add(meta.getBizInterface());
            });

            // Any type other than BIZ, including null, is treated as system metadata.
            if (AtomicMetaType.BIZ == atomicBizMetaCollector.type()) {
                this.bizMetas.addAll(atomicBizMetas);
            } else {
                this.sysMetas.addAll(atomicBizMetas);
            }
        }

    }

    /**
     * Registers the main version info and then each extension info. All of them reuse this
     * collector's implementation classes, login and bank configs, property config and split
     * string, and differ only in what the info itself supplies.
     */
    private void dealBankMetaDataCollector(BankMetaDataCollector bankMetaDataCollector) {
        // 主接口
        BankVersionMetaInfo bankVersionMetaInfo = bankMetaDataCollector.getBankVersionMetaInfo();
        dealBankMetaDataCollector(bankMetaDataCollector, bankVersionMetaInfo);

        // 主接口的扩展接口
        List<BankVersionMetaInfo> metaInfos = bankMetaDataCollector.getBankVersionExtMetaInfos();
        if (metaInfos != null && metaInfos.size() > 0) {
            for (BankVersionMetaInfo info : metaInfos) {
                dealBankMetaDataCollector(bankMetaDataCollector, info);
            }
        }

    }

    /**
     * Registers one version info. Every map keyed by bankVersionID is overwritten, so a duplicate
     * ID from another collector or extension replaces the earlier entry in each of them.
     */
    private void dealBankMetaDataCollector(BankMetaDataCollector bankMetaDataCollector, BankVersionMetaInfo bankVersionMetaInfo) {
        String bankShortName = bankVersionMetaInfo.getBankShortName();
        String bankVersionID = bankVersionMetaInfo.getBankVersionID();
        List<String> keyNames = bankVersionMetaInfo.getKeyNames();
        List<Class<? extends IBankService>> bizImplClasses = bankMetaDataCollector.getBizImplClasses();
        List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses = bankMetaDataCollector.getBatchSeqIDClasses();
        List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses = bankMetaDataCollector.getDetailSeqIDClasses();
        List<BankLoginConfig> bankLoginConfigs = bankMetaDataCollector.getBankLoginConfig();

        List<BankConfig> bankConfigs = bankMetaDataCollector.getBankConfig();
        PropertyConfig propertyConfig = bankMetaDataCollector.getPropertyConfig();

        this.bankVersionMapConfig.put(bankVersionID, bankLoginConfigs);
        this.bankPwdCertMapConfig.put(bankVersionID, bankConfigs);
        this.split4SubRange.put(bankVersionID,bankMetaDataCollector.getSplit4SubRange());
        // The property config is registered globally and per version only when present; a null
        // config leaves the BankVersion's property config null as well.
        if (Objects.nonNull(propertyConfig)) {
            this.globalPropertyConfig.registryPropertyConfig(propertyConfig);
            this.bankVersionMapPropertyConfig.put(bankVersionID, propertyConfig);
        }

        BankVersion bankVersion = new BankVersion();
        bankVersion.setBankLoginConfigs(bankLoginConfigs);
        bankVersion.setBankConfigs(bankConfigs);
        bankVersion.setBankVersionID(bankVersionID);
        bankVersion.setBankName(bankVersionMetaInfo.getBankName());
        bankVersion.setBankVersionMetaInfo(bankVersionMetaInfo);
        bankVersion.setConcurrentCount(bankVersionMetaInfo.getConcurrentCount());
        bankVersion.setBizImplClasses(bizImplClasses);
        bankVersion.setBatchSeqIDClasses(batchSeqIDClasses);
        bankVersion.setDetailSeqIDClasses(detailSeqIDClasses);
        bankVersion.setPropertyConfig(propertyConfig);
        bankVersion.setBankVersionName(bankVersionMetaInfo.getBankVersionName());
        // Every registered version starts available and with no property function items.
        bankVersion.setAvailable(true);
        bankVersion.setShowInJdy(bankMetaDataCollector.showInJdy());
        bankVersion.setBankPropertyFunItems(null);

        // Binds each collected interface to the implementation classes assignable to it, keeping
        // the plugin's order. Example: with interfaces A and B, class X implementing A and class Y
        // implementing A and B give A to [X, Y] and B to [Y]. A class implementing no listed
        // interface is left out, and routing in getImpl only applies to lists longer than one.
        Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap = Maps.newHashMap();
        bizInterfaceList.forEach(bizInterface -> bizImplClasses.forEach(implClass -> {
            if (bizInterface.isAssignableFrom(implClass)) {
                if (implMap.containsKey(bizInterface)) {
                    List<Class<? extends IBankService>> implList = implMap.get(bizInterface);
                    implList.add(implClass);
                } else {
                    List<Class<? extends IBankService>> implList = Lists.newArrayList();
                    implList.add(implClass);
                    implMap.put(bizInterface, implList);
                }
            }
        }));

        bankVersion.setImplMap(implMap);

        bankVersionMap.put(bankVersionID, bankVersion);

        // Versions sharing a short name are grouped; the first one registered sets the Bank's name
        // and description, and later ones only add their keywords and version.
        if (bankMap.containsKey(bankShortName)) {
            Bank bank = bankMap.get(bankShortName);
            bank.addBankNameKeyWord(keyNames);
            bank.addBankVersion(bankVersion);
        } else {
            Bank bank = new Bank();
            bank.setBankName(bankVersionMetaInfo.getBankName());
            bank.setBankShortName(bankShortName);
            bank.setBankDescription(bankVersionMetaInfo.getDescription());
            bank.setBankNameKeyWords(keyNames);
            bank.addBankVersion(bankVersion);
            bankMap.put(bankShortName, bank);
        }

        // Instantiates every bound class right away, so later lookups normally find the instance
        // in the cache.
        for (List<Class<? extends IBankService>> implClassList : implMap.values()) {
            this.initBizImpl(implClassList);
        }

    }

    /**
     * Skips classes already cached, so a class bound to several versions or interfaces is created
     * once. A constructor failure is logged and the class stays uncached, leaving getImpl to try
     * again on first use.
     */
    private void initBizImpl(List<Class<? extends IBankService>> implClassList) {
        for (Class<? extends IBankService> implClass : implClassList) {
            if (!bizImplClass2Impl.containsKey(implClass)) {
                IBankService impl = null;
                try {
                    impl = implClass.newInstance();
                    bizImplClass2Impl.putIfAbsent(implClass, impl);
                } catch (Exception e) {
                    logger.warn("业务实现类，实例化失败", e);
                }
            }
        }
    }

    /**
     * Goes through SpringContextUtil, so it works only once the context holds this bean.
     */
    public static BankBundleManager getInstance() {
        return SpringContextUtil.getBean(BankBundleManager.class);
    }

    /**
     * Linear scan with a case-insensitive comparison, unlike the exact map lookups elsewhere;
     * returns the short name of the first bank whose versions include the ID, or null.
     */
    public String getBankShortName(String bankVersionId) {
        for (Map.Entry<String, Bank> entry : bankMap.entrySet()) {
            Bank bank = entry.getValue();
            for (BankVersion version : bank.getBankVersions()) {
                if (version.getBankVersionID().equalsIgnoreCase(bankVersionId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown version or an unbound interface instead of throwing. The request
     * passed on is null, so with several implementations the route and match checks see a null
     * request.
     */
    public <T extends IBankService> T getSyncAccountImpl(String bankVersionID, Class<T> bizInterface) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                return null;
            } else {
                return (T) getImpl(bizInterface, implClassList, null);
            }
        } else {
            return null;
        }
    }

    /**
     * Selects an implementation by exact fully qualified class name among those bound to the
     * interface, bypassing routing and match. A null name, an unknown version, an unbound
     * interface or no class with that name each throw a pre-check exception.
     */
    public <T extends IBankService> T getImplByClassName(String bankVersionID, Class<T> tClass, String name) {


        if (name == null) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("s：%s的接口实现类为空，请通过日志检查", "BankBundleManager_31", "ebg-note-common"), bankVersionID));
        }

        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(tClass);
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("s:%1$s 银行不支持该业务接口%2$s", "BankBundleManager_25", "ebg-note-common"), bankVersionID, tClass.getSimpleName()));

            } else {
                Class<? extends IBankService> implClass = null;
                implClass = implClassList.stream().filter(impl -> impl.getName().equals(name)).findFirst().orElseThrow(() -> EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("s:%1$s 银行不支持该业务接口%2$s", "BankBundleManager_25", "ebg-note-common"), bankVersionID, tClass.getSimpleName())));
                return (T) getImpl(implClass);
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 s：%s", "BankBundleManager_26", "ebg-note-common"), bankVersionID));
        }
    }

    /**
     * Ignores routing and returns the instance of the first bound class in plugin order; an
     * unbound interface gives null, while an unknown version throws.
     */
    public <T extends IBankServiceDesc> T getImplOrNull(String bankVersionID, Class<T> bizInterface) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                return null;
            } else {
                return (T) this.getImpl(implClassList.get(0));
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s", "BankBundleManager_27", "ebg-note-common"), bankVersionID));
        }
    }

    /**
     * Gives a comma when the version was never registered. A registered version whose collector
     * returned null yields null, since containsKey is still true.
     */
    public String getBankSplit(String bankVersionID)
    {
        if(split4SubRange.containsKey(bankVersionID))
            return split4SubRange.get(bankVersionID);

        return ",";
    }

    /**
     * Not cached, unlike business implementations: each call builds a new instance of the first
     * listed creator class. A construction failure is logged and null returned; an unknown version
     * throws.
     */
    public <T extends IBankServiceDesc> T getBatchSeqIdImplOrNull(String bankVersionID) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankBatchSeqIDCreator>> implClassList = bankVersion.getBatchSeqIDClasses();
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                return null;
            } else {
                IBankBatchSeqIDCreator impl = null;
                try {
                    impl = implClassList.get(0).newInstance();
                } catch (Exception e) {
                    logger.warn("业务实现类，实例化失败", e);
                }
                return (T) impl;
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s", "BankBundleManager_27", "ebg-note-common"), bankVersionID));
        }
    }

    /**
     * Same rules as getBatchSeqIdImplOrNull, applied to the detail sequence ID creator classes.
     */
    public <T extends IBankServiceDesc> T getDetailSeqIdImplOrNull(String bankVersionID) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankDetailSeqIDCreator>> implClassList = bankVersion.getDetailSeqIDClasses();
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                return null;
            } else {
                IBankDetailSeqIDCreator impl = null;
                try {
                    impl = implClassList.get(0).newInstance();
                } catch (Exception e) {
                    logger.warn("业务实现类，实例化失败", e);
                }
                return (T) impl;
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s", "BankBundleManager_27", "ebg-note-common"), bankVersionID));
        }
    }

    /**
     * Null when the version is unknown or its collector supplied no login configs.
     */
    public List<BankLoginConfig> getBankLoginConfig(String bankVersionID) {
        return bankVersionMapConfig.get(bankVersionID);
    }

    public List<BankConfig> getBankConfig(String bankVersionID) {
        return bankPwdCertMapConfig.get(bankVersionID);
    }


    /**
     * Returns the cached instance, or creates one with newInstance and caches it; every caller of
     * a class gets the same instance, across versions and calls.
     */
    public IBankService getImpl(Class<? extends IBankService> implClass) {
        if (bizImplClass2Impl.containsKey(implClass)) {
            return bizImplClass2Impl.get(implClass);
        }
        IBankService impl = null;
        try {
            impl = implClass.newInstance();
        } catch (Exception e) {
            logger.warn("业务实现类，实例化失败", e);
        }
        bizImplClass2Impl.putIfAbsent(implClass, impl);
        return impl;
    }

    /**
     * Exactly one primary field is compared, chosen by priority: subBizType when a sub-business
     * match value is set, else use when a use value is set, else explanation. The result is then
     * ANDed with every RouteMeta parsed from the JSON extData, and once it is false the remaining
     * checks are skipped by short-circuiting. Request fields are read by name through FieldUtils.
     */
    private boolean routeMatch(Object request, BankInterfaceRoute route) {
        boolean result = true;


        if (Objects.nonNull(route.getSubBizMatchValue())) {
            result = result && RouteMatchType.getMatchType(route.getSubBizMatchType()).match(route.getSubBizMatchValue(), FieldUtils.getFieldValue(request, "subBizType"));
        } else if (Objects.nonNull(route.getUseMatchValue())) {
            result = result && RouteMatchType.getMatchType(route.getUseMatchType()).match(route.getUseMatchValue(), FieldUtils.getFieldValue(request, "use"));
        } else {
            result = result && RouteMatchType.getMatchType(route.getExplanationMatchType()).match(route.getExplanationMatchValue(), FieldUtils.getFieldValue(request, "explanation"));
        }

        if (Objects.nonNull(route.getExtData())) {
            List<RouteMeta> routeMetas = JsonUtil.json2Array(route.getExtData(), RouteMeta.class);
            for (RouteMeta meta : routeMetas) {
                result = result && RouteMatchType.getMatchType(meta.getMatchType()).match(meta.getMatchFieldValue(), FieldUtils.getFieldValue(request, meta.getMatchFieldName()));
            }
        }
        return result;
    }

    /**
     * A single bound class is returned directly, without consulting routes or the request.
     * Otherwise the stored route is tried; if there is none, it does not match, or it names a
     * class not in the list, the first implementation whose match(request) is true wins, in plugin
     * order.
     */
    public IBankService getImpl(Class<?> interfaceClass, List<Class<? extends IBankService>> implClassList, Object request) {
        if (implClassList.size() == 1) {
            return this.getImpl(implClassList.get(0));
        }

        // Customer and version come from EBContext rather than from parameters, so the context
        // must be set before calling.
        String customID = EBContext.getContext().getCustomID();
        String bankVersionID = EBContext.getContext().getBankVersionID();
        BankInterfaceRoute route = this.routeService.getRoute(customID, bankVersionID, interfaceClass.getName());
        IBankService impl = null;
        if (Objects.nonNull(route)) {
            if (routeMatch(request, route)) {
                impl = implClassList.stream()
                        .filter((implClass) -> implClass.getName().equals(route.getClassName()))
                        .findFirst()
                        .map(this::getImpl)
                        .orElse(null);
            }
        }

        if (Objects.isNull(impl)) {
            // Fails fast with IllegalArgumentException when the request does not fit the
            // interface's match parameter, before any match call is made.
            checkMatchParameterType(interfaceClass, request);

            // Instances are fetched lazily, so classes after the first matching one are not
            // created here; when nothing matches, a pre-check exception is thrown.
            impl = implClassList.stream()
                    .map(this::getImpl)
                    .filter(implClassObj -> implClassObj.match(request))
                    .findFirst()
                    .orElseThrow(() -> EBExceiptionUtil.preCheckException(ResManager.loadKDString("没有匹配的业务实现类", "BankBundleManager_18", "ebg-note-common")));

        }
        return impl;
    }

    /**
     * Only the first public method named match is checked. Its first parameter type must accept
     * the request, or an IllegalArgumentException names both types. A match method without
     * parameters, or a null request, skips the check.
     */
    private void checkMatchParameterType(Class<?> interfaceClass, Object request) {
        Method[] methods = interfaceClass.getMethods();
        String methodName = "match";

        for (Method method : methods) {
            if (methodName.equals(method.getName())) {
                if (Objects.nonNull(method)) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    if (parameterTypes == null || parameterTypes.length == 0) {
                        break;
                    }

                    Class<?> parameterType = parameterTypes[0];
                    // 期望的参数类型校验
                    if (Objects.nonNull(parameterType) && Objects.nonNull(request)) {
                        Preconditions.checkArgument(parameterType.isInstance(request), String.format(ResManager.loadKDString("传入的参数类型不正确,预期 %1$s, 实际 %2$S", "BankBundleManager_28", "ebg-note-common"), parameterType.getSimpleName(), request.getClass().getSimpleName()));
                    }
                }
                break;
            }
        }
    }

    /**
     * Empty list for an unknown version; otherwise the keywords held by the version's meta info.
     */
    public List<String> getBankKeyWords(String bankVersionID) {
        BankVersion bankVersion = bankVersionMap.get(bankVersionID);
        if (Objects.nonNull(bankVersion)) {
            return bankVersion.getBankVersionMetaInfo().getKeyNames();
        } else {
            return Lists.newArrayList();
        }
    }

    /**
     * The version must be registered, otherwise bankVersion is null and this throws
     * NullPointerException. Only the meta info changes here; the keywords given to the Bank at
     * registration are not touched.
     */
    public void setBankKeyWords(String bankVersionID, List<String> keyWords) {
        BankVersion bankVersion = bankVersionMap.get(bankVersionID);
        bankVersion.getBankVersionMetaInfo().setKeyNames(keyWords);
    }

    /**
     * Empty string, not null, for an unknown version.
     */
    public String getBankVersionName(String bankVersionID) {
        BankVersion bankVersion = bankVersionMap.get(bankVersionID);
        if (Objects.nonNull(bankVersion)) {
            return bankVersion.getBankVersionName();
        } else {
            return "";
        }
    }

    /**
     * Returns a view of the live map, so versions registered or replaced later show through.
     */
    public Collection<Bank> getBanks() {
        return this.bankMap.values();
    }

    public Collection<BankVersion> getBankVersions() {
        return this.bankVersionMap.values();
    }

    public List<AtomicBizMeta> getBizMetas() {
        return this.bizMetas;
    }

    /**
     * Main lookup with request-based selection. An unknown version throws, and so does an unbound
     * interface, except interfaces whose name contains INoteDetailPretreat or whose simple name is
     * IPretreat, which return null.
     */
    public <T extends IBankService> T getImpl(String bankVersionID, Class<T> bizInterface, Object request) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (!Objects.isNull(implClassList) && !implClassList.isEmpty()) {
                return (T) this.getImpl(bizInterface, implClassList, request);
            } else if (bizInterface.getName().contains("INoteDetailPretreat") || "IPretreat".equals(bizInterface.getSimpleName())) {
                return null;
            } else {
                throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("s:%1$s 银行不支持该业务接口%2$s", "BankBundleManager_25", "ebg-note-common"), bankVersionID, bizInterface.getSimpleName()));
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s", "BankBundleManager_27", "ebg-note-common"), bankVersionID));
        }
    }

}
