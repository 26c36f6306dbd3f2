/*
 * Builds the status-query packet for a submitted sign batch, using the same Transaction layout as
 * the sign submission with a separate sequence call for the header and for the common entity. The
 * pack method is the one method here that builds anything. The parse method is not overridden, so
 * replies are read by the inherited endorsement query code.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.QueryEndorseImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Query class that SigninImpl names as its default: queries a sign batch by the bank batch number
 * SigninImpl stored; the records are read as the endorsement query reads them.
 */
public class QuerySignImpl extends QueryEndorseImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String content) {
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CPEQ522", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);

        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", receivableInfos[0].getDraftType());//票据分类
        JDomExtUtils.addChildCDData(common, "Btch_No", receivableInfos[0].getObssid()); //银行批次号
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
