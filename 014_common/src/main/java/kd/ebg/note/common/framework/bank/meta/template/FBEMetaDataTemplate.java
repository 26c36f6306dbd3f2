package kd.ebg.note.common.framework.bank.meta.template;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;

/**
 * Template for bank plug-ins that reach the bank through a front-end: the plug-in sets its names
 * in metaDataInit() and its protocol, timeout and charset in baseConfigInit(); the template builds
 * the version meta info and the standard front-end login settings (ip, port, protocol, timeout,
 * charset) from them, followed by the plug-in's own extra settings.
 */
public abstract class FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Defaults that stay in place when baseConfigInit sets nothing.
     */
    private String exchangeProtocol = "TCP";
    /**
     * Minutes.
     */
    private int timeOut = 3;
    private String charSet = "UTF-8";

    private String bankName;
    private String bankVersionID;
    private String bankShortName;
    private String bankVersionName;
    private String description;
    private List<String> keyNames = new ArrayList<>();

    public abstract void baseConfigInit();

    public abstract void metaDataInit();

    /**
     * The concurrency limit comes from the system property "<bankVersionID>_concurrentCount"; 0
     * when it is absent or not a number.
     */
    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Runs on every call and must set the name fields, because the builder below reads them
        // right after.
        metaDataInit();
        int concurrentCount = 0;
        try {
            // Read at call time, so a property set later shows up on the next call.
            String value = System.getProperty(bankVersionID + "_concurrentCount");
            if (value != null && !value.trim().isEmpty()) {
                // A zero or negative number is kept as given: "" gives 0, " 8 " gives 8, "x" gives
                // 0.
                concurrentCount = Integer.parseInt(value.trim());
            }
        } catch (NumberFormatException e) {
            concurrentCount = 0;
        }
        // keyNames is handed over as this template's own list, not a copy.
        return BankVersionMetaInfo.builder()
                .bankShortName(bankShortName)
                .bankName(bankName)
                .bankVersionID(bankVersionID)
                .bankVersionName(bankVersionName)
                .description(description)
                .keyNames(keyNames)
                .concurrentCount(concurrentCount)
                .build();
    }

    /**
     * The front-end settings first, then the plug-in's extra ones; a new list on every call.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Runs on every call so the plug-in's protocol, timeout and charset are set before the
        // front-end settings are built.
        baseConfigInit();
        List<BankLoginConfig> configs = new ArrayList<>(getBankFrontConfig());
        configs.addAll(getBankLoginExtraConfig());
        return configs;
    }

    /**
     * Where the front-end is and how to talk to it; protocol and charset are fixed by the plug-in.
     */
    public List<BankLoginConfig> getBankFrontConfig() {
        List<BankLoginConfig> configs = new ArrayList<>();
        // ip and exchangePort start empty, left for each login to fill in.
        configs.add(BankLoginConfigUtil.getBankLoginConfig("ip",
                ResManager.loadKDString("前置机IP", "FBEMetaDataTemplate_0", "ebg-note-common"), ""));
        configs.add(BankLoginConfigUtil.getBankLoginConfig("exchangePort",
                ResManager.loadKDString("前置机端口", "FBEMetaDataTemplate_1", "ebg-note-common"), ""));
        configs.add(BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol",
                ResManager.loadKDString("通讯协议", "FBEMetaDataTemplate_2", "ebg-note-common"), exchangeProtocol).set2ReadOnly());
        // The default is in minutes, 3 unless the plug-in changed it; unlike protocol and charset,
        // it stays editable.
        configs.add(BankLoginConfigUtil.getBankLoginConfig("timeout",
                ResManager.loadKDString("超时设置（分钟）", "FBEMetaDataTemplate_3", "ebg-note-common"), String.valueOf(timeOut)));
        configs.add(BankLoginConfigUtil.getBankLoginConfig("charset",
                ResManager.loadKDString("字符集", "FBEMetaDataTemplate_4", "ebg-note-common"), charSet).set2ReadOnly());
        return configs;
    }

    /**
     * Settings of the plug-in beyond the front-end ones; none by default.
     */
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return new ArrayList<>();
    }

    public void setExchangeProtocol(String exchangeProtocol) {
        this.exchangeProtocol = exchangeProtocol;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }
}
