/*
 * Maps charset and exchange-protocol names to two-digit codes kept in static tables that are
 * filled once at class load. Lookups upper-case and then trim the key, so " utf-8" yields 02;
 * unknown names return null and a null key throws.
 */
package kd.ebg.note.banks.pab.dc.service.note.util;

import java.util.HashMap;
import java.util.Map;

public class SzdbNewMessageUtil {
    private static Map<String, String> charSetMap = new HashMap<>();
    private static Map<String, String> exchangeProtocol = new HashMap<>();

    private SzdbNewMessageUtil() {
    }

    public static String getCharsetParameterValue(String key) {
        return charSetMap.get(key.toUpperCase().trim());
    }

    public static String getexchangeprotocolParameterValue(String key) {
        return exchangeProtocol.get(key.toUpperCase().trim());
    }

    static {
        charSetMap.put("GBK", "01");
        charSetMap.put("UTF-8", "02");
        charSetMap.put("UNICODE", "03");
        charSetMap.put("ISO-8859-1", "04");
        exchangeProtocol.put("TCP", "01");
        exchangeProtocol.put("HTTP", "02");
        exchangeProtocol.put("WEBSERVICE", "03");
    }
}
