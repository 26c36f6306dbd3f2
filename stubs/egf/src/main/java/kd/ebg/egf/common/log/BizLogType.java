// Replacement for the gateway framework (kd.ebg.egf): kinds of business log a thread can be marked with.
package kd.ebg.egf.common.log;

public enum BizLogType {
    NOTE_APP_STARTER
}
