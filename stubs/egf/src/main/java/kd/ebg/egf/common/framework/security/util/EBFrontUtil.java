// Replacement for the gateway framework (kd.ebg.egf): SHA1withRSA signature check of web-API requests and signing of
// responses. Keys come from settings (system property first, else the classpath resource application.properties):
// ebg.front.verifyPublicKey (Base64 X.509 RSA public key of the client) and ebg.front.signPrivateKey (Base64 PKCS#8 RSA
// private key of the gateway). No encryption is configured, so data passes "decrypt" and "encrypt" unchanged.
package kd.ebg.egf.common.framework.security.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;
import java.util.Properties;

import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.framework.security.sign.other.AlgorithmEnum;

public final class EBFrontUtil {

    public static final String VERIFY_PUBLIC_KEY = "ebg.front.verifyPublicKey";
    public static final String SIGN_PRIVATE_KEY = "ebg.front.signPrivateKey";

    private static final String ALGORITHM = AlgorithmEnum.SHA1withRAS.getAlgorithm();

    private EBFrontUtil() {
    }

    /**
     * True when request.signature (Base64) is a valid signature, by the client's key, of the UTF-8 bytes of
     * customerID + timestamp + bizType + data (null parts as ""). False when the signature or key is missing or bad.
     */
    public static boolean decryptAndVerifyEBSecurityRequest(EBServiceRequest request) {
        if (request == null || request.getSignature() == null || request.getSignature().isEmpty()) {
            return false;
        }
        String publicKey = setting(VERIFY_PUBLIC_KEY);
        if (publicKey == null) {
            return false;
        }
        String content = text(request.getCustomerID()) + request.getTimestamp() + text(request.getBizType())
                + text(request.getData());
        return verify(content, request.getSignature(), publicKey);
    }

    /** Signs responseCode + data of the response with the gateway's key; sets signature and signAlgorithm. */
    public static void signResponse(EBServiceResponse response, EBServiceRequest request) {
        String privateKey = setting(SIGN_PRIVATE_KEY);
        if (privateKey == null) {
            throw new EBSecurityException("no signing key configured (" + SIGN_PRIVATE_KEY + ")");
        }
        response.setSignature(sign(text(response.getResponseCode()) + text(response.getData()), privateKey));
        response.setSignAlgorithm(ALGORITHM);
    }

    /** No encryption is configured: the data stays as it is. */
    public static void encryptResponse(EBServiceRequest request, EBServiceResponse response) {
    }

    /** Base64 SHA1withRSA signature of the UTF-8 bytes of content. */
    public static String sign(String content, String base64Pkcs8PrivateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64Pkcs8PrivateKey.trim())));
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EBSecurityException("signing failed: " + e.getMessage(), e);
        }
    }

    /** Whether signatureB64 is a SHA1withRSA signature of content by the key; false for any bad input. */
    public static boolean verify(String content, String signatureB64, String base64X509PublicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64X509PublicKey.trim())));
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(signatureB64.trim()));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String text(String s) {
        return Objects.toString(s, "");
    }

    /** The system property, else the entry of application.properties on the class path; null when blank. */
    private static String setting(String key) {
        String value = System.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            value = null;
            try (InputStream in = EBFrontUtil.class.getClassLoader().getResourceAsStream("application.properties")) {
                if (in != null) {
                    Properties p = new Properties();
                    p.load(in);
                    value = p.getProperty(key);
                }
            } catch (IOException e) {
                value = null;
            }
        }
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
