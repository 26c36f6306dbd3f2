/*
 * Sends text to an external signing service and gets back a signature, and sends signed bank
 * responses to the same service for verification, over a connection built by ConnectionFactory.
 * Callers take the shared instance from getInstance and then call sign or validateSignedData. Each
 * of these sets the HTTP headers through comm4Sign or comm4ValidateSign and hands off to
 * commumication, which opens the connection, writes the request and reads the reply.
 * openConnection stores the connection in EBContext before opening it, and send and recv read it
 * back from there when a proxy type is set, so a connection must be opened before any send or
 * recv. Replies are tagged text, and the value of their <result> tag decides success.
 */
package kd.ebg.note.banks.spdb.dc.services.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class Signature {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(Signature.class);
    /**
     * Lazily created shared instance. It is assigned only inside the synchronized getInstance, so
     * concurrent first calls still create exactly one object.
     */
    private static Signature sign = null;
    private String testSign = "<html>\n<head>\n" + ResManager.loadKDString("<title>签名结果</title>", "Signature_6", "ebg-note-banks-spdb-dc")
            + "\n<result>0</result>\n</head>\n<body>\n<sign>MIIJ6AYJKoZIhvcNAQcCoIIJ2TCCCdUCAQExCzAJBgUrDgMCGgUAMIHTBgkqhkiG\n9w0BBwGggcUEgcI8Ym9keT4NCiAgICA8YWNjdE5vPjc4MDUwMTU0NTAwMDAwNTg1\nPC9hY2N0Tm8+DQogICAgPGJlZ2luRGF0ZT4yMDIxMTEwNTwvYmVnaW5EYXRlPg0K\nICAgIDxlbmREYXRlPjIwMjExMTA1PC9lbmREYXRlPg0KICAgIDxxdWVyeU51bWJl\ncj4yMDwvcXVlcnlOdW1iZXI+DQogICAgPGJlZ2luTnVtYmVyPjE8L2JlZ2luTnVt\nYmVyPg0KPC9ib2R5PqCCB5YwggQLMIIC86ADAgECAgUTKTd5YjANBgkqhkiG9w0B\nAQUFADAhMQswCQYDVQQGEwJDTjESMBAGA1UEChMJQ0ZDQSBPQ0ExMB4XDTIxMDQx\nMjEwMzkxNVoXDTIzMDQxMTE2MDAwMFowdzELMAkGA1UEBhMCQ04xFTATBgNVBAoT\nDENGQ0EgT0NBMSBDQTENMAsGA1UECxMEU1BEQjEUMBIGA1UECxMLRW50ZXJwcmlz\nZXMxLDAqBgNVBAMUIzA0MUA3NzUzNTg5ODgtNEAyMDAxODg3Nzg4QDAxMDAwMDAx\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuluBgNVKCFxri1JrUGC2\n5GkwFuJJaYWf6bwxDaB7EZYLT99IQYgEQFBuLRTtQy1cZhW8gnKMC7rYW0xPUPQ7\nEjtL0kpwosCAYms/93Jws4X8uKdw28Hsluto9wL1YQ+yLGVG8vTws1CdeILn5OxK\nUD6PmklGehaoZyTi65duNfEgsOWU7PHkRGZ/VNpkjni2mfzMK0kPHLbeIVpTwQI/\nYyS2DIlwJiulZPav/Iobc17sKQEaz3JlvjuY+/MleuSAr24ufuNQLVvw2PNC2sHL\nOmRrbYanL7HzSZU9VWFZBjg6a+URDIDl1e+qAyfPQgCjUTJEiKj++RqhRO7tDIcD\n3wIDAQABo4HzMIHwMB8GA1UdIwQYMBaAFNHb6YiC5d0aj0yqAIy+fPKrG/bZMEgG\nA1UdIARBMD8wPQYIYIEchu8qAQEwMTAvBggrBgEFBQcCARYjaHR0cDovL3d3dy5j\nZmNhLmNvbS5jbi91cy91cy0xNC5odG0wOAYDVR0fBDEwLzAtoCugKYYnaHR0cDov\nL2NybC5jZmNhLmNvbS5jbi9SU0EvY3JsMjczNjMuY3JsMAsGA1UdDwQEAwID6DAd\nBgNVHQ4EFgQUAUhTRvQzwsf0Xz0WvjZebX5dFA0wHQYDVR0lBBYwFAYIKwYBBQUH\nAwIGCCsGAQUFBwMEMA0GCSqGSIb3DQEBBQUAA4IBAQBSrdNOFJmQw+y38bSZPQzD\nEWfomT6QQeOUtF/dUDruJvJ7d6Co8JyWgSCYXH2l5LeuF72RqungZEVtl6Wj18AN\n8cn0YPC0UpwfUNn2hjfvVRo2dz4tZSwy64+vDdncbs6qjl0fGC6uKT/K2gesz7wl\ntDpiNRXzsy4NTZHC9b2O4KEf68IUgiZhebdjD+k5H4yFa6sPNQC7cKUZUZJp1FLo\nKPSRW5oR5ZCRRuVFwul+u+UH7/hceBZsSa4YVUxXhelqg6RUzluo5PM0Zwxk0Ou9\nfWWoAc8Irve0e0SZt27GYwvdAelcUkLwT8GdsyvDCAduj9xpgpAoKo+YdOeOxhzK\nMIIDgzCCAmugAwIBAgIFEAAAABkwDQYJKoZIhvcNAQEFBQAwIjELMAkGA1UEBhMC\nQ04xEzARBgNVBAoTCkNGQ0EgQ1MgQ0EwHhcNMTEwNTIwMTc0MTI0WhcNMzEwNTE1\nMTc0MTI0WjAhMQswCQYDVQQGEwJDTjESMBAGA1UEChMJQ0ZDQSBPQ0ExMIIBIjAN\nBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApR8eQ7of5iMfk2hlgGC9Z0jcpiFs\nf6ligck4WoLNgEiYg7jWL0jKkcxxlTt79maSEHRWHbdYCIQ0gq/xdIY6EUbIJ4Wd\nJ46dTHBOL+OVE93P3Qd422WiDMTkYsH3Mb2BcTKK/1B4jPNCL0eqCDmJrYgBiAo8\nFZqm9zHmDNZHwRF/5NsyoqwuZBbTiU+JVZqrxZRtQY2k74H+umQXBNoxxHlsi0QQ\nitqrhuLczY21Q0IsAAYkAuok1amDdTvNBNeP2c0lKs6N8tOfCDzi6Xz+VxMs7nJj\n6sz5GCR1d1rRQDh59DfmxKlWVzAiSDIdAfBAbICLE0NQNAhYulwUSJS1wQIDAQAB\no4HAMIG9MB8GA1UdIwQYMBaAFFhpydXdFLMToHE8fAONA+Y9D44BMAwGA1UdEwQF\nMAMBAf8wYAYDVR0fBFkwVzBVoFOgUaRPME0xCzAJBgNVBAYTAkNOMRMwEQYDVQQK\nEwpDRkNBIENTIENBMQwwCgYDVQQLEwNDUkwxDDAKBgNVBAsTA1JTQTENMAsGA1UE\nAxMEY3JsMTALBgNVHQ8EBAMCAQYwHQYDVR0OBBYEFNHb6YiC5d0aj0yqAIy+fPKr\nG/bZMA0GCSqGSIb3DQEBBQUAA4IBAQAhsQGgMpueLi4lVn+TmU8MN7sO+T9/fg1S\nKPKedwPZ4arpRC2etLtQ1YC4xK8LdZcQVC3cCJ3MXeBLPJS0fVOtMI10LIhasYyy\nU1Zj3OSwPSBbHXwMiaTdphDMG3ZowZ7x/4OL/QS90+Zp8zfCxt9uPWPKS6QR81oa\nnkrXhPJ13zBMhbP8ZpakhSfMqYG8z9l41ujmI92NahrFivl/qQrIVP6A+8KsS45d\n0MVnkM2ggqDDi42KZ05zkpwpLdGOSfZ+V54GqfhjgtYxkd5I3vAGNad0hWPuIQ59\nH2HILbGHI45vG7803rh5CsyqvaW1KUD4i2sLkgs9vI432PyPJVBiMYIBUTCCAU0C\nAQEwKjAhMQswCQYDVQQGEwJDTjESMBAGA1UEChMJQ0ZDQSBPQ0ExAgUTKTd5YjAJ\nBgUrDgMCGgUAMA0GCSqGSIb3DQEBAQUABIIBAH3bN+SIOYEQ78Rizdm3nv+ToKX0\nGUcnH+/4diS/ZlY/8aSTIuQ2j4KlxwRWkvcmdLpORzDICWfwkFFFsxyzi61lHPOM\nKoJ26V/F9MmA3M4odNEfs9/Mdbpy9zS/J8zr39tOicys2i4zImOExe/bHo1BXDX+\n062rgdY+e/xMJl0tJySevXiSvL5zUkEw7P1/SzjVNz3oK7Z1kxgQoPDQ+4VXnVG1\nMJq4JnYEk5gpz44m4W2qbWo6EeiMlJGKrjUZ2RZmuZCbY2KVo75cIrYU7u8xiCju\n3YSA/JmZoPiJjuJWTgyX+ODpgt/qyNMuMfIr5nvYjqJE8DoQKfo4hr/LYl0=</sign>\n</body>\n</html>";

    private Signature() {
    }

    public static synchronized Signature getInstance() {
        if (sign == null) {
            sign = new Signature();
        }
        return sign;
    }

    /**
     * Synchronized on the shared instance, so signing requests from different threads run one at a
     * time. A null reply from the service is rejected before any tag parsing, which keeps charAt
     * and substring from failing on null.
     */
    public synchronized String sign(String srcSign) {
        log.info("开始签名");
        log.info("请求报文：\n" + srcSign);
        String signed = comm4Sign(srcSign);
        log.info("签名响应报文：{}", signed);
        if (null == signed) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获得银行响应'签名'数据为空,请检查'签名'过程是否正常.", "Signature_1", "ebg-note-banks-spdb-dc"));
        }
        int resultStartIndex = Check.getSignIndex(signed, "<result>");
        int resultEndIndex = Check.getSignIndex(signed, "</result>");
        // Success requires a <result> tag and requires the character just before </result> to be
        // '0'. Only that one character is compared, so "<result>0</result>" passes and
        // "<result>1</result>" falls through to the failure exception.
        if (-1 != resultStartIndex && '0' == signed.charAt(resultEndIndex - 1)) {

            // The start index is moved past the opening tag so that the tag text is not part of
            // the signature. For "<sign>AB</sign>" the substring is "AB".
            int signStart = Check.getSignIndex(signed, "<sign>") + "<sign>".length();
            int signEnd = Check.getSignIndex(signed, "</sign>");
            String msg = signed.substring(signStart, signEnd);

            // replaceFirst takes a regex, but "\r\n" has no metacharacters and so matches
            // literally. The loop strips every CRLF pair and leaves a lone "\n" in place, so
            // "AB\r\nCD\nEF" becomes "ABCD\nEF".
            while (-1 != msg.indexOf("\r\n")) {
                msg = msg.replaceFirst("\r\n", "");
            }

            return msg;
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的<result>节点值不是0;签名失败.", "Signature_2", "ebg-note-banks-spdb-dc"));
    }

    /**
     * Keeps only the text between <signature> and </signature> of a response, sends it to the
     * service for verification and returns the text between <sic> and </sic> of the reply. Unlike
     * sign, it is not synchronized.
     */
    public String validateSignedData(String signedData) {
        int signatureStartIndex = Check.getDecodeSignIndex(signedData, "<signature>");
        int signatureEndIndex = Check.getDecodeSignIndex(signedData, "</signature>");
        signedData = signedData.substring(signatureStartIndex + "<signature>".length(), signatureEndIndex);

        log.info("开始验签");
        String deSignData = comm4ValidateSign(signedData);
        log.info("验签结果：\n" + deSignData);
        if (null == deSignData) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获得银行响应'验证签名'数据为空,请检查'验证签名'过程是否正常.", "Signature_3", "ebg-note-banks-spdb-dc"));
        }

        int resultStartIndex = Check.getDecodeSignIndex(deSignData, "<result>");
        int resultEndIndex = Check.getDecodeSignIndex(deSignData, "</result>");

        // The success test is the same one sign uses: a <result> tag must be present and the last
        // character before </result> must be '0'. Any other value throws the same failure message
        // as signing.
        if (-1 != resultStartIndex && '0' == deSignData.charAt(resultEndIndex - 1)) {
            int sicStart = Check.getDecodeSignIndex(deSignData, "<sic>") + "<sic>".length();
            int sicEnd = Check.getDecodeSignIndex(deSignData, "</sic>");
            String sic = deSignData.substring(sicStart, sicEnd);
            log.info("验签响应报文体:" + sic);
            return sic;
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的<result>节点值不是0;签名失败.", "Signature_2", "ebg-note-banks-spdb-dc"));
        }
    }

    private String comm4Sign(String rqstStr) {
        try {
            // Content-Length is the byte count in the request charset rather than the character
            // count, so multibyte text is measured correctly. This method and comm4ValidateSign
            // differ only in the Content-Type value and in the error they log.
            String encoding = RequestContextUtils.getCharset();
            String length = Utils.getLength4DataWithEncoding(rqstStr, encoding) + "";
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
            factory.setHttpHeader("Content-Length", length);
            return commumication(factory, rqstStr);
        } catch (Exception e) {
            log.error("签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String comm4ValidateSign(String rqstStr) {
        try {
            String encoding = RequestContextUtils.getCharset();
            String length = Utils.getLength4DataWithEncoding(rqstStr, encoding) + "";
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setHttpHeader("Content-Type", "INFOSEC_VERIFY_SIGN/1.0");
            factory.setHttpHeader("Content-Length", length);
            return commumication(factory, rqstStr);
        } catch (Exception e) {
            log.error("验证签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Order matters. The connection is opened first so that EBContext holds it for send and recv,
     * and the whole request is written before the reply is read. The reply is read while the
     * output stream is still open, and both streams are closed when their blocks exit.
     */
    private String commumication(ConnectionFactory factory, String rqstStr) {
        try {
            IConnection conn = factory.createSignConnection();
            openConnection(conn);
            try (OutputStream os = conn.getOutputStream()) {
                send(os, rqstStr, "1");
                try (InputStream is = conn.getInputStream()) {
                    return recv(is, "1");
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 打开连接
     * @param connection 连接
     */
    public void openConnection(IConnection connection) {
        try {
            // The connection is stored in the context before openConnection is called, because in
            // proxy mode send and recv fetch it from the context instead of taking it as a
            // parameter.
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            // Only an IOException from opening is rewrapped, with its message put into the
            // localized text. Other exceptions pass through unchanged.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("打开连接异常：%s", "Signature_7", "ebg-note-banks-spdb-dc"), e.getMessage()), e);
        }
    }

    /**
     * 是否代理上送
     * @return 是否满足条件
     */
    public boolean isSSLProxyConnection() {
        // Returns true when the context has any non-null proxy type. send and recv use this to
        // pick the proxy path.
        return null != EBContext.getContext().getProxyType();
    }

    public void send(OutputStream outputStream, String requestStr, String bizSeqId) {
        if (isSSLProxyConnection()) {
            // In proxy mode the connection stored by openConnection must be an SSLConnection, or
            // this cast throws ClassCastException. Otherwise the plain stream write is used.
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }

    public String recv(InputStream inputStream, String bizSeqId) {
        if (isSSLProxyConnection()) {
            try {
                SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
                return connection.getResponse(inputStream);
            } catch (Exception e) {
                if (StringUtils.isEmpty(e.getMessage())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取输入流异常", "Signature_5", "ebg-note-banks-spdb-dc"), e);
                }
                if (e instanceof EBServiceException) {
                    throw EBExceiptionUtil.serviceException(e.getMessage(), ((EBServiceException) e).getErrorCode(), e);
                }
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            }
        } else {
            return IOUtils.readFully(inputStream);
        }
    }

}
