/*
 * Downloads a detail file's content through the front proxy. pack sends a "fetchFile" head plus
 * the file name, and parse checks the head code and then the business status before returning
 * fileContent. It differs from the balance fetch in the head's business type. Its errors also go
 * through a localized template, with the code as %1$s and the message as %2$s. Any exception from
 * packing, exchange or parsing is rethrown as a service exception.
 */
package kd.ebg.note.banks.abc.dc.proxy;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailFileFroxy extends FrontProxy {

    /**
     * Same pack, exchange and parse order as the balance fetch, with bizSeqId passed only to the
     * exchange.
     */
    public String getContent(String fileName, String bizSeqId) {
        String rqstStr, rspStr;
        try {
            rqstStr = pack(fileName);
            rspStr = sendAndRecvMsg(rqstStr, bizSeqId);
            return parse(rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String pack(String fileName) {
        Element simulator = JDomUtils.createRoot("simulator");

        // The business type "fetchFile" tells the front proxy which file operation is requested.
        Element Head = createHead("fetchFile");
        JDomUtils.addChild(simulator, Head);

        Element Body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(Body, "reqPara");
        JDomUtils.addChild(reqPara, "fileName", fileName);


        // The charset here must match the one used in parse, or non-ASCII content may not
        // round-trip.
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    private String parse(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = parseHeader(root);
        if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {
            // Head-level failure, e.g. rspcode "ERR" with message "x", is formatted into the
            // template as code then message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载异常 [%1$s %2$s]", "DetailFileFroxy_2", "ebg-note-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        // A missing code element is reported under the localized field name given here.
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码", "DetailFileFroxy_1", "ebg-note-banks-abc-dc", new Object[0]));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        if (!"SUCCESS".equalsIgnoreCase(ReturnCode)) {
            // The same template is reused for business failures, so both levels produce identical
            // message shapes.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载异常 [%1$s %2$s]", "DetailFileFroxy_2", "ebg-note-banks-abc-dc", new Object[0]), ReturnCode, ReturnMsg));
        }
        // Only the trimmed text is returned; splitting into records is left to the caller.
        return JDomUtils.getChildTextTrim(rspPara, "fileContent");
    }
}
