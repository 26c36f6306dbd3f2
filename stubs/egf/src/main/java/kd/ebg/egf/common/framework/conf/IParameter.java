// Replacement for the gateway framework (kd.ebg.egf): the bank login settings of one request, read by key.
package kd.ebg.egf.common.framework.conf;

public interface IParameter {

    /** The stored value of the setting, or null when none is stored. */
    String getBankParameter(String key);
}
