/*
 * Carries the names, keywords and concurrency limit a bank plug-in declares, filled through
 * Builder; FBEMetaDataTemplate builds one from the plug-in's metaDataInit() values and a system
 * property. Only keyNames has a setter, so the other fields are fixed once built.
 */
package kd.ebg.note.common.framework.bank.meta;

import java.util.List;

/**
 * Names of one bank version, as a bank plug-in declares them.
 */
public class BankVersionMetaInfo {

    private String bankShortName;
    private String bankName;
    private String bankVersionID;
    private String bankVersionName;
    private String description;
    /**
     * Kept as the very list passed to the builder or setter, with no copy, so later changes to
     * that list show here; Bank.setBankNameKeyWords copies before it adds keywords.
     */
    private List<String> keyNames;
    /**
     * Concurrent requests the bank front-end allows; 0 means not set.
     */
    private int concurrentCount;

    /**
     * Each call gives a fresh Builder holding a fresh instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getKeyNames() {
        return keyNames;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    @Override
    public String toString() {
        // Leaves out description and keyNames.
        return "BankVersionMetaInfo{bankShortName=" + bankShortName + ", bankVersionID=" + bankVersionID
                + ", bankName=" + bankName + ", bankVersionName=" + bankVersionName + ", concurrentCount=" + concurrentCount + "}";
    }

    public static class Builder {
        /**
         * The builder writes straight into this one instance and build() returns it, so calling
         * build() twice gives the same object, and a builder call after build() changes an object
         * already handed out.
         */
        private final BankVersionMetaInfo info = new BankVersionMetaInfo();

        public Builder bankShortName(String bankShortName) {
            info.bankShortName = bankShortName;
            return this;
        }

        public Builder bankName(String bankName) {
            info.bankName = bankName;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            info.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankVersionName(String bankVersionName) {
            info.bankVersionName = bankVersionName;
            return this;
        }

        public Builder description(String description) {
            info.description = description;
            return this;
        }

        public Builder keyNames(List<String> keyNames) {
            info.keyNames = keyNames;
            return this;
        }

        public Builder concurrentCount(int concurrentCount) {
            info.concurrentCount = concurrentCount;
            return this;
        }

        public BankVersionMetaInfo build() {
            return info;
        }
    }
}
