// Replacement for the gateway framework (kd.ebg.egf): groups of bank login settings; the name is what BankLoginConfig's type holds.
package kd.ebg.egf.common.framework.meta;

public enum MetaDataConfigType {
    /** Keys and algorithms for signing and encrypting the bank's messages. */
    PGP_CONFIG("pgp_config");

    private final String name;

    MetaDataConfigType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
