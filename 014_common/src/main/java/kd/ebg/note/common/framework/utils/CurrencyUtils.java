package kd.ebg.note.common.framework.utils;

import java.util.Currency;

/**
 * Currency codes. Requests carry ISO 4217 codes; the banks take the same codes, so converting to
 * the bank's currency keeps a valid ISO code (upper case) and gives null for anything else.
 */
public class CurrencyUtils {

    /**
     * Throws IllegalArgumentException when the code is not an ISO 4217 currency code.
     */
    public static void checkIsoCurrency(String code) {
        // A null code is rejected here because Currency.getInstance(null) would throw
        // NullPointerException instead of IllegalArgumentException.
        if (code == null || code.trim().isEmpty()) {
            throw new IllegalArgumentException("currency code is empty");
        }
        // Only the check matters; an unknown code makes getInstance throw
        // IllegalArgumentException.
        Currency.getInstance(code.trim().toUpperCase());
    }

    /**
     * The bank currency of a standard currency code, or null when there is none.
     */
    public static String convert2Bank(String currency) {
        try {
            checkIsoCurrency(currency);
            // E.g. " usd " gives "USD".
            return currency.trim().toUpperCase();
        } catch (IllegalArgumentException e) {
            // Null, blank or unknown codes give null instead of throwing.
            return null;
        }
    }

    /**
     * Same as convert2Bank(currency): no bank version or customer has a mapping of its own.
     */
    public static String convert2Bank(String currency, String bankVersionID, String customID) {
        return convert2Bank(currency);
    }
}
