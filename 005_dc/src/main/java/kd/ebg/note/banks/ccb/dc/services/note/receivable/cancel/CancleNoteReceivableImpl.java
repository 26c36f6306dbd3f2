/*
 * Packs a cancellation request for a receivable note and parses the reply into the request's
 * notes. pack chooses between two bank transactions based on the first note's operation code and
 * due date. The general path first calls QueryCancelInfoImpl.getinfo to fetch the original
 * platform date and sequence that the request must quote, then maps the operation code with
 * CancelTypeUtil. parse leaves the work to NoteCommonParser.parsePay and returns the updated list.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonParser;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel.queryinfo.QueryCancelInfoImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos=request.getNoteReceivableInfos();
        BankAcnt acnt=request.getAcnt();
        NoteReceivableInfo info=noteReceivableInfos.get(0);
	    LocalDate nowLocalDate = info.getDueDate();
	    // The due date is taken as midnight at UTC+8 so that DateTimeUtils.dayBefore can compare
	    // it with the current time.
	    Date date = Date.from(nowLocalDate.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
        // A note with operation code 20 and a due date already past skips this branch and falls
        // through to 6WH015, where CancelTypeUtil turns 20 into BkType1 0007.
        if("20".equals(info.getOperationCode()) && !DateTimeUtils.dayBefore(date, new Date())){
            //操作码为20且到期日不早于今天时,走6WH016交易
            Element root = CCB_DC_Packer.createTransactionHeader("6WH016", info.getBankBatchSeqId());
            // This branch builds TX_INFO directly under the header, with an empty SIGN_INFO,
            // instead of using the common transaction body.
            JDomUtils.addChild(root, "SIGN_INFO","");
            Element tx = JDomUtils.addChild(root, "TX_INFO");
            JDomUtils.addChild(tx, "BkType1","0001");
            JDomUtils.addChild(tx, "BkListNo1", info.getBillNo());
            return NoteCommonPacker.root2StringSafeMod(root);
        }
        QueryCancelInfoImpl impl=new QueryCancelInfoImpl();
        // The map supplies BkOldPlatDate and BkOldSeq for the original transaction; a missing key
        // passes null to addChild.
        Map<String,String> map=impl.getinfo(noteReceivableInfos);
        Element root= CCB_DC_Packer.createTransactionHeader("6WH015",info.getBankBatchSeqId());
        Element txBody=NoteCommonPacker.createTransactionBody(root,"",info.getBankBatchSeqId());
        JDomUtils.addChild(txBody,"BkListNo1",info.getBillNo());
        JDomUtils.addChild(txBody,"BkType1",CancelTypeUtil.INSTANCE.convert2Bank(info.getOperationCode()));
        JDomUtils.addChild(txBody,"BkRole","RC01");
        // The account name, number and CNAPS bank code come from the request's account rather than
        // from the note.
        JDomUtils.addChild(txBody,"Bk60Name1",acnt.getAccName());
        JDomUtils.addChild(txBody,"BkAcctNo1",acnt.getAccNo());
        JDomUtils.addChild(txBody,"BkBrchNo1",acnt.getCnaps());
        JDomUtils.addChild(txBody,"BkBrchNo2","");
        JDomUtils.addChild(txBody,"BkOldPlatDate",map.get("BkOldPlatDate"));
        JDomUtils.addChild(txBody,"BkOldSeq",map.get("BkOldSeq"));
        JDomUtils.addChild(txBody,"BkDetail1","");
        JDomUtils.addChild(txBody,"BkDetail2",info.getExplanation());
        return NoteCommonPacker.root2StringSafeMod(root);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // parsePay writes states into the note objects, so the same list is returned.
        NoteCommonParser.parsePay(request.getNoteReceivableInfos(),responseStr);
        return request.getNoteReceivableInfos();
    }

    @Override
    public long getBankInterval() {
        return 0;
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
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }
}
