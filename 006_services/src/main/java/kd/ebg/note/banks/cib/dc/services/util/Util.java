package kd.ebg.note.banks.cib.dc.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import kd.ebg.egf.common.log.EBGLogger;

/**
 * Small helpers of the online financing flow: reading one value out of a reserved field written
 * as "k1=v1|k2=v2", and the MD5 of a contract file.
 */
public class Util {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(Util.class);

    /**
     * The value of name in "fileName=a.pdf|clientref=R1_1", e.g. "a.pdf" for "fileName"; "" when
     * the source is empty or has no such key.
     */
    public static String getFileName(String source, String name) {
        if (source == null) {
            return "";
        }
        // split takes a regular expression, so the bar has to be escaped; a bare "|" would split
        // between every character. Entries with no '=' or with '=' first are skipped. Only the
        // first '=' separates, so a value may itself hold '='. The first matching key wins. name
        // must not be null.
        for (String entry : source.split("\\|")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && name.equals(entry.substring(0, eq))) {
                return entry.substring(eq + 1);
            }
        }
        return "";
    }

    /**
     * Lower-case hex MD5 of the file's bytes; "" when the file cannot be read.
     */
    public static String getMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // "%02x" keeps the leading zero of small bytes, so each byte gives two characters
                // and the whole digest 32.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            logger.error("计算文件MD5失败：" + file, e);
            return "";
        }
    }
}
