/*
 * Wraps Bouncy Castle's SM2 signer and SM4 engine in static byte-array calls. Two SM2 methods sign
 * and verify with SM3 and a signer ID, and two SM4 methods share one CBC routine with PKCS7
 * padding. Curve parameters are built once and shared by both SM2 methods, while each call creates
 * its own signer or cipher. Any failure is rethrown as a service exception carrying the library's
 * message.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import java.math.BigInteger;
import java.security.SecureRandom;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * 国密算法：SM2 签名/验签（摘要 SM3，带签名者 ID），SM4 CBC 加解密（PKCS7 填充）。
 * SM2 私钥为 32 字节私钥数，公钥为未压缩点（04||X||Y），签名为 r||s 共 64 字节。
 */
public class DCCryptor {
    /**
     * Curve and domain are built once, at class load, and read by both SM2 methods.
     */
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

    /**
     * privateKey is read as an unsigned big-endian number. Fresh randomness means two signatures
     * of the same message differ, yet both verify. id must equal the one the verifier uses.
     */
    public static byte[] CMBSM2SignWithSM3(byte[] id, byte[] privateKey, byte[] msg) {
        try {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
            signer.init(true, new ParametersWithID(new ParametersWithRandom(
                    new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN), new SecureRandom()), id));
            signer.update(msg, 0, msg.length);
            return signer.generateSignature();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("SM2 sign failed: " + e.getMessage(), e);
        }
    }

    public static boolean CMBSM2VerifyWithSM3(byte[] id, byte[] publicKey, byte[] msg, byte[] signature) {
        try {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
            // decodePoint throws on a malformed key, which surfaces as a service exception, while
            // a well-formed key with a wrong signature just returns false.
            signer.init(false, new ParametersWithID(new ECPublicKeyParameters(SM2.getCurve().decodePoint(publicKey), DOMAIN), id));
            signer.update(msg, 0, msg.length);
            return signer.verifySignature(signature);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("SM2 verify failed: " + e.getMessage(), e);
        }
    }

    public static byte[] CMBSM4EncryptWithCBC(byte[] key, byte[] iv, byte[] input) {
        return sm4(true, key, iv, input);
    }

    public static byte[] CMBSM4DecryptWithCBC(byte[] key, byte[] iv, byte[] input) {
        return sm4(false, key, iv, input);
    }

    /**
     * One routine serves both directions, with the flag choosing encrypt or decrypt. SM4 keys and
     * IVs are 16 bytes.
     */
    private static byte[] sm4(boolean encrypt, byte[] key, byte[] iv, byte[] input) {
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            // getOutputSize gives an upper bound, and the copy below trims to the bytes actually
            // written. Encrypting 20 bytes gives 32; encrypting 16 bytes also gives 32, because a
            // full pad block is added. Decrypting removes the padding again.
            byte[] out = new byte[cipher.getOutputSize(input.length)];
            int len = cipher.processBytes(input, 0, input.length, out, 0);
            // doFinal adds the padding on encrypt and checks it on decrypt; bad padding throws and
            // is reported as a decrypt failure.
            len += cipher.doFinal(out, len);
            return java.util.Arrays.copyOf(out, len);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("SM4 " + (encrypt ? "encrypt" : "decrypt") + " failed: " + e.getMessage(), e);
        }
    }
}
