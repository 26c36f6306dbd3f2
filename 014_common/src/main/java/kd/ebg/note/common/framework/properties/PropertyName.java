package kd.ebg.note.common.framework.properties;

/**
 * The kinds of property configs: system-wide, common business, per bank version, per bank account.
 */
public enum PropertyName {
    /**
     * SystemPropertyConfig uses SYSTEM, BankPropertyConfig BANK_BUSINESS, BankAcntPropertyConfig
     * BANK_ACNT.
     */
    SYSTEM,
    COMMON_BUSINESS,
    BANK_BUSINESS,
    BANK_ACNT
}
