/*
 * Prepares a bill file for upload and sends it to the front proxy over HTTP. getFileInfoNodes
 * wraps the content with the lowercase hex MD5 of its GBK bytes and the file name. uploadFile then
 * packs a frontProxyRequst document with an "upload" header and sends it through the inherited
 * connection helpers. The host, port and timeout come from the bank parameters. It parses the
 * reply, whose Base64 body message splits on "|" into flag, error code, error message and file
 * message. It returns the file message only when the flag is SUCCESS; other outcomes raise a
 * service exception.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ksql.util.Base64;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.HttpConnection;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 票据文件上传及MD5计算工具
 */
public class NoteFileUtils extends AbstractImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteFileUtils.class);
    /**
     * The parser splits on the literal "|", which is the same character as this constant.
     */
    public static String SEPARATOR = "|";
    // 上传文件的类型
    private static String uploadFile = "upload";

    private static String LINESEPARTOR = "\n";


    /**
     * For empty content the node comes back with no content, MD5 or file name set.
     */
    public FileInfoNode getFileInfoNodes(String content, String fileName) {
        FileInfoNode node = new FileInfoNode();
        if (!StringUtils.isEmpty(content)) {
            node.setFileContent(content);
            try {
                String md5 = getMD5(content, "GBK");
                node.setMd5(md5);
            } catch (UnsupportedEncodingException e) {
                logger.error("字符集转换失败", e);
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("字符集转换失败", "NoteFileUtils_0", "ebg-note-banks-ccb-ccip", new Object[0]), e);
            }
            node.setFileName(fileName);
        }
        return node;
    }

    /**
     * Packing, sending and parsing run in this order. Any exception from them, including the
     * parser's own service exceptions, is wrapped again as a service exception.
     */
    public String uploadFile(FileInfoNode fileInfoNode) {
        try {
            String rqstStr = packUplaodFileXML(fileInfoNode);
            String rspStr = sendAndRecvMsg(rqstStr);
            return parseUplaodFileXML(rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    /**
     * Returns null for empty input. Each digest byte is written as two uppercase hex digits and
     * the result is then lowercased, so byte 0xAB ends up as "ab" in a 32-character string.
     */
    public static String getMD5(String s, String encoding)
            throws UnsupportedEncodingException {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
        }
        StringBuilder sb = new StringBuilder();
        if (md5 != null) {
            md5.update(s.getBytes(encoding));
            for (byte b : md5.digest()) {
                sb.append(String.format("%02X", new Object[]{Byte.valueOf(b)}));
            }
        }
        return sb.toString().toLowerCase();
    }


    /**
     * The file content goes into bankFile as given and bankMsg is sent empty. The result is
     * serialized with the charset of the request context.
     */
    private String packUplaodFileXML(FileInfoNode fileInfoNode) {
        Element simulator = JDomUtils.createRoot("frontProxyRequst");

        Element head = createHead(uploadFile);
        JDomUtils.addChild(simulator, head);

        Element body = JDomUtils.addChild(simulator, "body");
        JDomUtils.addChild(body, "bankMsg", "");
        JDomUtils.addChild(body, "fileName", fileInfoNode.getFileName());
        JDomUtils.addChild(body, "bankFile", fileInfoNode.getFileContent());
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    /**
     * Each call draws a new sequence number for the header.
     */
    public static Element createHead(String bizType) {
        return createHead(bizType, Sequence.genSequence());
    }


    public static Element createHead(String bizType, String seqno) {
        Element head = new Element("header");
        JDomUtils.addChild(head, "sequence", seqno);
        JDomUtils.addChild(head, "type", bizType);
        return head;
    }

    /**
     * Non-numeric port or timeout values make Integer.parseInt throw before any connection is
     * opened. The request is written and the reply read inside one block, and both streams close
     * through try-with-resources.
     */
    private String sendAndRecvMsg(String rqstStr) {
        String ip = RequestContextUtils.getBankParameterValue("ip");
        String portStr = RequestContextUtils.getBankParameterValue("frontProxy_Port");
        String timeOutStr = RequestContextUtils.getBankParameterValue("timeout");
        int port = Integer.parseInt(portStr);
        int timeOut = Integer.parseInt(timeOutStr);

        IConnection conn = new HttpConnection(ip, port, "", new HashMap<>(), timeOut);
        openConnection(conn);
        String rspStr = null;
        try (OutputStream os = conn.getOutputStream()) {
            send(os, rqstStr);
            try (InputStream is = getInputStream(conn)) {
                rspStr = recv(is);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return rspStr;
    }

    private String parseUplaodFileXML(String rspStr) {
        String flag;
        String errorCodeString;
        String errorMsg;
        String fileMsg;
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = parseHeader(root);
        // Only "0001" is treated as a header failure here; any other code goes on to body parsing.
        if ("0001".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传异常 ,%1$s %2$s", "NoteFileUtils_3", "ebg-note-banks-ccb-ccip", new Object[0]), new Object[]{rsp.getResponseCode(), rsp.getResponseMessage()}));
        }
        // The body must be present, and the bankMsg text inside it is Base64 text in the context
        // charset.
        Element body = JDomUtils.getChildElementNotNull(root, "body");

        String bankMsg = body.getChildText("bankMsg");
        try {
            bankMsg = new String(Base64.decode(bankMsg), RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {

            logger.error("解碼失敗", e);
        }
        // The decoded message needs at least four "|" fields. For example, "SUCCESS|0|ok|abc"
        // returns "abc".
        String[] strs = StringUtils.split(bankMsg, "|");
        flag = strs[0];
        errorCodeString = strs[1];
        errorMsg = strs[2];
        fileMsg = strs[3];
        if ("SUCCESS".equals(flag)) {
            return fileMsg;
        }
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传异常 ,%1$s %2$s", "NoteFileUtils_3", "ebg-note-banks-ccb-ccip", new Object[0]), new Object[]{errorCodeString, errorMsg}));
    }


    /**
     * The header and its returnCode are required, and returnCode is named in the error when it is
     * missing. A missing returnMsg becomes blank.
     */
    public static BankResponse parseHeader(Element root) {
        Element Head = JDomUtils.getChildElementNotNull(root, "header");
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "returnCode", ResManager.loadKDString("响应码", "NoteFileUtils_2", "ebg-note-banks-ccb-ccip", new Object[0]));
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "returnMsg");
        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);
        return response;
    }
}
