/*
 * Builds the XML request for a single-note information query, taking every value from the first
 * entry of the given list. A transaction header with a fresh 16-digit sequence wraps a body
 * holding fixed query-type and paging values, the TEST_DATE bank parameter, the note number, and a
 * bank type code mapped from the entry's operation code. The finished tree is turned into a string
 * by NoteCommonPacker.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel.queryinfo;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class NoteInfoPacker {

    public String packNoteInfoRequest(List<NoteReceivableInfo> noteReceivableInfos) {
        //报文头
        Element header = CCB_DC_Packer.createTransactionHeader("6WH026", Sequence.gen16NumSequence() + "");
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");

        // Only the first entry is read, here and for the note number, so other entries are
        // ignored; an empty list makes get(0) throw IndexOutOfBoundsException.
        String code = noteReceivableInfos.get(0).getOperationCode();

        JDomUtils.addChild(txBody, "BKTYPE", "AC01");
        // Both date bounds carry the same TEST_DATE bank parameter value.
        String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");
        JDomUtils.addChild(txBody, "Bk10Date1", signDate4Test);
        JDomUtils.addChild(txBody, "Bk10Date2", signDate4Test);
        JDomUtils.addChild(txBody, "BkListNo1", noteReceivableInfos.get(0).getBillNo());
        // Maps six operation codes to four-digit bank codes, e.g. "10" becomes "0004" and "19"
        // becomes "0007"; any other code, null included, stops the request with a service
        // exception whose message carries the unmapped code.
        if ("03".equals(code)) {
            code = "0000";
        } else if ("10".equals(code)) {
            code = "0004";
        } else if ("11".equals(code)) {
            code = "0005";
        } else if ("18".equals(code)) {
            code = "0006";
        } else if ("20".equals(code)) {
            code = "0008";
        } else if ("19".equals(code)) {
            code = "0007";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持票据类型信息查询：%s", "NoteInfoPacker_1", "ebg-note-banks-ccb-dc", new Object[0]), code));
        }
        JDomUtils.addChild(txBody, "BkType2", code);
        // Page 1 with size 200 is fixed, so a single request asks for at most one page.
        JDomUtils.addChild(txBody, "PAGE", "1");
        JDomUtils.addChild(txBody, "PAGE_SIZE", "200");
        return NoteCommonPacker.root2StringSafeMod(header);
    }
}
