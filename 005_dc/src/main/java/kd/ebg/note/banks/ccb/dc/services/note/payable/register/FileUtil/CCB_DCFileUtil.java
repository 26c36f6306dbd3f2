/*
 * Uploads file content to, and downloads files from, a front proxy over HTTP, using XML request
 * and reply messages. Each public operation takes the same path: a pack method builds a simulator
 * root holding a head from createHead and a body/reqPara block, sendAndRecvMsg posts it and reads
 * the whole reply as UTF-8, and a parse method checks two status levels before reading
 * fileContent. parseHeader's rspcode must be BIZ_SUCCESS and the body's status/code must be
 * SUCCESS, otherwise a service exception carrying that code and message is thrown. The public
 * methods rewrap every exception as a service exception.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.HttpConnection;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 建行票据文件上传下载
 */
public class CCB_DCFileUtil extends AbstractImpl{
    /**
     * Sent as bizType in the head of every upload request; downloadFile's value plays the same
     * role for download requests.
     */
    private static String uploadFile = "BatchSalaryPayment";//文件上传
    private static String downloadFile = "BatchSalaryQueryPayment";//文件下载
    private static String fileStart = "KDfileStart";

    /**
     * Returns the trimmed fileContent text of an accepted upload reply; a transport failure or
     * either status check failing ends in a service exception instead.
     */
    public String uploadFile(String fileName, String fileContent) {
        try {
            String rqstStr = packUplaodFileXML(fileName, fileContent);
            String rspStr = sendAndRecvMsg(rqstStr);
            return parseUplaodFileXML(rspStr);
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ex);
        }
    }

    /**
     * Sends the same request as uploadFile, but returns a map with the reply's trimmed fileContent
     * under "fileName" and its MD5 child under "MD5".
     */
    public Map<String, String> uploadFileMD5(String fileName, String fileContent) {
        try {
            String rqstStr = packUplaodFileXML(fileName, fileContent);
            String rspStr = sendAndRecvMsg(rqstStr);
            return parseUplaodFileXMLMD5(rspStr);
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ex);
        }
    }

    /**
     * Sends only a file name and returns the reply's fileContent text, read after both status
     * checks pass.
     */
    public String downloadFile(String fileName) {
        try {
            String rqstStr = packDownlaodFileXML(fileName);
            String rspStr = sendAndRecvMsg(rqstStr);
            return parseDownlaodFileXML(rspStr);
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ex);
        }
    }

    /**
     * Output shape is simulator > head + body > reqPara > file, fileContent, serialised as UTF-8;
     * the head gets the upload bizType and a fresh sequence.
     */
    private String packUplaodFileXML(String fileName, String fileContent) {
        Element simulator = JDomUtils.createRoot("simulator");
        Element head = createHead(uploadFile);
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "file", fileName);
        JDomUtils.addChild(reqPara, "fileContent", fileContent);
        return JDomUtils.root2String(simulator, "UTF-8");

    }

    /**
     * Same envelope as the upload request, but reqPara carries a single fileName child and the
     * head uses the download bizType.
     */
    private String packDownlaodFileXML(String fileName) {
        Element simulator = JDomUtils.createRoot("simulator");
        Element head = createHead(downloadFile);
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "fileName", fileName);
        return JDomUtils.root2String(simulator, "UTF-8");

    }

    private String parseUplaodFileXML(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr,"UTF-8");
        BankResponse rsp = parseHeader(root);
        // The header check comes first, so a reply whose rspcode is not BIZ_SUCCESS fails before
        // body, rspPara or status is looked up.
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode()))
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传异常 ,%1$S ,%2$S","CCB_DCFileUtil_7","ebg-note-banks-ccb-dc"),rsp.getResponseCode(),
                    rsp.getResponseMessage()));
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        // A missing code fails the lookup under the localized 业务状态码 label, while msg is optional
        // and only feeds the error text.
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码","CCB_DCFileUtil_1","ebg-note-banks-ccb-dc"));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        // Example: a reply with header BIZ_SUCCESS but status code FAIL still throws, with FAIL
        // and the msg text in the message.
        if (!"SUCCESS".equals(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传失败 ,%1$s,%2$s","CCB_DCFileUtil_8","ebg-note-banks-ccb-dc"),
                    ReturnCode, ReturnMsg));
        }
        // Unlike status, this element is only required after success is confirmed; its trimmed
        // text is what uploadFile returns.
        Element filContent = JDomUtils.getChildElementNotNull(rspPara, "fileContent");
        return filContent.getTextTrim();
    }

    private Map<String, String> parseUplaodFileXMLMD5(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr,"UTF-8");
        BankResponse rsp = parseHeader(root);
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode()))
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传异常 ,%1$s,%2$s","CCB_DCFileUtil_9","ebg-note-banks-ccb-dc"),rsp.getResponseCode(),
                    rsp.getResponseMessage()));
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码","CCB_DCFileUtil_1","ebg-note-banks-ccb-dc"));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        if (!"SUCCESS".equals(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传失败 ,%1$s,%2$s","CCB_DCFileUtil_8","ebg-note-banks-ccb-dc"),
                    ReturnCode, ReturnMsg));
        }
        Element filContent = JDomUtils.getChildElementNotNull(rspPara, "fileContent");
        // MD5 is read with getChildText, without trimming or a not-null lookup, and is put into
        // the map as returned.
        String MD5 = JDomUtils.getChildText(rspPara,"MD5");
        Map<String, String> map = new HashMap<>();
        String fileName = filContent.getTextTrim();
        map.put("fileName", fileName);
        map.put("MD5", MD5);
        return map;
    }


    private String parseDownlaodFileXML(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr,"UTF-8");
        BankResponse rsp = parseHeader(root);
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode()))
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载异常 ,%1$s ,%2$s","CCB_DCFileUtil_10","ebg-note-banks-ccb-dc"),rsp.getResponseCode(),
                    rsp.getResponseMessage()));
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码","CCB_DCFileUtil_1","ebg-note-banks-ccb-dc"));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        if (!"SUCCESS".equals(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载失败 ,%1$s %2$s","CCB_DCFileUtil_11","ebg-note-banks-ccb-dc"),
                    ReturnCode, ReturnMsg));
        }
        // Read with getChildTextTrim rather than the not-null element lookup used for fileContent
        // in the upload parsers.
        return JDomUtils.getChildTextTrim(rspPara, "fileContent");
    }

    /**
     * 生成请求报文头
     *
     * @param bizType 业务类型
     * @return head元素
     */
    public static Element createHead(String bizType) {
        // Delegates with a new value from Sequence.genSequence, so each head built this way gets
        // its own sequence.
        return createHead(bizType, Sequence.genSequence());
    }

    /**
     * 生成请求报文头
     *
     * @param bizType 业务类型
     * @param seqno 流水号
     * @return head元素
     */
    public static Element createHead(String bizType, String seqno) {
        Element head = new Element("head");
        // reqDate and reqTime are formatted in GMT+08:00 whatever the server's default time zone
        // is.
        TimeZone china = TimeZone.getTimeZone("GMT+08:00");
        JDomUtils.addChild(head, "reqDate", DateTimeUtils.formatDate(new Date(), china));
        JDomUtils.addChild(head, "reqTime", DateTimeUtils.formatTime(new Date(), china));
        JDomUtils.addChild(head, "bizType", bizType);
        JDomUtils.addChild(head, "sequence", seqno);
        return head;
    }

    /**
     * 解析响应信息
     *
     * @param root root
     * @return BankResponse
     */
    public static BankResponse parseHeader(Element root) {
        // head and its rspcode are required and fail under the localized 响应码 label when absent;
        // rspMsg is read with getChildTextNullAsBlank.
        Element Head = JDomUtils.getChildElementNotNull(root, "head");
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "rspcode", ResManager.loadKDString("响应码","CCB_DCFileUtil_5","ebg-note-banks-ccb-dc"));
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "rspMsg");
        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);
        return response;
    }

    /**
     * 发送并接收消息
     *
     * @param rqstStr 请求报文
     * @return String
     * @throws Exception 异常
     */
    private String sendAndRecvMsg(String rqstStr) throws Exception {
        // Host, port and timeout come from the current request's bank parameters; a non-numeric
        // port or timeout makes parseInt throw, which the public callers rewrap as a service
        // exception.
        String ip = RequestContextUtils.getBankParameterValue("ip");
        String portStr = RequestContextUtils.getBankParameterValue("frontProxy_port");
        String timeOutStr = RequestContextUtils.getBankParameterValue("timeout");
        int port = Integer.parseInt(portStr);
        int timeOut = Integer.parseInt(timeOutStr);
        Map<String, String> header = new HashMap<>();
        IConnection conn = new HttpConnection(ip, port, "", header, timeOut);
        openConnection(conn);
        // Every failure path below throws, so the value returned is always the reply that was
        // read.
        String rspStr = "";
        // The request is written in full as UTF-8 before the input stream is opened, and the reply
        // is then read whole as UTF-8; try-with-resources closes both streams.
        try (OutputStream os = getOutputStream(conn)) {
            IOUtils.sendFully(os, rqstStr, "UTF-8");
            try (InputStream is = getInputStream(conn)) {
                rspStr = IOUtils.readFully(is, "UTF-8");
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常","CCB_DCFileUtil_6","ebg-note-banks-ccb-dc"), e);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常","CCB_DCFileUtil_6","ebg-note-banks-ccb-dc"), e);
        }
        return rspStr;
    }
}
