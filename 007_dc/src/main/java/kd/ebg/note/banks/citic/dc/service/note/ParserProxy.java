/*
 * Copies the trimmed status and statusText children of a bank response body into a BankResponse as
 * its code and message.
 */
package kd.ebg.note.banks.citic.dc.service.note;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class ParserProxy {

    public static BankResponse parseResponeCode(Element realBody) {
        // JDOM's getChildTextTrim returns null when the child is absent, so a missing element
        // leaves the code or message null.
        String status = realBody.getChildTextTrim("status");
        String statusText = realBody.getChildTextTrim("statusText");
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(status);
        rsp.setResponseMessage(statusText);
        return rsp;
    }

}
