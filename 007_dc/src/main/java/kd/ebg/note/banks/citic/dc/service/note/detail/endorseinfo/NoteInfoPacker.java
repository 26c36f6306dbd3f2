/*
 * Builds the endorsement-query XML (action DLBCMQBH) for one note. Its reqCode is fixed at
 * DLBSZRQS, the same code NoteDetailImpl uses for tranType 10.
 */
package kd.ebg.note.banks.citic.dc.service.note.detail.endorseinfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NoteInfoPacker {
    public String packNoteInfoRequest(String billNo,String bussqNo,String accno) {
        // An empty bussqNo is normalised to an empty string so the bussqNo element is always
        // written.
        if(StringUtils.isEmpty(bussqNo)){
            bussqNo="";
        }
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLBCMQBH");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        // A new sequence is generated on every call, so two packs of the same note carry different
        // clientIDs.
        JDomUtils.addChild(root, "clientID", Sequence.gen14Sequence()); //14位
        JDomUtils.addChild(root, "accountNo", accno); //账号
        JDomUtils.addChild(root, "reqCode", "DLBSZRQS");
        JDomUtils.addChild(root, "billNo", billNo);
        JDomUtils.addChild(root, "bussqNo", bussqNo);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);

    }
}
