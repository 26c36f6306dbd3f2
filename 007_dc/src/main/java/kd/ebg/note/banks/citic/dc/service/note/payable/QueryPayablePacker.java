/*
 * Builds two XML request strings for the bank. Each has a "stream" root carrying an action code
 * and the username taken from the bank parameters, and is serialized in the request charset.
 * packPay sends a client sequence and a request code under action DLBCMSTK. packQueryPay sends an
 * info type, account number and bill number under DLBCMBDQ.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayablePacker {
    public QueryPayablePacker() {
    }

    /**
     * Both methods are static and keep no state, so every call builds a fresh element tree.
     */
    public static String packPay(String seq,String type) {
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLBCMSTK");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        JDomUtils.addChild(root, "clientID", seq);
        JDomUtils.addChild(root, "reqCode", type);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }
    public static String packQueryPay(String seq,String type,String billNo,String accno) {
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLBCMBDQ");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        JDomUtils.addChild(root, "infoType", type);
        JDomUtils.addChild(root, "accountNo", accno);
        JDomUtils.addChild(root, "billNo", billNo);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }
}
