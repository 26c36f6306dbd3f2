/*
 * Turns a GBK-encoded bank reply into a JDOM root and copies the status code and message into a
 * BankResponse. Two status layouts are read: SECURITIES_MSGSRSV1/XPMTTRNRS/STATUS and
 * SIGNONMSGSRSV1/SONRS/STATUS. checkRspCode then turns any code other than the expected success
 * code into a service exception.
 */
package kd.ebg.note.banks.cib.dc.services.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CIB_DC_Parser implements CIB_DC_Constants {

    public static Element parseString2Root(String rspStr) {
        return JDomUtils.string2Root(rspStr, "GBK");
    }


    public static BankResponse parseResponse(Element root) {
        BankResponse rsp = new BankResponse();
        // JDOM getChild returns null for a missing element, so a reply without this path fails
        // with a NullPointerException.
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element eb = eb1.getChild("XPMTTRNRS");
        Element pub = eb.getChild("STATUS");
        String recode = pub.getChildTextTrim("CODE");
        String reMessage = pub.getChildTextTrim("MESSAGE");
        String errorMessage = pub.getChildText("MESSAGE");
        rsp.setResponseCode(recode);
        // The trimmed text is preferred. When it is null or empty, the raw text is stored, so a
        // whitespace-only MESSAGE keeps its whitespace and a missing one gives null.
        if (StringUtils.isEmpty(reMessage)) {
            rsp.setResponseMessage(errorMessage);
        } else {
            rsp.setResponseMessage(reMessage);
        }

        return rsp;
    }

    public static void checkRspCode(BankResponse rsp, String successCode) {
        // equals is called on successCode, so it must not be null; a null response code counts as
        // failure.
        if (!successCode.equals(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("失败 ,银行返回 :%1$s %2$s", "CIB_DC_Parser_1", "ebg-note-banks-cib-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    public static BankResponse noteParseString2Root(Element root) {
        Element status = root.getChild("SIGNONMSGSRSV1").getChild("SONRS").getChild("STATUS");
        String code = JDomUtils.getChildText(status, "CODE");
        BankResponse bankResponse = new BankResponse();
        bankResponse.setResponseCode(code);
        // A code of "0" gets an empty message, and MESSAGE is ignored.
        bankResponse.setResponseMessage("0".equals(code) ? "" : JDomUtils.getChildText(status, "MESSAGE"));
        return bankResponse;
    }
}
