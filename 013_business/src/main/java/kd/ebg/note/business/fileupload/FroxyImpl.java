/*
 * Uploads a file through a front proxy connection using an XML envelope. uploadFile builds a
 * frontProxyRequst document whose header holds a sequence number and the type, and whose body
 * holds the file name and content. It sends this over a connection from the inherited connection
 * factory and parses the reply. The reply's header return code is checked first, then the
 * Base64-encoded bankMsg in the body is decoded and split to get the result. getMD5 is a
 * standalone helper producing a lowercase hex MD5 digest.
 */
package kd.ebg.note.business.fileupload;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ksql.util.Base64;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class FroxyImpl extends AbstractImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FroxyImpl.class);

    /**
     * Packs, sends and parses in that order, and returns the file name field that the proxy
     * reports on success.
     */
    public String uploadFile(String bizSeqId, String fileName, String Content, String type) {
        String rqstStr = packUplaodFileXML(fileName, Content, type);
        String rspStr = sendAndRecvMsg(rqstStr, bizSeqId);
        return parseUplaodFileXML(rspStr);
    }

    /**
     * 获取MD5摘要信息
     *
     * @param s
     * @param encoding
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getMD5(String s, String encoding)
            throws UnsupportedEncodingException {
        // An empty input returns null rather than the digest of zero bytes.
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
        }
        if (md5 != null) {
            // The text is encoded with the given charset name; an unknown name throws
            // UnsupportedEncodingException to the caller.
            md5.update(s.getBytes(encoding));
        }
        StringBuilder sb = new StringBuilder();
        if (md5 != null)
            for (byte b : md5.digest()) {
                // Each of the 16 digest bytes becomes two uppercase hex digits, e.g. byte -1 gives
                // "FF", which the next step lowercases into a 32-character string.
                sb.append(String.format("%02X", new Object[]{Byte.valueOf(b)}));
            }
        // Locale.ENGLISH keeps the lowercasing independent of the default locale.
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    public String packUplaodFileXML(String fileName, String Content, String type) {
        // The body is sent with an empty bankMsg, the file name, and the content placed as-is in
        // bankFile. The document is serialised as UTF-8.
        Element simulator = JDomUtils.createRoot("frontProxyRequst");
        Element head = createHead(type);
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        JDomUtils.addChild(body, "bankMsg", "");
        JDomUtils.addChild(body, "fileName", fileName);
        JDomUtils.addChild(body, "bankFile", Content);
        return JDomUtils.root2String(simulator, "UTF-8");
    }

    public static Element createHead(String bizType) {
        // Each call generates a fresh sequence number through Sequence.genSequence.
        return createHead(bizType, Sequence.genSequence());
    }

    public static Element createHead(String bizType, String seqno) {
        Element head = new Element("header");
        JDomUtils.addChild(head, "sequence", seqno);
        JDomUtils.addChild(head, "type", bizType);
        return head;
    }

    /**
     * Opens a front proxy connection, writes the request and reads the whole reply. Both streams
     * are closed by try-with-resources, the input stream before the output stream.
     */
    public String sendAndRecvMsg(String rqstStr, String bizSeqId) {
        String rspStr = "";
        try {
            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection conn = getFrontProxyConnection(connectionFactory);
            openConnection(conn);
            try (OutputStream os = getOutputStream(conn);) {
                send(os, rqstStr);
                try (InputStream is = getInputStream(conn);){
                    // Exceptions while sending or receiving are passed on to the outer handler,
                    // which raises them as a service exception.
                    rspStr = recv(is);
                }
            }

            return rspStr;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    private String parseUplaodFileXML(String rspStr) {
        // The reply is parsed with the request-context charset, whereas the request was serialised
        // as UTF-8.
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = parseHeader(root);
        // Only the return code "0001" is treated as a header failure; any other code goes on to
        // body parsing.
        if ("0001".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("文件上传异常 ,%1$s %2$s", "FroxyImpl_3", "ebg-note-business"),
                            rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        String bankMsg = body.getChildText("bankMsg");
        try {
            // bankMsg is Base64-decoded and the bytes are turned into text with the context
            // charset.
            bankMsg = new String(Base64.decode(bankMsg), RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(e);
        }
        // The decoded message is flag|code|message|file. A failure is reported with whatever code
        // and message are present; a success needs all four parts, otherwise indexing throws
        // ArrayIndexOutOfBoundsException. For example, "SUCCESS|0|ok|a.pdf" returns "a.pdf".
        String[] strs = StringUtils.split(bankMsg, "|");
        String flag = strs[0];
        String errorCodeString = strs.length > 1 ? strs[1] : "";
        String errorMsg = strs.length > 2 ? strs[2] : "";
        if (!"SUCCESS".equals(flag)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("文件上传异常 ,%1$s %2$s", "FroxyImpl_3", "ebg-note-business"), errorCodeString, errorMsg));
        }
        return strs[3];
    }


    /**
     * Builds a BankResponse from header/returnCode, read with getChildTextNotNull and a label for
     * that helper, and from header/returnMsg, which is read as blank when absent.
     */
    public static BankResponse parseHeader(Element root) {
        Element Head = JDomUtils.getChildElementNotNull(root, "header");
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "returnCode", ResManager.loadKDString("响应码", "FroxyImpl_2", "ebg-note-business"));
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "returnMsg");
        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);
        return response;
    }
}
