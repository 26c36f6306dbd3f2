/*
 * Turns the root of a bank response into a BankResponse. The head's returnCode is required and
 * becomes the response code, and the message depends on that code.
 */
package kd.ebg.note.banks.spdb.dc.services.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.framework.utils.ParserUtils;

import org.jdom2.Element;

public class Parser {

    public static BankResponse parseResponse(Element root)throws EBServiceException {
    	Element head = root.getChild("head");
    	String returnCode = ParserUtils.checkUnNullableElement(head, "returnCode");
        String message = ResManager.loadKDString("交易成功","Parser_0","ebg-note-banks-spdb-dc");
        BankResponse response = new BankResponse();
        response.setResponseCode(returnCode);
        // AAAAAAA, compared ignoring case, means success and keeps the localized success text; any
        // other code takes the trimmed returnMsg, or an empty string when that text is absent or
        // empty.
        if (!"AAAAAAA".equalsIgnoreCase(returnCode)) {
            message = blank(head.getChildTextTrim("returnMsg"));
        }
        response.setResponseMessage(message);
        return response;
    }
    private static String blank(String msg) {
        return StringUtils.isEmpty(msg) ? "" : msg;
    }
}
