/*
 * Signs text with SHA256withRSA using a PKCS8 private key and checks bank signatures against an
 * X509 public key. Keys are Base64 strings read from GetStore. The one-argument encryptAES256Str
 * uses the user key from GetStore.getRSA(), and encryptPlateFormRsaStr uses
 * GetStore.getPlateFormRSA(). Both reject an empty key and then share the two-argument
 * encryptAES256Str, which parses the key through getPrivateKeyFromBytes. signRsa2048Verify takes
 * raw bytes, while verify takes UTF-8 text and a Base64 signature, and both check against
 * GetStore.getBank(). encryptAES256 is a separate AES-ECB helper that needs a provider named BC to
 * be installed already.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 用于RSA签名和验签
 *
 */
public class SignWithRSA {
    private static PrivateKey privateKey;

    /**
     * 读取私钥
     *
     * @param crtBase64 Base64编码的私钥
     * @param type      密钥格式 "PKCS"为PKCS8，其他为X509
     * @return PrivateKey 私钥
     */
    public static PrivateKey getPrivateKeyFromBytes(String crtBase64, String type) {
        try {
            // A type of PKCS, in any case, gives a PKCS8 spec, and any other value gives an X509
            // spec. A null type throws inside the try and is reported as a read failure.
            byte[] baKey = Base64.decode(crtBase64);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(type.equalsIgnoreCase("PKCS") ?
                    new PKCS8EncodedKeySpec(baKey) :
                    new X509EncodedKeySpec(baKey));
        } catch (Exception e) {
            // The localized read-failure text is formatted with the cause's message, and the cause
            // is kept.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取私钥失败%s", "SignWithRSA_0", "ebg-note-banks-cmb-opa",new Object[0]), e.getMessage()), e);
        }
    }

    /**
     * 验证签名
     *
     * @param baSource    原文
     * @param baSignature 签名值
     * @return boolean 是否通过验证
     */
    public static boolean signRsa2048Verify(byte[] baSource, byte[] baSignature) {
        // A signature that does not match returns false. Key parsing, algorithm and
        // malformed-signature errors are thrown as a service exception instead.
        String pubKeystr = GetStore.getBank();// 招行的公钥
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pubKeystr));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(key);
            signature.update(baSource);
            return signature.verify(baSignature);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("验签失败 %s", "SignWithRSA_1", "ebg-note-banks-cmb-opa",new Object[0]), e.getMessage()), e);
        }
    }

    public static boolean verify(String strToSign, String strSign) {

        String pubKeystr = GetStore.getBank();// 招行的公钥
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(pubKeystr);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            // The check is the same as in signRsa2048Verify, except that the text is verified as
            // its UTF-8 bytes and the signature arrives Base64-encoded.
            signature.update(strToSign.getBytes("UTF-8"));
            return signature.verify(Base64.decode(strSign));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("验签失败:%s", "SignWithRSA_2", "ebg-note-banks-cmb-opa",new Object[0]), e.getMessage()), e);
        }

    }

    /**
     * 签名
     *
     * @param strToSign 原文
     * @return String 签名值
     */
    public static String encryptAES256Str(String strToSign) {

        String privateKeystr = GetStore.getRSA();// 用户私钥
        // An empty user key is rejected here with a localized message, before any parsing is
        // attempted.
        if (StringUtils.isEmpty(privateKeystr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("找不到RSA密钥", "SignWithRSA_3", "ebg-note-banks-cmb-opa",new Object[0]));
        }
        return encryptAES256Str(privateKeystr, strToSign);
    }

    /**
     * 签名
     *
     * @param strToSign
     * @return String
     */
    public static String encryptAES256Str(String privateKeyStr, String strToSign) {
        try {
            // 读取私钥
            PrivateKey privateKey = getPrivateKeyFromBytes(privateKeyStr, "PKCS");

            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(privateKey);
            signature.update(strToSign.getBytes("UTF-8"));

            // The raw signature bytes are returned Base64-encoded.
            return Base64.encode(signature.sign());
        } catch (Exception e) {
            // Parsing and signing failures are both reported with the localized signing-failure
            // text plus the cause's message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名失败%s", "SignWithRSA_4", "ebg-note-banks-cmb-opa",new Object[0]), e.getMessage()), e);
        }
    }

    // 生成签名(平台私钥)
    public static String encryptPlateFormRsaStr(String strToSign) {

        String privateKeystr = GetStore.getPlateFormRSA();// 平台私钥
        if (StringUtils.isEmpty(privateKeystr)) {
            // The platform key path has its own localized error text but otherwise follows the
            // same steps as the user-key path.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("找不到平台RSA密钥", "SignWithRSA_5", "ebg-note-banks-cmb-opa",new Object[0]));
        }
        return encryptAES256Str(privateKeystr, strToSign);
    }


    public static byte[] encryptAES256(String content, byte[] bytePassword) {
        try {
            // Unlike SignWithAES, this method does not register a provider, so BC must already be
            // installed, for example by the static block in SMUtil or by SignWithAES.getAESCipher.
            Cipher cipherInstance = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            SecretKeySpec key = new SecretKeySpec(bytePassword, "AES");
            cipherInstance.init(Cipher.ENCRYPT_MODE, key);
            byte[] byteContent = content.getBytes("UTF-8");
            return cipherInstance.doFinal(byteContent);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }
}
