/*
 * Builds the request text for transaction code 420102. BOCOM_DC_NotePacker.packRootForNote
 * supplies the root, and a body element is added holding the queried account (QryAcct) and the
 * note number (IdNb). The result is serialized in the request context's charset without an XML
 * declaration.
 */
package kd.ebg.note.banks.bocom.dc.service.note.detail.endorseInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;

import org.jdom2.Element;

public class NoteInfoPacker {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoPacker.class);

    public String packNoteInfoRequest(String billNo,String accno) {
        Element root = BOCOM_DC_NotePacker.packRootForNote("420102", "");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", accno);
        JDomUtils.addChild(body, "IdNb", billNo);

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }
}
