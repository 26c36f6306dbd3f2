/*
 * Builds the status-query XML used by both the payable revocation query and the receivable cancel
 * query. It sends action DLBCMSTK, the configured username, the transaction's batch sequence id as
 * clientID and the original operation code as reqCode, serialized in the request charset.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryReceivablePacker {
    public static String packPay(String seq, String type) {
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLBCMSTK");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        JDomUtils.addChild(root, "clientID", seq);
        JDomUtils.addChild(root, "reqCode",type);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }
}
