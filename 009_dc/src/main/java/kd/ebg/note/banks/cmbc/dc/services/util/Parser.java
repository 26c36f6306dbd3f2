/*
 * Turns the responseHeader/status block of a bank reply into a BankResponse holding the code and a
 * message text, which the utilities search for the no-records phrase.
 */
package kd.ebg.note.banks.cmbc.dc.services.util;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.framework.utils.ParserUtils;

import org.jdom2.Element;

public class Parser {

    /**
     * 解析响应报文头
     *
     * @throws EBServiceException
     */
    public static BankResponse parseResponse(Element root) throws EBServiceException {

        //1.responseHeader节点
        Element responseHeader = root.getChild("responseHeader");

        // 2. 解析服务返回代码
        Element status = responseHeader.getChild("status");
        // code goes through ParserUtils.checkUnNullableElement, while severity and message are
        // read trimmed and default to empty text.
        String code = ParserUtils.checkUnNullableElement(status, "code");
        String severity = blank(status.getChildTextTrim("severity"));
        String message = blank(status.getChildTextTrim("message"));
        BankResponse response = new BankResponse();
        response.setResponseCode(code);

        // 3. 解析响应信息
        if (message.length() != 0) {
            response.setResponseMessage(severity + " " + message);
        } else {
            response.setResponseMessage(severity);
        }

        return response;
    }


    /**
     * null => ""
     * 如果某个数据域存在于<Elem/>中，而且文本逻辑上应该是空的情况下，则返回空字符串代替null
     */
    private static String blank(String msg) {
        return StringUtils.isEmpty(msg) ? "" : msg;
    }


}
