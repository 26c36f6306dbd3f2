/*
 * Builds the XML request for a QryDraftInfo query. It adds the standard head from Packer and an
 * xDataBody holding a new trnId from Sequence.gen16Sequence(), bussqNo as rgctId and the account
 * number as appAcNo. The result is serialized in the request charset.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.detail.endorseinfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;

import org.jdom2.Element;

public class NoteInfoPacker {

    public String packNoteInfoRequest(String billNo, String bussqNo, String accno){
        // A null bussqNo is replaced so rgctId is always given non-null text.
        if (StringUtils.isEmpty(bussqNo)) {
            bussqNo = "";
        }

        Element root = Packer.createMessageWithHead("QryDraftInfo");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");

        JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody, "rgctId", bussqNo);
        JDomUtils.addChild(xdataBody, "appAcNo", accno);

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

}
