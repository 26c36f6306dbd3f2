/*
 * Loads the key material for the bank gateway and builds the gateway client from it. Each key is
 * looked up in the certificate repository by its stored name plus the bank login ID and custom ID
 * of the current request context. It is then unwrapped by getCipherInfo, decrypted by
 * DesUtil.decryptProxyCert and turned into a string. getClient reads signType and appId from the
 * bank parameters and picks either a plain key pair or a CA certificate setup. Nothing is cached:
 * every getClient call repeats all lookups and decryption.
 */
package kd.ebg.note.banks.icbc.opa.service.note.util;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.internal.util.codec.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.repository.UserCertRepository;
import kd.ebg.note.common.utils.SpringContextUtil;

public class GetStore {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetStore.class);
    /**
     * Resolved once from the Spring context when the class is first loaded, and every lookup below
     * shares this bean.
     */
    private static UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
    /**
     * Application private key, stored under the name private_key; getClient uses it only when
     * signType is not CA.
     */
    public static String getPRI() {
        return getUserKey("private_key", ResManager.loadKDString("应用私钥", "GetStore_0", "ebg-note-banks-icbc-opa"));
    }

    /**
     * Gateway public key, stored under public_key; getClient needs it in both branches and strips
     * its whitespace first.
     */
    public static String getPUB() {
        return getUserKey("public_key", ResManager.loadKDString("网关公钥", "GetStore_1", "ebg-note-banks-icbc-opa"));
    }

    /**
     * CA certificate keys come back Base64-encoded by getCAUserKey rather than as raw decrypted
     * text.
     */
    public static String getCAPUB() {
        return getCAUserKey("ca_pub_name", ResManager.loadKDString("CA证书公钥", "GetStore_2", "ebg-note-banks-icbc-opa"));
    }

    public static String getCAPRI() {
        return getCAUserKey("ca_pri_name", ResManager.loadKDString("CA证书私钥", "GetStore_3", "ebg-note-banks-icbc-opa"));
    }

    //CA私钥和证书密码一起返回
    public static Map<String, String> getCAPRIMap() {
        // Does the same lookup and decryption as getCAUserKey with the name ca_pri_name, but also
        // returns the stored certificate password so getClient can open the CA private key; the
        // map holds exactly the entries key and pwd.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                "ca_pri_name",
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getCustomId()
        );
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取CA证书私钥失败，请先配置应用私钥文件", "GetStore_4", "ebg-note-banks-icbc-opa"));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // decryptProxyCert takes the cipher version from the unwrapped content and the custom ID
        // and cert ID from the stored cert, not from the request context.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(),certInfo.getCustomID(), cipherInfo.getCipherVersion(),certInfo.getCertID());

        //先Base64编码再转为字符串
        String key =getKey(Base64.encodeBase64(fileContent));
        Map<String, String> result = new HashMap<>();
        result.put("key", key);
        result.put("pwd", certInfo.getCertPassword());
        return result;
    }

    /**
     * Unlike getUserKey, the decrypted bytes are Base64-encoded before being turned into a string,
     * so a binary certificate file comes back as Base64 text.
     */
    public static String getCAUserKey(String key, String name) {
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                key,
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getCustomId()
        );
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取CA证书私钥失败，请先配置应用私钥文件", "GetStore_4", "ebg-note-banks-icbc-opa"), name));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(),certInfo.getCustomID(), cipherInfo.getCipherVersion(),certInfo.getCertID());
        //先Base64编码再转为字符串
        return getKey(Base64.encodeBase64(fileContent));
    }

    /**
     * Returns the decrypted bytes converted straight to a string, so the stored file must itself
     * hold the key as text; name only fills the %s of the error message when no cert is found.
     */
    public static String getUserKey(String key, String name) {
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                key,
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getCustomId()
        );
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取%s失败，请先配置应用私钥文件", "GetStore_10", "ebg-note-banks-icbc-opa"),name));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());

        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(),certInfo.getCustomID(), cipherInfo.getCipherVersion(),certInfo.getCertID());

        return getKey(fileContent);
    }

    private static String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

    /**
     * The ip bank parameter is returned unchanged, and callers append the service path to it.
     */
    public static String getBaseUrl() {
        return RequestContextUtils.getBankParameterValue("ip");
    }

    public static DefaultIcbcClient getClient() {
        // signType picks the branch below: only the exact value CA selects certificate signing,
        // and any other value, null included, is passed to the client as the signing type together
        // with the app private key.
        String signType = RequestContextUtils.getBankParameterValue("signType");
        String APP_ID = RequestContextUtils.getBankParameterValue("appId");
        String APIGW_PUBLIC_KEY = getPUB();

        // Checked before the branch because both client constructors take the gateway key.
        if (StringUtils.isEmpty(APIGW_PUBLIC_KEY)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("网关公钥文件为空","GetStore_7","ebg-note-banks-icbc-opa"));
        }

        //去除公钥中的空白字符
        Pattern p = Pattern.compile("\\s*|\t");
        // The pattern matches any run of whitespace, so replaceAll removes spaces, tabs and line
        // breaks; a key split over several lines becomes one continuous string.
        Matcher m = p.matcher(APIGW_PUBLIC_KEY);
        APIGW_PUBLIC_KEY = m.replaceAll("");

        if(!"CA".equals(signType)){
            String PRI_KEY = getPRI();
            if (StringUtils.isEmpty(PRI_KEY)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应用私钥文件为空","GetStore_8","ebg-note-banks-icbc-opa"));
            }

            return new DefaultIcbcClient(APP_ID, signType, PRI_KEY, APIGW_PUBLIC_KEY);
        }else{
            // The CA public and private keys are fetched in separate lookups, and a missing
            // private key entry throws from getCAPRIMap before the password check.
            String publicKey = getCAPUB();
            Map<String, String> privateKeyMap = getCAPRIMap();
            String ca_password = privateKeyMap.get("pwd");
            if (StringUtils.isEmpty(ca_password)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("证书密码为空","GetStore_9","ebg-note-banks-icbc-opa"));
            }
            return new DefaultIcbcClient(APP_ID, privateKeyMap.get("key"), APIGW_PUBLIC_KEY, publicKey, ca_password);
        }
    }

    /**
     * 获取密文信息
     *
     * @param data
     * @return
     */
    private static CipherInfo getCipherInfo(String data) {
        // The AES cipher bean yields the cipher version and the Base64 cipher data, and the
        // version picks the decoder.
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 uses the JDK basic decoder, which throws IllegalArgumentException on
        // characters outside the Base64 alphabet such as line breaks. Other versions use
        // commons-codec, which skips such characters.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(java.util.Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }
}
