/*
 * Builds the request XML for business code 420102. It starts from a root made by the shared note
 * packer, then adds a body with the query account, the note number, a fixed medium flag of "1",
 * and the start and end numbers. The result is serialized in the context charset without an XML
 * declaration.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;

import org.jdom2.Element;

/**
 * 票面信息查询
 */
public class NoteInfoPacker {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoPacker.class);


    public String packNoteInfoRequest(String billNo, String accno, String startNo, String endNo) {


        Element root =BOCOM_DC_NotePacker.packRootForNote("420102","");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", accno);//查询账号
        JDomUtils.addChild(body, "IdNb", billNo);//票号
        JDomUtils.addChild(body, "NoteFlag", "1");//票据介质
        JDomUtils.addChild(body, "NoteStart", startNo);
        JDomUtils.addChild(body, "NoteEnd", endNo);

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

}
