/*
 * Builds the 6WH049 request that asks for one note's detail by its number and returns it as a
 * string; the parser here reads both holding fields and endorsement records from the reply.
 */
package kd.ebg.note.banks.ccb.dc.services.note.detail.holdinfo;

import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;

import org.jdom2.Element;

/**
 * @Description 背书联打包类
 */
public class NoteInfoPacker {
    public String packNoteInfoRequest(String billNo) {
        //根元素
        Element root = CCB_DC_Packer.createTransactionHeader("6WH049", Sequence.gen16NumSequence() + "");
        Element txBody= NoteCommonPacker.createTransactionBody(root,"","");
        Element detaillist = JDomUtils.addChild(txBody, "DETAILLIST");
        // DETAILINFO stays empty, and the note number sits beside it in BkListNo10.
        JDomUtils.addChild(detaillist,"DETAILINFO");
        JDomUtils.addChild(detaillist,"BkListNo10",billNo);
        return NoteCommonPacker.root2StringSafeMod(root);
    }
}
