// Replacement for the gateway framework (kd.ebg.egf): input checks used when bank plug-ins are registered.
package kd.ebg.egf.common.utils;

import java.util.regex.Pattern;

public final class CheckUtil {

    private static final Pattern NUMBER_WORD = Pattern.compile("[A-Za-z0-9_]+");

    private CheckUtil() {
    }

    /** Only letters, digits and "_" (bank version ids such as ABC_DC), at least one. */
    public static boolean checkNumberWord(String value) {
        return value != null && NUMBER_WORD.matcher(value).matches();
    }
}
