// Replacement for the bank's open-platform SDK (com.icbc.api): the client. execute posts the request's biz content as JSON
// (snake_case keys) to the request's URL, signed with the app's key, and maps the signed JSON answer onto the response class.
//
// Request: POST, form-urlencoded UTF-8, parameters app_id, msg_id, format=json, charset=UTF-8, sign_type (RSA = SHA1withRSA,
// RSA2 = SHA256withRSA with the app's PKCS#8 key given as Base64 text; CA = SHA256withRSA with the key of a PKCS#12 store
// given as Base64 text plus its password, the store's certificate sent Base64 in "ca"), timestamp, biz_content, and sign:
// Base64 signature of "<URL path>?<every other parameter, sorted by name, as name=value joined by &>".
// Answer: {"response_biz_content":{..."return_code":0,"return_msg":...},"sign":"..."}, sign being the platform's SHA1withRSA
// signature of the response_biz_content text, checked with the platform (gateway) public key given as Base64 X.509 text.
package com.icbc.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class DefaultIcbcClient {

    private static final SerializeConfig SNAKE_CASE = new SerializeConfig();

    static {
        SNAKE_CASE.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
    }

    private final String appId;
    private final String signType;
    private final String privateKey;
    private final String apigwPublicKey;
    private final String ca;
    private final String password;

    /** An app signing with its own RSA key (signType RSA or RSA2). */
    public DefaultIcbcClient(String appId, String signType, String privateKey, String apigwPublicKey) {
        this(appId, signType, privateKey, apigwPublicKey, null, null);
    }

    /** An app signing with a CA certificate's key: a PKCS#12 store (Base64) and its password, and the certificate (Base64). */
    public DefaultIcbcClient(String appId, String privateKey, String apigwPublicKey, String ca, String password) {
        this(appId, "CA", privateKey, apigwPublicKey, ca, password);
    }

    private DefaultIcbcClient(String appId, String signType, String privateKey, String apigwPublicKey, String ca, String password) {
        this.appId = appId;
        this.signType = signType;
        this.privateKey = privateKey;
        this.apigwPublicKey = apigwPublicKey;
        this.ca = ca;
        this.password = password;
    }

    public <T extends IcbcResponse> T execute(AbstractIcbcRequest<T> request) throws IcbcApiException {
        try {
            URL url = new URL(request.getServiceUrl());
            Map<String, String> params = new TreeMap<>();
            params.put("app_id", appId);
            params.put("msg_id", UUID.randomUUID().toString().replace("-", ""));
            params.put("format", "json");
            params.put("charset", "UTF-8");
            params.put("sign_type", signType);
            params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            params.put("biz_content", JSON.toJSONString(request.getBizContent(), SNAKE_CASE));
            if (ca != null) {
                params.put("ca", ca.replaceAll("\\s", ""));
            }
            params.put("sign", sign(url.getPath() + "?" + join(params, false)));
            String answer = post(url, join(params, true));
            return read(answer, request.responseClass());
        } catch (IcbcApiException e) {
            throw e;
        } catch (Exception e) {
            throw new IcbcApiException(e.toString(), e);
        }
    }

    private String sign(String content) throws Exception {
        Signature signature;
        PrivateKey key;
        if ("CA".equals(signType)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(privateKey)), password.toCharArray());
            String alias = store.aliases().nextElement();
            key = (PrivateKey) store.getKey(alias, password.toCharArray());
            signature = Signature.getInstance("SHA256withRSA");
        } else if ("RSA".equals(signType) || "RSA2".equals(signType)) {
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
            signature = Signature.getInstance("RSA".equals(signType) ? "SHA1withRSA" : "SHA256withRSA");
        } else {
            throw new IcbcApiException("unsupported sign type: " + signType);
        }
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static String join(Map<String, String> params, boolean encode) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null || (!encode && "sign".equals(param.getKey()))) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(param.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8) : param.getValue());
        }
        return text.toString();
    }

    private static String post(URL url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IcbcApiException("HTTP " + status + " from " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private <T extends IcbcResponse> T read(String answer, Class<T> responseClass) throws Exception {
        String head = "\"response_biz_content\":";
        String tail = ",\"sign\":\"";
        int start = answer.indexOf(head);
        int end = answer.lastIndexOf(tail);
        if (start < 0 || end < start) {
            throw new IcbcApiException("unexpected answer: " + answer);
        }
        String content = answer.substring(start + head.length(), end);
        String sign = answer.substring(end + tail.length(), answer.lastIndexOf('"'));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(apigwPublicKey)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        if (!signature.verify(Base64.getDecoder().decode(sign))) {
            throw new IcbcApiException("the answer's signature does not match the platform's public key");
        }
        return JSON.parseObject(content, responseClass);
    }
}
