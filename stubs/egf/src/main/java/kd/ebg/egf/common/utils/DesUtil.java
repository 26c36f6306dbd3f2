// Replacement for the gateway framework (kd.ebg.egf): decrypts stored certificate and key files (DESede/ECB/PKCS5Padding; the key is the first 24 bytes of SHA-256 over "customID:cipherVersion:certID", an absent id counting as empty).
package kd.ebg.egf.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public final class DesUtil {

    private DesUtil() {
    }

    public static byte[] decryptProxyCert(byte[] data, String customID, int cipherVersion, String certID) {
        try {
            String seed = (customID == null ? "" : customID) + ":" + cipherVersion + ":" + (certID == null ? "" : certID);
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)), 24);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("Decrypting the stored file failed: " + e.getMessage(), e);
        }
    }
}
