/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS7 padding through the Bouncy Castle
 * provider. The key is the string from GetStore.getAES(), used as raw UTF-8 bytes.
 * encryptAES256Str and the one-argument decryptAES256 fetch that key and delegate to the byte-key
 * overloads, which build their cipher through getAESCipher. Ciphertext is exchanged as Base64
 * text. The key must come to 16, 24 or 32 bytes, or cipher initialisation fails.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import java.io.UnsupportedEncodingException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 用于AES加密解密
 *
 */
public class SignWithAES {
    static String ECB_MODE = "AES/ECB/PKCS7Padding";
    static String GCM_MODE = "AES/GCM/PKCS7Padding";

    /**
     * Only the mode text GCM, in any case, selects the GCM transformation. Any other value,
     * including the ECB passed by both callers here, selects ECB. Security.addProvider runs on
     * every call and has no effect once a provider with that name is installed.
     */
    private static Cipher getAESCipher(String mode, SecretKeySpec key, int type) {
        Security.addProvider(new BouncyCastleProvider());
        Cipher cipherInstance = null;
        try {
            if ("GCM".equalsIgnoreCase(mode)) {
                cipherInstance = Cipher.getInstance(GCM_MODE, "BC");
                cipherInstance.init(type, key, new GCMParameterSpec(128, "".getBytes("UTF-8")));
            } else {
                cipherInstance = Cipher.getInstance(ECB_MODE, "BC");
                cipherInstance.init(type, key);
            }
        } catch (Exception e) {
            // Lookup and init failures, such as a key of the wrong length, surface as a service
            // exception carrying a localized message and the cause.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("初始化AES Cipher出现异常", "SignWithAES_0", "ebg-note-banks-cmb-opa",new Object[0]), e);
        }
        return cipherInstance;
    }

    public static String encryptAES256Str(String content) {
        String key = GetStore.getAES();
        byte[] bytes = new byte[0];
        try {
            bytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException("encoding error");
        }
        // The ciphertext bytes are Base64-encoded so the result can be sent as text.
        return Base64.encode(encryptAES256(content, bytes));
    }

    /**
     * 通过接受到的报文加密信息进行解密
     *
     * @param content
     * @return
     */
    public static String decryptAES256(String content) {
        String key = GetStore.getAES();
        byte[] bytes = new byte[0];
        try {
            bytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException("encoding error");
        }
        return decryptAES256(content, bytes, true);
    }

    /**
     * 使用AES加密
     *
     * @param content       待加密的内容
     * @param bytePassword  加密密码
     * @return
     */
    public static byte[] encryptAES256(String content, byte[] bytePassword) {
        try {
            SecretKeySpec key = new SecretKeySpec(bytePassword, "AES");
            Cipher cipherInstance = getAESCipher("ECB", key, Cipher.ENCRYPT_MODE);
            byte[] byteContent = content.getBytes("UTF-8");
            return cipherInstance.doFinal(byteContent);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    /**
     * 使用AES解密
     *
     * @param content       待解密的内容
     * @param bytePassword  解密密码
     * @return
     */
    public static String decryptAES256(String content, byte[] bytePassword, boolean logError) {
        // Null or empty input is rejected before decoding, so an empty response gives a localized
        // error instead of a Base64 or cipher failure.
        if ((content == null) || (content.length() == 0)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回数据为空，无法解密", "SignWithAES_1", "ebg-note-banks-cmb-opa",new Object[0]));
        }
        byte[] bContent = null;
        try {
            // Decoding errors and decryption errors, such as a wrong key or bad padding, are both
            // rewrapped with the original message.
            bContent = Base64.decode(content);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
        try {
            SecretKeySpec key = new SecretKeySpec(bytePassword, "AES");
            Cipher cipherInstance = getAESCipher("ECB", key, Cipher.DECRYPT_MODE);
            byte[] crypted = cipherInstance.doFinal(bContent);
            // The decrypted bytes are read as UTF-8, matching the encoding used by encryptAES256.
            return new String(crypted, "UTF-8");
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }
}
