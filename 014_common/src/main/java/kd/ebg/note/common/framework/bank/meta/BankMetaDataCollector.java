package kd.ebg.note.common.framework.bank.meta;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.common.framework.properties.PropertyConfig;

/**
 * What a bank plug-in tells BankBundleManager about itself: its version meta info, the classes it
 * implements and the settings a bank login of this version needs. Every implementation found on
 * the class path is registered as a bean at start.
 */
public interface BankMetaDataCollector {

    BankVersionMetaInfo getBankVersionMetaInfo();

    /**
     * Further versions that share this plug-in's classes and settings; none by default.
     */
    default List<BankVersionMetaInfo> getBankVersionExtMetaInfos() {
        // A new list on every call, so a caller may add to it.
        return new ArrayList<>();
    }

    /**
     * Each class is mapped onto a business interface declared by an AtomicBizMetaCollector.
     */
    List<Class<? extends IBankService>> getBizImplClasses();

    List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses();

    List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses();

    List<BankLoginConfig> getBankLoginConfig();

    /**
     * Password and certificate settings of the version; none by default.
     */
    default List<BankConfig> getBankConfig() {
        // A new list on every call, so a caller may add to it.
        return new ArrayList<>();
    }

    PropertyConfig getPropertyConfig();

    /**
     * Separator the bank uses between sub-ranges of a note; callers replace "," with it, so the
     * default is "," (no change).
     */
    default String getSplit4SubRange() {
        return ",";
    }

    /**
     * Whether the version shows in Jdy; false unless a plug-in overrides it.
     */
    default boolean showInJdy() {
        return false;
    }
}
