/*
 * Builds outgoing request XML. createTransactionHeader makes a TX root holding the request serial
 * number, the customer, user and password from the current request's bank parameters, the
 * transaction code, and the language CN. packAll2XML then attaches the caller's body under that
 * root and serializes the whole tree in the request charset.
 */
package kd.ebg.note.banks.ccb.dc.services;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CCB_DC_Packer {
    public static Element createTransactionHeader(String tx_code, String request_sn) throws EBServiceException {
        Element element = new Element(CCB_DC_Constants.TX);
        // Children appear in the order added: REQUEST_SN, CUST_ID, USER_ID, PASSWORD, TX_CODE,
        // LANGUAGE.
        JDomUtils.addChild(element, CCB_DC_Constants.REQUEST_SN, request_sn);
        String custid = RequestContextUtils.getBankParameterValue(CCB_DC_Constants.CUST_ID);
        String userid = RequestContextUtils.getBankParameterValue(CCB_DC_Constants.USER_ID);
        String password = RequestContextUtils.getBankParameterValue(CCB_DC_Constants.CIPHER);
        JDomUtils.addChild(element, CCB_DC_Constants.CUST_ID, custid);
        JDomUtils.addChild(element, CCB_DC_Constants.USER_ID, userid);
        JDomUtils.addChild(element, CCB_DC_Constants.CIPHER, password);
        JDomUtils.addChild(element, CCB_DC_Constants.TX_CODE, tx_code);
        JDomUtils.addChild(element, CCB_DC_Constants.LANGUAGE, "CN");
        return element;
    }

    public static String packAll2XML(Element header, Element txInfo) throws EBServiceException {
        // This adds txInfo to the header passed in, changing it, so a header should be packed once
        // per request.
        JDomUtils.addChild(header, txInfo);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(header, encoding);
    }
}
