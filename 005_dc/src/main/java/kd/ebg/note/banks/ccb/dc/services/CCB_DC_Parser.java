/*
 * Reads a bank reply. parseString2Root turns the raw text into a JDOM root using the request
 * charset, and parseResponse copies the return code and message from that root into a
 * BankResponse.
 */
package kd.ebg.note.banks.ccb.dc.services;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.common.framework.utils.ParserUtils;

import org.jdom2.Element;

public class CCB_DC_Parser {
    public static Element parseString2Root(String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.string2Root(rspStr, encoding);
    }

    public static BankResponse parseResponse(Element root) throws EBServiceException {
        BankResponse rsp = new BankResponse();

        // RETURN_CODE goes through ParserUtils.checkUnNullableElement. RETURN_MSG is read with
        // getChildTextTrim, which gives null when the element is absent.
        String return_code = ParserUtils.checkUnNullableElement(root, CCB_DC_Constants.RETURN_CODE);
        String return_msg = root.getChildTextTrim(CCB_DC_Constants.RETURN_MSG);

        rsp.setResponseCode(return_code);
        rsp.setResponseMessage(return_msg);
        return rsp;
    }
}
