/*
 * Serializable carrier for one bank login certificate with its customer, certificate id and
 * password. Each setter stores its String and each getter returns it unchanged, and nothing in the
 * class decrypts fileContent or checks certPassword against it.
 */
package kd.ebg.note.common.model;

import java.io.Serializable;

/**
 * 银行登录证书：证书内容(加密文本)、客户、证书 id 与口令。
 */
public class CertInfo implements Serializable {
    private String fileContent;
    private String customID;
    private String certPassword;
    private String certID;

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public void setCertPassword(String certPassword) {
        this.certPassword = certPassword;
    }

    public String getCertID() {
        return certID;
    }

    public void setCertID(String certID) {
        this.certID = certID;
    }
}
