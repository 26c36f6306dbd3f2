/*
 * Signs with DCCryptor.CMBSM2SignWithSM3 and encrypts or decrypts with
 * DCCryptor.CMBSM4EncryptWithCBC and CMBSM4DecryptWithCBC, using keys read from GetStore. The
 * Bouncy Castle provider is registered when the class loads. Every operation takes its ID or IV
 * from getID_IV, which reads the lgnnam bank parameter, so the request context must hold that
 * parameter before any call. signUser and signKingdee differ only in which private key they load.
 * encrypt and deCipher share the key from GetStore.getAES() and exchange Base64 text.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.Security;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 国密相关工具类
 */
public class SMUtil  {

    static {
        // Registration is skipped when a provider named BC is already installed.
        if(Security.getProvider("BC") == null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static String getAES_KEY_NULL_MSG(){return ResManager.loadKDString("对称密钥文件内容为空", "SMUtil_0", "ebg-note-banks-cmb-opa",new Object[0]); }
    private static String getPLAT_KEY_NULL_MSG(){ return ResManager.loadKDString("平台密钥文件内容为空", "SMUtil_1", "ebg-note-banks-cmb-opa",new Object[0]); }
    private static String getUSER_KEY_NULL_MSG(){ return ResManager.loadKDString("用户私钥文件内容为空", "SMUtil_2", "ebg-note-banks-cmb-opa",new Object[0]); }


    /**
     * 签名用户信息
     *
     * @param content
     * @return
     * @throws EBServiceException
     */
    public static String signUser(String content) {
        // The catch passes on every exception, including the empty-key one raised inside the try,
        // through EBExceiptionUtil.serviceException.
        try {
            String privkey = GetStore.getRSA();
            if (StringUtils.isEmpty(privkey)) {
                throw EBExceiptionUtil.serviceException(getUSER_KEY_NULL_MSG());
            }
            // The stored key text is Base64-decoded before signing, the content is signed as UTF-8
            // bytes, and the signature bytes are returned Base64-encoded.
            byte[] signature1 = DCCryptor.CMBSM2SignWithSM3(getID_IV(), Base64.decode(privkey), content.getBytes("UTF-8"));
            return Base64.encode(signature1);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 平台签名
     *
     * @param content
     * @return
     * @throws EBServiceException
     */
    public static String signKingdee(String content) {
        try {
            String privkey = GetStore.getPlateFormRSA();
            if (StringUtils.isEmpty(privkey)) {
                throw EBExceiptionUtil.serviceException(getPLAT_KEY_NULL_MSG());
            }
            // The signing steps match signUser, but the key comes from GetStore.getPlateFormRSA().
            byte[] signature1 = DCCryptor.CMBSM2SignWithSM3(getID_IV(), Base64.decode(privkey), content.getBytes("UTF-8"));
            return Base64.encode(signature1);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 通过对称密钥对报文加密
     *
     * @param content
     * @return
     * @throws EBServiceException
     */
    public static String encrypt(String content) {
        try {
            String key = GetStore.getAES();
            if (StringUtils.isEmpty(key)) {
                throw EBExceiptionUtil.serviceException(getAES_KEY_NULL_MSG());
            }
            // The SM4 key is the raw UTF-8 bytes of the stored key string, not a Base64-decoded
            // value as the signing keys are.
            byte[] enInput = DCCryptor.CMBSM4EncryptWithCBC(key.getBytes("UTF-8"), getID_IV(), content.getBytes("UTF-8"));
            return Base64.encode(enInput);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    /**
     * 通过对称密钥进行解密
     *
     * @param content
     * @return
     * @throws EBServiceException
     */
    public static String deCipher(String content) {
        // The key check and the decryption here are not wrapped in a catch-all, so errors from
        // Base64.decode or the decrypt call reach the caller as they are thrown.
        String key = GetStore.getAES();
        if (StringUtils.isEmpty(key)) {
            throw EBExceiptionUtil.serviceException(getAES_KEY_NULL_MSG());
        }
        byte[] bytes = new byte[0];
        try {
            bytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException("encoding error");
        }
        // The input must be Base64 text, and the decrypted bytes are read back as UTF-8.
        return StringUtils.byteToString(DCCryptor.CMBSM4DecryptWithCBC(bytes, getID_IV(), Base64.decode(content)), Charset.forName("UTF-8"));
    }


    // 客户号右补0后取前16位，作为签名ID和加解密IV
    private static byte[] getID_IV() throws EBServiceException {
        // For client number 123456 the padded text is 1234560000000000000000, and its first 16
        // characters, 1234560000000000, become the ID and IV. A longer number is cut to 16
        // characters. A null parameter becomes the text null followed by zeros.
        String uid = RequestContextUtils.getBankParameterValue("lgnnam");//企业分配的API客户号
        String userid = uid + "0000000000000000";
        byte[] bytes = new byte[0];
        try {
            bytes = userid.substring(0, 16).getBytes("UTF-8");
            return bytes;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException("encoding error");
        }
    }


}
