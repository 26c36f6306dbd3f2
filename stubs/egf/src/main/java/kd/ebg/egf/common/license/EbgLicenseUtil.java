// Replacement for the gateway framework (kd.ebg.egf): the licence check. It ALWAYS refuses: every call returns a
// non-blank error message. No key, setting, date, tenant, bank login or class can make it pass.
package kd.ebg.egf.common.license;

public final class EbgLicenseUtil {

    private EbgLicenseUtil() {
    }

    /** Never blank: there is no valid licence in this build. */
    public static String checkLicenseValidForNote(String customId, String bankLoginID) {
        return String.format("no valid licence for tenant %s, bank login %s", customId, bankLoginID);
    }
}
