// Replacement for the gateway framework (kd.ebg.egf): a stored, ciphered file split into its cipher version and Base64 cipher text; fileBytes are the decoded bytes the caller fills in.
package kd.ebg.egf.common.framework.security.manage;

public class CipherInfo {
    private int cipherVersion;
    private String cipherData;
    private byte[] fileBytes;

    public int getCipherVersion() { return cipherVersion; }
    public void setCipherVersion(int cipherVersion) { this.cipherVersion = cipherVersion; }
    public String getCipherData() { return cipherData; }
    public void setCipherData(String cipherData) { this.cipherData = cipherData; }
    public byte[] getFileBytes() { return fileBytes; }
    public void setFileBytes(byte[] fileBytes) { this.fileBytes = fileBytes; }
}
