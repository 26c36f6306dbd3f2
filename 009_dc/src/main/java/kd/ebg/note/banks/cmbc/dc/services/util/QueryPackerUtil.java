/*
 * Builds, without sending, a qryDraftStatus request whose xDataBody carries a fresh trnId, the
 * given insId, appAcNo and tranType, and returns it as a string in the request context's charset.
 */
package kd.ebg.note.banks.cmbc.dc.services.util;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPackerUtil {

    public static String packerQuery(String insId,String type,String accno) {

        Element root = Packer.createMessageWithHead("qryDraftStatus");
        Element xdataBody = JDomUtils.addChild(root, Constants.xDataBody);
        JDomUtils.addChild(xdataBody, Constants.trnId, Sequence.gen16Sequence());

        JDomUtils.addChild(xdataBody, Constants.insId, insId);

        JDomUtils.addChild(xdataBody, "appAcNo", accno);

        JDomUtils.addChild(xdataBody, "tranType", type);

        return (JDomUtils.root2String(root, RequestContextUtils.getCharset()));

    }
}
