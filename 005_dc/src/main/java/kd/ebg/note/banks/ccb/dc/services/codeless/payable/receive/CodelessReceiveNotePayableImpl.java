/*
 * Packs the codeless payable-note receipt request, transaction 6WH203, as a CCB DC XML message.
 * pack writes a transaction header keyed by the first note's bank batch sequence id, then a
 * TX_INFO block with channel customer number, note count and one G_GROUP per note carrying bill
 * number, sub-bill range, amount, drawer account and bank, and a signature. Parsing is flagged
 * automatic, getBatchSize reports 200, and results are queried through
 * CodelessQueryReceivePayableImpl.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.receive;

import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CodelessReceiveNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 200;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryReceivePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String s) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // The list must hold at least one note, since the header reads element 0; an empty list
        // throws.
        Element header = CCB_DC_Packer.createTransactionHeader("6WH203", infos.get(0).getBankBatchSeqId());
        Element tx_info = JDomUtils.addChild(header, "TX_INFO");
        // QD_ID and CUST_ID are bank parameters read from the current request context.
        JDomUtils.addChild(tx_info, "CHNL_CUST_NO", RequestContextUtils.getBankParameterValue("QD_ID"));
        JDomUtils.addChild(tx_info, "Txn_Tdnum", infos.size() + "");
        String custid = RequestContextUtils.getBankParameterValue("CUST_ID");
        for (NotePayableInfo info : infos) {
            Element g_group = JDomUtils.addChild(tx_info, "G_GROUP");

            // Txn_SN is the zero-based position found by indexOf, which returns the first equal
            // element, so equal notes would share a number.
            JDomUtils.addChild(g_group, "Txn_SN", infos.indexOf(info) + "");
            JDomUtils.addChild(g_group, "Bill_No", info.getBillNo());
            JDomUtils.addChild(g_group, "SbBll_Rng_Strt_SN", info.getStartNo());
            JDomUtils.addChild(g_group, "SbBll_Rng_End_SN", info.getEndNo());
            // toPlainString writes no exponent, so 1E+3 is sent as 1000.
            JDomUtils.addChild(g_group, "Bl_Aply_Amt", info.getAmount().toPlainString());
            JDomUtils.addChild(g_group, "Aply_Psn_AccNo", info.getDrawerAccNo());
            JDomUtils.addChild(g_group, "Aply_Psn_DepBnk_BrNo", info.getDrawerBankCnaps());
            JDomUtils.addChild(g_group, "Bl_Prtc_SgnSl_MtdCd", "PS01");
            // The signature value is CUST_ID followed by the note's batch sequence id, e.g. C1 and
            // 88 give C188.
            JDomUtils.addChild(g_group, "Bl_Prtc_Elc_Sgn", custid + info.getBankBatchSeqId());
        }
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "6WH203";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String getStructIdPacker() {
        return "6WH203";
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }
}
