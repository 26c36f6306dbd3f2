/*
 * Submits endorsement of receivable notes to the bank, with the request account as endorser and
 * each note's payee as endorsee. For two or more notes, pack writes a pipe-separated text file
 * with one header line and one row per note, and hands it to BatchUtil.uploadFile6WH020 with code
 * "0002". For one note, it builds a 6WH006 XML request instead. parse passes the response and the
 * request's notes to NoteCommonParser.parsePay and returns that same list. Later status checks use
 * QueryEndorseNoteReceivableImpl, named by defaultQueryClass.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.endorse;

import java.time.format.DateTimeFormatter;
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

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    /**
     * Column separator for the batch file; each row ends with an extra separator so that it closes
     * with the same "||" as the header line.
     */
    private static final String SEPERATOR = "|";

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    public int getBatchSize() {
        return 200;
    }

    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    public String pack(BankNoteReceivableRequest bankRequest, String pageTag) {

        List<NoteReceivableInfo> receivableInfos = bankRequest.getNoteReceivableInfos();
        BankAcnt acnt = bankRequest.getAcnt();
        // The single-note branch reads element 0, so the list must hold at least one note.
        if (receivableInfos.size() > 1) {
            StringBuilder sBuffer = new StringBuilder();
            // The header names fifteen columns; the row loop below appends values in exactly that
            // order, so a change to one must be mirrored in the other.
            sBuffer.append(ResManager.loadKDString("#电子票据号码|票据金额|出票日|到期日|背书不得转让标记|背书人名称|背书人账号|背书人开户行行号|背书人开户行名称|被背书人名称|被背书人账号|被背书人开户行行号|被背书人开户行名称|背书人备注|备注2||",
                    "EndorseNoteReceivableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]))
                    .append("\r\n");
            for (int i = 0; i < receivableInfos.size(); i++) {
                NoteReceivableInfo info = receivableInfos.get(i);
                sBuffer.append(info.getBillNo()).append(SEPERATOR);
                sBuffer.append(info.getAmount()).append(SEPERATOR);
                // Issue and due dates are written as yyyyMMdd, so both must be set on every note
                // in a batch.
                sBuffer.append(info.getIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);
                sBuffer.append(info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);
                sBuffer.append(info.getTransferFlag()).append(SEPERATOR);
                sBuffer.append(acnt.getAccName()).append(SEPERATOR);
                sBuffer.append(acnt.getAccNo()).append(SEPERATOR);
                sBuffer.append(acnt.getCnaps()).append(SEPERATOR);
                // The endorser bank name column is sent empty; only the CNAPS code identifies the
                // endorser's bank, and likewise for the endorsee two columns later.
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append(info.getPayeeAccName()).append(SEPERATOR);
                sBuffer.append(info.getPayeeAccNo()).append(SEPERATOR);
                sBuffer.append(info.getPayeeBankCnaps()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                // The explanation fills the endorser remark column, and the second remark column
                // is left empty.
                sBuffer.append(info.getExplanation()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR).append(SEPERATOR);
                sBuffer.append("\r\n");
            }
            String fileContent = sBuffer.toString();

            return BatchUtil.uploadFile6WH020(fileContent, receivableInfos, "0002");

        } else {
            NoteReceivableInfo info = receivableInfos.get(0);
            Element root = CCB_DC_Packer.createTransactionHeader("6WH006", info.getBankBatchSeqId());
            // The bank batch sequence id is used three times: as the header sequence, in the
            // transaction body, and as SIGN_INFO.
            Element txBody = NoteCommonPacker.createTransactionBody(root, "", info.getBankBatchSeqId());
            JDomUtils.addChild(txBody, "BkListNo1", info.getBillNo());
            JDomUtils.addChild(txBody, "BkType1", info.getTransferFlag());
            JDomUtils.addChild(txBody, "BkRole", "RC01");
            JDomUtils.addChild(txBody, "Bk60Name1", acnt.getAccName());
            JDomUtils.addChild(txBody, "BkAcctNo1", acnt.getAccNo());
            JDomUtils.addChild(txBody, "BkBrchNo1", acnt.getCnaps());
            JDomUtils.addChild(txBody, "Bk60Name3", info.getPayeeAccName());
            JDomUtils.addChild(txBody, "BkAcctNo3", info.getPayeeAccNo());
            JDomUtils.addChild(txBody, "BkBrchNo3", info.getPayeeBankCnaps());
            // In the single request the explanation goes into BkDetail2 and BkDetail1 stays empty,
            // which reverses the placement used in the file rows.
            JDomUtils.addChild(txBody, "BkDetail1", "");
            JDomUtils.addChild(txBody, "BkDetail2", info.getExplanation());
            JDomUtils.addChild(txBody, "SIGN_INFO", info.getBankBatchSeqId());
            return NoteCommonPacker.root2StringSafeMod(root);
        }

    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankRequest, String responseStr) {
        NoteCommonParser.parsePay(bankRequest.getNoteReceivableInfos(), responseStr);
        return bankRequest.getNoteReceivableInfos();
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("背书", "EndorseNoteReceivableImpl_1", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo info) {
        // Accepts every note, so this implementation handles any endorsement request routed to it.
        return true;
    }

    public long getBankInterval() {
        return 0;
    }
}
