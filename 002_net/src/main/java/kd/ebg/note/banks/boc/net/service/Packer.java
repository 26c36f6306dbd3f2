package kd.ebg.note.banks.boc.net.service;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the message head every B2E request carries.
 */
public class Packer {

    /**
     * A root with its head: terminal, a new request serial, customer, operator, transaction code
     * and the session token (a fixed value for the sign-on, which has none yet).
     */
    public static Element getHeader(String token, String trncod) {
        Element root = BocNetUtils.createRoot();
        Element head = JDomUtils.addChild(root, "head");
        // termid, custid and cusopr are read from the bank parameters of the current request
        // context, so a context must be set first.
        JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
        // A new serial is drawn for each head built.
        JDomUtils.addChild(head, "trnid", getTrnid());
        JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
        JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
        JDomUtils.addChild(head, "trncod", trncod);
        // The token is added exactly as given by the caller.
        JDomUtils.addChild(head, "token", token);
        return root;
    }

    /**
     * 报文流水号：每个请求一个新的流水号
     */
    public static String getTrnid() {
        return Sequence.gen18Sequence();
    }
}
