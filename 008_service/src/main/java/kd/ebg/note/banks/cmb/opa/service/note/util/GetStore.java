/*
 * Loads key material for the current request context from stored certificate records and returns
 * it as a string. getAES and getRSA look up per-login records, aes_key and rsa_key, through
 * UserCertRepository by bank login ID and custom ID. getBank and getPlateFormRSA look up
 * platform-level public and private records through CertRepository by bank version ID. Each
 * accessor throws a service exception when the record is absent. Otherwise getCipherInfo
 * Base64-decodes the stored content, DesUtil.decryptProxyCert decrypts it using the record's
 * custom ID, its cert ID and the cipher version, and getKey turns the bytes into the returned
 * string. Each call needs a populated request context and reachable Spring beans.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.repository.CertRepository;
import kd.ebg.note.common.model.repository.UserCertRepository;
import kd.ebg.note.common.utils.SpringContextUtil;

public class GetStore {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(GetStore.class);

    /**
     * 获取AES对称加密密钥
     */
    public static String getAES() {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        // The record is keyed by the aes_key name together with the current bank login ID and
        // custom ID, so each login resolves its own key.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("aes_key", RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取AES私钥证书失败，请先配置AES私钥证书", "GetStore_0",
                    "ebg-aqap-banks-cmb-opa", new Object[]{}));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // Decryption takes the cipher version from the same CipherInfo that decoded the bytes, so
        // the two steps must use one CipherInfo.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    /**
     * 获取银行的RSA公钥证书
     */
    public static String getBank() {
        CertRepository certRepository = SpringContextUtil.getBean(CertRepository.class);
        // Platform-level records depend only on the bank version ID and the fixed
        // plateForm_public_certInfo name, not on the login.
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), "plateForm_public_certInfo");
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取证书失败，联系银企云管理员配置银行公钥证书", "GetStore_1",
                    "ebg-aqap-banks-cmb-opa", new Object[]{}));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    /**
     * 获取RSA密钥
     */
    public static String getRSA() {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        // Same lookup as getAES but under the rsa_key name; a missing record raises its own
        // RSA-specific message.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("rsa_key", RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取RSA私钥证书失败，请先配置RSA私钥证书", "GetStore_2",
                    "ebg-aqap-banks-cmb-opa", new Object[]{}));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    /**
     * 获取平台RSA密钥
     */
    public static String getPlateFormRSA() {
        CertRepository certRepository = SpringContextUtil.getBean(CertRepository.class);
        // Reads the platform private key record for the current bank version; the error message
        // points at the platform administrator instead of the user.
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), "plateForm_private_certInfo");
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取证书失败，联系银企云管理员配置平台级RSA私钥证书", "GetStore_3",
                    "ebg-aqap-banks-cmb-opa", new Object[]{}));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }


    /**
     * Fills fileBytes on the CipherInfo before returning it, so callers read decoded bytes through
     * getFileBytes instead of the raw cipherData.
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 uses the JDK basic decoder, which throws IllegalArgumentException on any
        // character outside the Base64 alphabet, line breaks included.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(java.util.Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            // Other versions use commons-codec decodeBase64, which skips characters outside the
            // Base64 alphabet instead of failing.
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    private static String getKey(byte[] fileContent) {
        // Every public accessor ends here, so the byte-to-string conversion of all four keys is
        // decided by StringUtils.byteToString.
        return StringUtils.byteToString(fileContent);
    }

}
