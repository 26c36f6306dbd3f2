/*
 * Holds everything known about one registered bank version as plain fields with getters and
 * setters and no logic: names, the plug-in's meta info, limits and flags, login and bank settings,
 * implementation and sequence-id classes, property config, and the map from business interface to
 * implementations. The list and class types match the getters of BankMetaDataCollector.
 * FrameworkInfoContributor reads the id, names, concurrency, availability and meta info to publish
 * a BankVersionInfo. Setters store the references they are given without copying.
 */
package kd.ebg.note.common.framework.frame;

import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.PropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * One registered bank version: its meta info, settings and the implementation classes per business
 * interface.
 */
public class BankVersion {

    private String bankVersionID;
    /**
     * Kept apart from the meta info's bank name; nothing here keeps the two in step.
     */
    private String bankName;
    private String bankVersionName;
    /**
     * May be null; FrameworkInfoContributor checks it before taking the short name and
     * description.
     */
    private BankVersionMetaInfo bankVersionMetaInfo;
    /**
     * A separate field from the meta info's concurrentCount, 0 until set; this one is what
     * FrameworkInfoContributor publishes.
     */
    private int concurrentCount;
    /**
     * Both flags start false, so a version counts as unavailable and hidden until set otherwise.
     */
    private boolean available;
    private boolean showInJdy;
    /**
     * All list, config and map fields start null; callers must set or check them before use.
     */
    private List<BankLoginConfig> bankLoginConfigs;
    private List<BankConfig> bankConfigs;
    private List<Class<? extends IBankService>> bizImplClasses;
    private List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses;
    private List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses;
    private PropertyConfig propertyConfig;
    /**
     * Uses PropertyConfigItem, the same item type that PropertyConfig implementations such as
     * BankAcntPropertyConfig return.
     */
    private List<PropertyConfigItem> bankPropertyFunItems;
    /**
     * Each business interface maps to a list, so several implementation classes can serve one
     * interface; the key type matches AtomicBizMeta.getBizInterface().
     */
    private Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public BankVersionMetaInfo getBankVersionMetaInfo() {
        return bankVersionMetaInfo;
    }

    public void setBankVersionMetaInfo(BankVersionMetaInfo bankVersionMetaInfo) {
        this.bankVersionMetaInfo = bankVersionMetaInfo;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isShowInJdy() {
        return showInJdy;
    }

    public void setShowInJdy(boolean showInJdy) {
        this.showInJdy = showInJdy;
    }

    public List<BankLoginConfig> getBankLoginConfigs() {
        return bankLoginConfigs;
    }

    public void setBankLoginConfigs(List<BankLoginConfig> bankLoginConfigs) {
        this.bankLoginConfigs = bankLoginConfigs;
    }

    public List<BankConfig> getBankConfigs() {
        return bankConfigs;
    }

    public void setBankConfigs(List<BankConfig> bankConfigs) {
        this.bankConfigs = bankConfigs;
    }

    public List<Class<? extends IBankService>> getBizImplClasses() {
        return bizImplClasses;
    }

    public void setBizImplClasses(List<Class<? extends IBankService>> bizImplClasses) {
        this.bizImplClasses = bizImplClasses;
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return batchSeqIDClasses;
    }

    public void setBatchSeqIDClasses(List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses) {
        this.batchSeqIDClasses = batchSeqIDClasses;
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return detailSeqIDClasses;
    }

    public void setDetailSeqIDClasses(List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses) {
        this.detailSeqIDClasses = detailSeqIDClasses;
    }

    public PropertyConfig getPropertyConfig() {
        return propertyConfig;
    }

    public void setPropertyConfig(PropertyConfig propertyConfig) {
        this.propertyConfig = propertyConfig;
    }

    public List<PropertyConfigItem> getBankPropertyFunItems() {
        return bankPropertyFunItems;
    }

    public void setBankPropertyFunItems(List<PropertyConfigItem> bankPropertyFunItems) {
        this.bankPropertyFunItems = bankPropertyFunItems;
    }

    public Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> getImplMap() {
        return implMap;
    }

    public void setImplMap(Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap) {
        // Stores the map itself, so later changes the caller makes to it show through
        // getImplMap().
        this.implMap = implMap;
    }
}
