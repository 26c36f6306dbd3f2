/*
 * Builds the XML request for transaction 6W0112, which names a file path for the bank to send.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil;

import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;

import org.jdom2.Element;

public class NoteInfoPacker {

    /**
     * Puts a 16-digit sequence in the transaction header, the given path in SEND_FILE, "bill" in
     * UPFILEPATH, and 0 in both LOCAL_REMOTE and KEEP_FILENAME.
     */
    public String packNoteInfoRequest(String path) {
        Element root =CCB_DC_Packer.createTransactionHeader("6W0112",
                Sequence.gen16NumSequence() + "");
        Element tx = JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(tx, "SEND_FILE", path);
        JDomUtils.addChild(tx, "UPFILEPATH", "bill");
        JDomUtils.addChild(tx, "LOCAL_REMOTE", "0");
        JDomUtils.addChild(tx, "KEEP_FILENAME", "0");
        return NoteCommonPacker.root2StringSafeMod(root);
    }

}
