/*
 * A flat copy of one BankVersion's published fields, filled by FrameworkInfoContributor and listed
 * under the "bankVersions" detail.
 */
package kd.ebg.note.common.framework.info;

/**
 * What is published about one registered bank version.
 */
public class BankVersionInfo {

    private String bankVersionID;
    /**
     * Taken from the version's meta info, so this and description stay null when the version has
     * none.
     */
    private String bankShortName;
    private String bankName;
    private String bankVersionName;
    private String description;
    /**
     * Copied from BankVersion.getConcurrentCount(), not from the meta info, and 0 when never set
     * there.
     */
    private int concurrentCount;
    /**
     * Copied from BankVersion.isAvailable(), so false unless the version was marked available.
     */
    private boolean available;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
