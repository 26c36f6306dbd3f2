// Replacement for the gateway framework (kd.ebg.egf): kinds of stored certificate; the type text is what the certificate store's "type" field holds.
package kd.ebg.egf.common.constant;

public enum CertType {
    BANKLOGIN_CER("bankLoginCer"),
    /** Certificates and keys of the platform for a bank version, shared by all its logins. */
    PLATFORM_CER("plateFormCer");

    private final String type;

    CertType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
