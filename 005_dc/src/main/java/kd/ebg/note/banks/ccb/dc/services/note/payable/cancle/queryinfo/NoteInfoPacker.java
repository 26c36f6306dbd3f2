/*
 * Builds a 6WH026 query request that asks for the log entries of the first bill in the list under
 * one instruction type. The header gets a newly generated 16-digit sequence. The body carries a
 * fixed business type, the bill number and a fixed first page of up to 200 rows. The header
 * element is then turned into the request string.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.cancle.queryinfo;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class NoteInfoPacker {

    public String packNoteInfoRequest(List<NotePayableInfo> notePayableInfos) {

        Element header = CCB_DC_Packer.createTransactionHeader("6WH026", Sequence.gen16NumSequence() + "");
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");

        // Only the first element is read, so the list must hold at least one bill; an empty list
        // throws before any XML is built.
        String code = notePayableInfos.get(0).getOperationCode();

        JDomUtils.addChild(txBody, "BKTYPE", "AC01"); //业务类型
        JDomUtils.addChild(txBody, "BkListNo1", notePayableInfos.get(0).getBillNo()); //票据号码

        // Operation codes map to bank instruction types, for example "18" becomes "0006". Any
        // other code, including null, throws a service exception that names the code.
        if ("03".equals(code)) {
            code = "0000";//承兑
        } else if ("10".equals(code)) {
            code = "0004";//提示收款
        } else if ("11".equals(code)) {
            code = "0005";//提示付款
        } else if ("18".equals(code)) {
            code = "0006";//背书转让
        } else if ("20".equals(code)) {
            code = "0008";//质押
        } else if ("19".equals(code)) {
            code = "0007";//保证
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持票据类型信息查询：%s", "NoteInfoPacker_1", "ebg-note-banks-ccb-dc", new Object[0]), code));
        }

        JDomUtils.addChild(txBody, "BkType2", code); //指令类型
        JDomUtils.addChild(txBody, "PAGE", "1"); //页码
        JDomUtils.addChild(txBody, "PAGE_SIZE", "200"); //每页显示条数

        return NoteCommonPacker.root2StringSafeMod(header);
    }
}
