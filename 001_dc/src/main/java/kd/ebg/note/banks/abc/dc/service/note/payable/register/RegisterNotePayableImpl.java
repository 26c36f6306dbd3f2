/*
 * Builds the "CFRT51" note-issue request for one payable note and passes the bank's reply to the
 * shared CommNotePacker parser. pack reads the first note and the account from the request
 * context. It writes the drawer debit account, the payee credit account, the amount, and the
 * issue, bill, drawer, acceptor and payee details into an XML message. Follow-up status queries
 * use QueryRegisterNotePayableImpl, which finds the note again by the batch number sent here.
 */
package kd.ebg.note.banks.abc.dc.service.note.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.utils.MatchUtils;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);


    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per request, which matches pack reading only get(0).
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Issued notes are tracked with the CQRM42 query, keyed on the same bank batch id this
        // class sends as BatchNo.
        return QueryRegisterNotePayableImpl.class;
    }


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "CFRT51";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票(CFRT51)", "RegisterNotePayableImpl_0", "ebg-note-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        Element root = ABC_DC_Packer.createABCRoot4New("CFRT51");
        Element Hermes = CommNotePacker.packNoteHeader(root, "0010");

        NotePayableInfo info = infos.get(0);
        Element Cmp = JDomUtils.addChild(root, "Cmp");

        // The drawer account passes through fixAccNoTo15Or19 before it is sent; the province comes
        // from the context account, not the note.
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(info.getDrawerAccNo()));
        JDomUtils.addChild(Cmp, "DbProv", acnt.getAreaCode());
        JDomUtils.addChild(Cmp, "DbCur", info.getCurrency());
        // 同行且收款人账号为15位时，账号前加省代码
        if (MatchUtils.isSameBank(EBContext.getContext().getBankVersionID(), info.getPayeeBankName())
                && info.getPayeeAccNo().length() == 15) {
            //同行
            String areaCode = MatchUtils.getAreaCode(info);
            // For a same-bank payee with a 15-character account, the area code is prefixed to the
            // account and also sent as CrProv. Example: areaCode "X" and account "A" (15
            // characters) send "XA" as CrAccNo.
            JDomUtils.addChild(Cmp, "CrAccNo", areaCode + info.getPayeeAccNo());
            JDomUtils.addChild(Cmp, "CrProv", areaCode);
        } else {
            //异行
            JDomUtils.addChild(Cmp, "CrAccNo", info.getPayeeAccNo());
            // Other banks, and same-bank accounts of any other length, send the account unchanged
            // with an empty province.
            JDomUtils.addChild(Cmp, "CrProv", "");
        }


        // Amt is added under the root, not under Cmp. setScale(2) has no rounding mode, so 100.5
        // becomes "100.50" but 1.005 throws ArithmeticException.
        JDomUtils.addChild(root, "Amt", info.getAmount().setScale(2).toString());

        Element EBInfo = JDomUtils.addChild(Hermes, "EBInfo");
        JDomUtils.addChild(EBInfo, "BillTyp", info.getDraftType());
        // A non-empty testServerDate bank parameter is sent verbatim as the issue date; otherwise
        // today's date is formatted as yyyy-MM-dd.
        String testServerDate = RequestContextUtils.getBankParameterValue("testServerDate");
        if (StringUtils.isEmpty(testServerDate)) {
            JDomUtils.addChild(EBInfo, "IssDat", DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
        } else {
            JDomUtils.addChild(EBInfo, "IssDat", testServerDate);
        }
        // The due date must be set, or format is called on null and throws NullPointerException.
        String duedate = info.getDueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        JDomUtils.addChild(EBInfo, "DueDat", duedate);
        JDomUtils.addChild(EBInfo, "TransFlg", info.getTransferFlag());

        Element BillInfo = JDomUtils.addChild(Hermes, "BillInfo");

        // Only autoAccept "1" selects CC00. Any other value, including null, selects CC01.
        if ("1".equals(info.getAutoAccept())) {
            JDomUtils.addChild(BillInfo, "DuePayTyp", "CC00");
        } else {
            JDomUtils.addChild(BillInfo, "DuePayTyp", "CC01");
        }


        // The bank batch id sent here is the key QueryRegisterNotePayableImpl uses to match query
        // records back to this note.
        JDomUtils.addChild(BillInfo, "BatchNo", info.getBankBatchSeqId());
        JDomUtils.addChild(BillInfo, "ContNo", "");
        JDomUtils.addChild(BillInfo, "InvoiceNo", "");
        JDomUtils.addChild(BillInfo, "Object", "");

        Element DrawerInfo = JDomUtils.addChild(Hermes, "DrawerInfo");
        JDomUtils.addChild(DrawerInfo, "FrTyp", "RC01");
        JDomUtils.addChild(DrawerInfo, "FrNam", acnt.getAccName());
        JDomUtils.addChild(DrawerInfo, "FrOpBnk", info.getDrawerBankCnaps());
        JDomUtils.addChild(DrawerInfo, "FrOpBnkNam", info.getDrawerBankName());
        Element AccepterInfo = JDomUtils.addChild(Hermes, "AccepterInfo");
        // For draft type "AC01" the acceptor account is sent as "0"; other types send the note's
        // acceptor account number.
        if ("AC01".equals(info.getDraftType())) {
            JDomUtils.addChild(AccepterInfo, "AcepAccNo", "0");
        } else {
            JDomUtils.addChild(AccepterInfo, "AcepAccNo", info.getAcceptorAccNo());
        }
        JDomUtils.addChild(AccepterInfo, "AcepNam", info.getAcceptorAccName());
        JDomUtils.addChild(AccepterInfo, "AcepOpBnk", info.getAcceptorBankCnaps());
        JDomUtils.addChild(AccepterInfo, "AcepOpBnkNam", info.getAcceptorBankName());

        Element PayeeInfo = JDomUtils.addChild(Hermes, "PayeeInfo");
        JDomUtils.addChild(PayeeInfo, "ToNam", info.getPayeeAccName());
        JDomUtils.addChild(PayeeInfo, "ToOpBnk", info.getPayeeBankCnaps());
        JDomUtils.addChild(PayeeInfo, "ToOpBnkNam", info.getPayeeBankName());
        JDomUtils.addChild(Hermes, "IsAutoPromptBill", "Y");

        JDomUtils.addChild(Hermes, "Note", info.getExplanation());
        return ABC_DC_Packer.covert2ABCMessage(root);
    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        CommNotePacker.parserNotePay(notePayableInfos,responseStr);
        return notePayableInfos;
    }

}
