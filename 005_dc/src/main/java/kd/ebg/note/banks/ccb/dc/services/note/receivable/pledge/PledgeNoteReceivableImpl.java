/*
 * Submits note pledge requests to the bank and maps the answer onto the request's notes. A single
 * note goes out as one 6WH009 message built from the note and the pledgor account. Several notes
 * go out together as a pipe-delimited text file passed to the shared 6WH055 upload with code 0009.
 * Results are checked later through QueryPledgeNoteReceivableImpl.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.pledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.BatchUtil;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 *
 * <p>
 *    建行系统质押API接口实现
 * </p>
 */
public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {

    /**
     * Field separator of the batch file; each field is followed by it, so every row ends with a
     * trailing "|".
     */
    private static final String SEPERATOR = "|";

    private final EBGLogger logger =  EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);

    @Override
    public int getBatchSize() {
        // Up to 200 notes per request, which here means up to 200 rows in one uploaded file.
        return 200;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }


    @Override
    public String pack(BankNoteReceivableRequest request,String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        BankAcnt acnt = request.getAcnt();
        // A batch builds the file in memory: a header line loaded as a localized resource, then
        // one CRLF-terminated row per note with its columns in the header's order.
        if (receivableInfos.size() > 1) { // 多张票据为 文件上传
            StringBuilder sBuffer = new StringBuilder();
            sBuffer.append(ResManager.loadKDString("#电子票据号码|出质人备注|出质人类别|出质人名称|出质人账号|出质人开户行|质权人名称|质权人账号|质权人开户行|批次号|",
                    "PledgeNoteReceivableImpl_0",
                    "ebg-note-banks-ccb-dc"));
            sBuffer.append("\r\n");
            for (int i = 0; i < receivableInfos.size(); i++) {
                NoteReceivableInfo info = receivableInfos.get(i);
                // A null getter value is appended by StringBuilder as the text null.
                sBuffer.append(info.getBillNo()).append(SEPERATOR);//电子票据号码
                sBuffer.append(info.getExplanation()).append(SEPERATOR);//出质人备注
                // RC01 fills the pledgor-category column for every row; the pledgor name, account
                // and branch code come from the request account, not the note.
                sBuffer.append("RC01").append(SEPERATOR);
                sBuffer.append(acnt.getAccName()).append(SEPERATOR);
                sBuffer.append(acnt.getAccNo()).append(SEPERATOR);
                sBuffer.append(acnt.getCnaps()).append(SEPERATOR);
                sBuffer.append(info.getPayeeAccName()).append(SEPERATOR);
                sBuffer.append(info.getPayeeAccNo()).append(SEPERATOR);
                sBuffer.append(info.getPayeeBankCnaps()).append(SEPERATOR);
                // The batch-number column is written empty.
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append("\r\n");
            }
            String fileContent = sBuffer.toString();
            // The file content and notes go to the shared upload helper with business code 0009;
            // its return value is the request body.
            return BatchUtil.uploadFile6WH055(fileContent, receivableInfos, "0009");
        }
        // A single note is sent as one 6WH009 message.
        NoteReceivableInfo receivableInfo = receivableInfos.get(0);
        Element header = CCB_DC_Packer.createTransactionHeader("6WH009", receivableInfo.getBankBatchSeqId());
        // The bank batch sequence id is used both in the header and as the body's second argument.
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", receivableInfo.getBankBatchSeqId());
        JDomUtils.addChild(txBody, "BkListNo1", receivableInfo.getBillNo()); //电子票据号码
        JDomUtils.addChild(txBody, "ecdsType", receivableInfo.getDraftType()); // 电子票据票据类型
        JDomUtils.addChild(txBody, "BkAcctNo1", acnt.getAccNo());//出质人账号
        JDomUtils.addChild(txBody, "Bk60Name1", acnt.getAccName());//出质人名称
        JDomUtils.addChild(txBody, "BkBrchNo1", acnt.getCnaps());//出质人开户机构代码
        JDomUtils.addChild(txBody, "BkDetail1", receivableInfo.getExplanation());//出质人备注
        // The note's detail sequence id is sent as the electronic-note system batch number.
        JDomUtils.addChild(txBody, "BkEcdBatchNo", receivableInfo.getBankDetailSeqId());//电子票据系统批次号
        JDomUtils.addChild(txBody, "Bk60Name3", receivableInfo.getPayeeAccName());//质权人名称
        JDomUtils.addChild(txBody, "BkAcctNo3", receivableInfo.getPayeeAccNo());//质权人账号
        JDomUtils.addChild(txBody, "BkBrchNo3", receivableInfo.getPayeeBankCnaps());//质权人开户机构代码
        // The account's CNAPS code fills both the pledgor branch and the lead bank fields.
        JDomUtils.addChild(txBody, "BkHvpBrchNo", acnt.getCnaps());//主办行行号
        return NoteCommonPacker.root2StringSafeMod(header);
    }



    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request,String responseStr) {
        // The shared pay parser sets the outcome on the request's notes, and those same note
        // objects are returned.
        NoteCommonParser.parsePay(request.getNoteReceivableInfos(),responseStr);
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
        return ResManager.loadKDString("质押", "PledgeNoteReceivableImpl_1", "ebg-note-banks-ccb-dc");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        // Returns 0 as the interval between bank calls.
        return 0;
    }
}
