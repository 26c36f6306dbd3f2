/*
 * Builds the P1ECDS278 request for the back-side records of a single note. It is a Transaction
 * root holding a common header and a body common entity, which carries one Bkqqplhpcx_GRP entry
 * with the note number.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.detail.endorseInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;

import org.jdom2.Element;

/**
 * 查询票据背书信息。
 * 查询报文P1ECDS278
 */
public class NoteInfoPacker {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoPacker.class);

    public String packNoteInfoRequest(String billNo) {
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1ECDS278", Sequence.genSequence());
        root.addContent(headr);
        // The body's common entity takes its own sequence, separate from the header's.
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);

        // BkNum "1" matches the single group entry added below.
        JDomUtils.addChild(common, "BkNum", "1");
        JDomUtils.addChild(common, "BkInstNo", "");
        Element list = JDomExtUtils.addChild(common, "Bkqqplhpcx_GRP");
        JDomUtils.addChild(list, "BkListNo", billNo);
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

}
