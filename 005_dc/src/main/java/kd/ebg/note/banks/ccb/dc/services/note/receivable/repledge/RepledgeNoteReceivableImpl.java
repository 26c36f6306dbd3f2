/*
 * Builds the release-of-pledge instruction (transaction "6WH010") for a receivable note and reads
 * the bank's immediate reply through the shared payment parser. That reply is not the last word on
 * the outcome, because defaultQueryClass names QueryRepledgeNoteReceivableImpl as the query class
 * that settles the result afterwards. pack and parse work on the request's note list, and parse
 * returns that same list after updating it.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.repledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 极简流程解除质押
 */
public class RepledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass(){
        //结果通过查询获取
        return QueryRepledgeNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankRequest, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = bankRequest.getNoteReceivableInfos();
        // Only the first note is packed, and any further notes in the request are not sent. Its
        // bank batch sequence id goes into both the header and the transaction body.
        NoteReceivableInfo receivableInfo = receivableInfos.get(0);
        Element ROOT = CCB_DC_Packer.createTransactionHeader("6WH010", receivableInfo.getBankBatchSeqId());
        Element TX_INFO = NoteCommonPacker.createTransactionBody(ROOT, "", receivableInfo.getBankBatchSeqId());
        JDomUtils.addChild(TX_INFO, "BkListNo1", receivableInfo.getBillNo());//票据号码
        JDomUtils.addChild(TX_INFO, "ecdsType", receivableInfo.getDraftType());//票据类型
        JDomUtils.addChild(TX_INFO, "Bk60Name1", receivableInfo.getPayeeAccName());//收款人名称
        JDomUtils.addChild(TX_INFO, "BkAcctNo1", receivableInfo.getPayeeAccNo());//收款人账号
        JDomUtils.addChild(TX_INFO, "BkBrchNo1", receivableInfo.getPayeeBankCnaps());//收款人开户行号
        // Added with no value, so this element is always sent empty.
        JDomUtils.addChild(TX_INFO, "BkDetail1");//票据金额
        JDomUtils.addChild(TX_INFO, "BkEcdBatchNo", receivableInfo.getBankDetailSeqId());//业务批次号
        // Filled from the same payee CNAPS code as BkBrchNo1.
        JDomUtils.addChild(TX_INFO, "BkHvpBrchNo", receivableInfo.getPayeeBankCnaps());//行内交易收款行号
        return NoteCommonPacker.root2StringSafeMod(ROOT);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // parsePay writes its results into the request's notes in place, so returning the
        // request's list hands back the updated objects.
        NoteCommonParser.parsePay(request.getNoteReceivableInfos(), responseStr);
        return request.getNoteReceivableInfos();
    }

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
        return ResManager.loadKDString("解质押", "RepledgeNoteReceivableImpl_0", "ebg-note-banks-ccb-dc");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Returns false for every note.
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }


}
