/*
 * Sends one form-encoded request to the gateway of the current login and returns the reply's plain
 * JSON only after its signature checks out. sendMsg opens a connection from ConnectionFactory and
 * writes the message. It reads the whole reply in the context charset and closes the connection
 * whether or not the exchange fails. It then hands the trimmed reply to MsgParser.getReceMsg and
 * passes that result to verify, which throws instead of returning when the signature is missing or
 * does not match.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 发送报文：把 MsgPacker 组好的表单（ALG、DATA、FUNCODE、INSPLAT、UID）以 POST 发往银行登录配置的网关
 * （ip、exchangePort、exchangeProtocol、exchangeUri），解密应答，用银行公钥验签后返回应答明文（JSON）。
 */
public class PostUtil {
    /**
     * Passed to MsgParser.getReceMsg, so reply parsing logs under this class.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PostUtil.class);

    public static String sendMsg(String msg) {
        // The same context charset encodes the request and decodes the reply.
        String charset = RequestContextUtils.getCharset();
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        IConnection connection = factory.createExchangeConnection();
        String rsp;
        try {
            connection.openConnection();
            try (OutputStream out = connection.getOutputStream()) {
                // Writing finishes before reading starts, and each stream is closed by its own try
                // block.
                IOUtils.sendFully(out, msg, charset);
            }
            try (InputStream in = connection.getInputStream()) {
                rsp = IOUtils.readFully(in, charset);
            }
        } catch (Exception e) {
            // Any failure while opening, writing or reading becomes one service exception carrying
            // the cause's message. Only this path leaves rsp unset, so the lines after the try
            // always have a reply.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("与银行通讯异常：%s", "PostUtil_0",
                    "ebg-note-banks-cmb-opa", new Object[0]), e.getMessage()), e);
        } finally {
            connection.closeConnection();
        }
        // Trimmed first, so whitespace around the body does not reach MsgParser.
        String plain = MsgParser.getReceMsg(rsp.trim(), logger);
        verify(plain);
        return plain;
    }

    /**
     * 票据操作提交前的查询（可操作票据、可撤销业务、票据信息）同样经此发送。
     */
    public static String sendMsgForPay(String msg) {
        // There is no separate transport here: these queries share sendMsg's exchange and
        // signature check.
        return sendMsg(msg);
    }

    // 应答的签名：sigdat 换回占位符后按键排序的原文，国密用 SM2（ID 同请求），否则 RSA
    private static void verify(String plain) {
        JSONObject json = JSONObject.parseObject(plain);
        JSONObject signature = json.getJSONObject("signature");
        String sigdat = signature == null ? null : signature.getString("sigdat");
        // A reply with no signature object, or with a null or empty sigdat, is rejected before any
        // key is used.
        if (StringUtils.isEmpty(sigdat)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行应答没有签名", "PostUtil_1",
                    "ebg-note-banks-cmb-opa", new Object[0]));
        }
        String orig = JsonUtil.getOrigStr(json, sigdat);
        boolean verified;
        if ("SM".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("sign_type"))) {
            // The SM2 user ID is the customer number padded with '0' or cut to exactly 16
            // characters, so N000100001 (10 characters) becomes N000100001000000.
            String uid = RequestContextUtils.getBankParameterValue("lgnnam") + "0000000000000000";
            verified = DCCryptor.CMBSM2VerifyWithSM3(uid.substring(0, 16).getBytes(StandardCharsets.UTF_8),
                    Base64.decode(GetStore.getBank()), orig.getBytes(StandardCharsets.UTF_8), Base64.decode(sigdat));
        } else {
            // Any sign_type other than SM (compared ignoring case) takes the RSA branch, including
            // an unset one, since equalsIgnoreCase(null) is false.
            verified = SignWithRSA.verify(orig, sigdat);
        }
        // A false result from either branch throws, so callers never receive an unverified reply.
        if (!verified) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行应答验签失败", "PostUtil_2",
                    "ebg-note-banks-cmb-opa", new Object[0]));
        }
    }
}
