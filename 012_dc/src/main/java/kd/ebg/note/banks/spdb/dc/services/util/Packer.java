/*
 * Builds outgoing request packets. Each packet element gets a head with the transaction code, a
 * sign flag of 1, the masterIds bank parameter as masterID, a generated packet ID and a timestamp.
 * createMessageWithHead returns that element tree so callers can fill it further. packToReqMsg
 * adds a body holding the signature, serializes the packet in the request charset and puts a
 * six-character length prefix in front of it. creatCycleMessage makes a standalone lists element
 * named edraftList.
 */
package kd.ebg.note.banks.spdb.dc.services.util;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer implements Constants {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(Packer.class);


    public static Element createMessageWithHead(String trcode) throws EBServiceException {
        return createHeadMessage(trcode);
    }

    public static String packToReqMsg(String txCode,String signature) {
        Element packet = new Element("packet");
        Element head = JDomUtils.addChild(packet,"head");
        JDomUtils.addChild(head,"transCode",txCode);
        JDomUtils.addChild(head,"signFlag","1");
        JDomUtils.addChild(head,"masterID",RequestContextUtils.getBankParameterValue("masterIds"));
        JDomUtils.addChild(head,"packetID", Sequence.genSequence());
        JDomUtils.addChild(head,"timeStamp",Utils.formatDate4Persion(new Date()));
        Element body = JDomUtils.addChild(packet,"body");
        JDomUtils.addChild(body,"signature",signature);
        String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet,RequestContextUtils.getCharset());
        String encoding  = RequestContextUtils.getCharset();
        // total length including the 6-character length prefix
        String length = "" + (Utils.getLength4DataWithEncoding(msg, encoding) + 6);
        StringBuilder buffer = new StringBuilder();
        buffer.append(Utils.fixedLength(length, " ", 6));
        buffer.append(msg);
        return buffer.toString();
    }

    private static Element createHeadMessage(String trcode) throws EBServiceException{
        Element packet = new Element("packet");
        Element head = JDomUtils.addChild(packet,"head");
        JDomUtils.addChild(head,"transCode",trcode);
        JDomUtils.addChild(head,"signFlag","1");
        JDomUtils.addChild(head,"masterID",RequestContextUtils.getBankParameterValue("masterIds"));
        // Unlike in packToReqMsg, this head also carries a yqzlNo element, added with no value
        // given.
        JDomUtils.addChild(head,"yqzlNo");
        JDomUtils.addChild(head,"packetID", Sequence.genSequence());
        JDomUtils.addChild(head,"timeStamp",Utils.formatDate4Persion(new Date()));
        return packet;
    }

    public static Element creatCycleMessage() throws EBServiceException{
        Element lists = new Element("lists");
        lists.setAttribute("name", "edraftList");
        return lists;
    }
}
