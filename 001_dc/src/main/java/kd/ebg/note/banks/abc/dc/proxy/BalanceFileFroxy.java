/*
 * Asks the front proxy for a balance file's content. pack builds a request XML with a
 * "balanceFile" head and the file name, and sendAndRecvMsg from FrontProxy exchanges it. parse
 * then checks a head status and a body status before returning the trimmed fileContent text.
 * getContent rethrows any failure as a service exception, including XML parsing errors and a
 * status other than success.
 */
package kd.ebg.note.banks.abc.dc.proxy;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BalanceFileFroxy extends FrontProxy {

    public String getContent(String fileName, String bizSeqId) {
        String rqstStr, rspStr;
        try {
            // The three steps must run in this order; bizSeqId is handed only to the exchange.
            rqstStr = pack(fileName);
            rspStr = sendAndRecvMsg(rqstStr, bizSeqId);
            return parse(rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Request shape: simulator, then head from createHead with a fresh sequence, current date and
     * time, then body/reqPara/fileName.
     */
    private String pack(String fileName) {
        Element simulator = JDomUtils.createRoot("simulator");

        Element Head = createHead("balanceFile");
        JDomUtils.addChild(simulator, Head);

        Element Body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(Body, "reqPara");
        JDomUtils.addChild(reqPara, "fileName", fileName);


        // Serialized with the request charset; parse reads the reply with the same charset.
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    private String parse(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = parseHeader(root);
        // First check: the head's rspcode must equal BIZ_SUCCESS, ignoring case. Otherwise the
        // error text is "[code message]".
        if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException("[" + rsp.getResponseCode() + " " + rsp.getResponseMessage() + "]");
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        // Business status sits at body/rspPara/status; code is required and msg is optional.
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码", "BalanceFileFroxy_0", "ebg-note-banks-abc-dc", new Object[0]));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        // Second check: the business code must be SUCCESS, ignoring case, even after the head
        // reported BIZ_SUCCESS.
        if (!"SUCCESS".equalsIgnoreCase(ReturnCode)) {
            throw EBExceiptionUtil.serviceException("[" + ReturnCode + " " + ReturnMsg + "]");
        }
        return JDomUtils.getChildTextTrim(rspPara, "fileContent");
    }
}
