/*
 * Builds the common skeleton of every outgoing bank message and resolves the endpoint path.
 * createMessageWithHead creates the root element with fixed header, version, securit and lang
 * attributes plus the caller's trnCode, then appends a requestHeader carrying the client time and
 * credentials read from bank parameters. Callers append xDataBody afterwards, so it follows
 * requestHeader. The utilities call getURL again for each connection they open.
 */
package kd.ebg.note.banks.cmbc.dc.services.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer implements Constants {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(Packer.class);

    /**
     * 获取前置机URL路径，未配置时使用默认值
     */
    public static String getURL() {

        String url = "";

        // Falls back to the built-in path when reading the URL parameter throws or returns empty.
        // Otherwise a leading slash is added if missing, so "E2B/Sign" becomes "/E2B/Sign", and
        // surrounding spaces are trimmed last.
        try {
            url = RequestContextUtils.getBankParameterValue("URL");
        } catch (EBServiceException e) {
            log.info("获取银行前置机URL地址异常,将次采用默认值：/weblogic/servlets/EService/CSM/E2B/E2BSignServlet");
            log.warn(e.getMessage());
            return "/weblogic/servlets/EService/CSM/E2B/E2BSignServlet";
        }

        if(StringUtils.isEmpty(url)){
            return "/weblogic/servlets/EService/CSM/E2B/E2BSignServlet";
        }
        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        return url.trim();
    }


    /**
     * 构造带请求头的报文根节点
     *
     * @throws EBServiceException
     */
    public static Element createMessageWithHead(String transCode) throws EBServiceException {
        Element root = createMessage(transCode);
        Element headMessage = createHeadMessage();
        JDomUtils.addChild(root, headMessage);
        return root;
    }

    private static Element createMessage(String transCode) {
        Element element = new Element(CMBC);

        element.setAttribute(header, "100");

        //version	格式版本号
        element.setAttribute(version, "100");

        //securit	明文传输：none
        element.setAttribute(security, "none");

        //lang		语言类型：chs-简体中文
        element.setAttribute(lang, "chs");

        //trnCode	交易码
        element.setAttribute(trnCode, transCode);

        return element;
    }

    /**
     * 构造报文部分：&ltrequestHeader&gt;
     */
    private static Element createHeadMessage() throws EBServiceException {
        Element element = new Element(requestHeader);

        // dtClient	前置系统日期
        JDomUtils.addChild(element, dtClient,
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

        // 前置系统上送的客户编号
        JDomUtils.addChild(element, clientId, RequestContextUtils.getBankParameterValue(clientId));

        //userId	前置系统在门户上的操作员号
        JDomUtils.addChild(element, userId, RequestContextUtils.getBankParameterValue(userId));

        //前置系统在门户上的操作员密码
        JDomUtils.addChild(element, userPswd, RequestContextUtils.getBankParameterValue(userPswd));

        //language  语言类型，chs-汉语
        JDomUtils.addChild(element, language, "chs");

        JDomUtils.addChild(element, appId, "nsbdes");

        //版本号
        JDomUtils.addChild(element, appVer, "201");

        return element;
    }
}
