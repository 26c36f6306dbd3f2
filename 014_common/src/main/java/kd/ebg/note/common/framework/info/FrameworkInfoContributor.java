/*
 * Builds a fresh list on each contribute() call from BankBundleManager.getBankVersions(). It turns
 * each BankVersion into a BankVersionInfo and stores the sorted list in the given Info.Builder.
 */
package kd.ebg.note.common.framework.info;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.frame.BankVersion;

import org.springframework.stereotype.Component;

/**
 * Contributes "bankVersions": one BankVersionInfo per registered bank version, ordered by id.
 */
@Component
public class FrameworkInfoContributor {

    private final BankBundleManager bankBundleManager;

    public FrameworkInfoContributor(BankBundleManager bankBundleManager) {
        this.bankBundleManager = bankBundleManager;
    }

    public void contribute(Info.Builder builder) {
        List<BankVersionInfo> infos = new ArrayList<>();
        // Reads the registry on every call, so versions registered later appear the next time.
        for (BankVersion version : bankBundleManager.getBankVersions()) {
            BankVersionInfo info = new BankVersionInfo();
            info.setBankVersionID(version.getBankVersionID());
            info.setBankName(version.getBankName());
            info.setBankVersionName(version.getBankVersionName());
            info.setConcurrentCount(version.getConcurrentCount());
            info.setAvailable(version.isAvailable());
            BankVersionMetaInfo meta = version.getBankVersionMetaInfo();
            if (meta != null) {
                info.setBankShortName(meta.getBankShortName());
                info.setDescription(meta.getDescription());
            }
            infos.add(info);
        }
        // Sorts by id in natural String order; a null id among two or more versions makes
        // Comparator.comparing throw NullPointerException.
        infos.sort(Comparator.comparing(BankVersionInfo::getBankVersionID));
        // Replaces any "bankVersions" detail already in the builder.
        builder.withDetail("bankVersions", infos);
    }
}
