/*
 * Builds a revocation request for one payable note in the bank's XML format and reads back the
 * bank's reply. The outcome is later checked through QueryRevocationNotePayableImpl, which
 * defaultQueryClass names. pack reads the first note of the request and the account from the
 * request context. It fills the root-level credit account and amount, then header sections for
 * bill, drawer, acceptor and payee data, and converts the tree into the bank message. parse hands
 * the reply and the request's note list to a shared parser that updates those notes in place.
 */
package kd.ebg.note.banks.abc.dc.service.note.payable.revocation;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.utils.MatchUtils;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 撤票
 */

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRevocationNotePayableImpl.class;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "b2e0104";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("撤票(b2e0104)", "RevocationNotePayableImpl_0", "ebg-note-banks-abc-dc", new Object[0]);
    }

    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String batchNo) {

        List<NotePayableInfo> list = bankNotePayableRequest.getNotePayableInfoList();

        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();

        // Every section added below hangs off the header element that packNoteHeader returns; only
        // CrAccNo, CrProv and Amt go under the root and its cmp child.
        Element root = ABC_DC_Packer.createABCRoot4New("CFRT69");
        Element hermes = CommNotePacker.packNoteHeader(root, "0040");

        // Only the first note is packed, so further entries in the list are not sent; an empty
        // list throws IndexOutOfBoundsException.
        NotePayableInfo info = list.get(0);

        Element cmp = CommNotePacker.packCmpElement(root, acnt);

        // A 15-character payee account at the same bank, judged from the bank version and the
        // payee bank name, gets its area code prepended, and the area code is also sent as CrProv.
        // If getAreaCode gave "12", CrAccNo would be "12" followed by the 15 digits. Any other
        // account is sent unchanged with an empty CrProv. A null payee account throws
        // NullPointerException at the length check.
        if (MatchUtils.isSameBank(EBContext.getContext().getBankVersionID(), info.getPayeeBankName()) && info.getPayeeAccNo().length() == 15) {
            String areaCode = MatchUtils.getAreaCode(info);
            JDomUtils.addChild(cmp, "CrAccNo", areaCode + info.getPayeeAccNo());
            JDomUtils.addChild(cmp, "CrProv", areaCode);
        } else {
            JDomUtils.addChild(cmp, "CrAccNo", info.getPayeeAccNo());
            JDomUtils.addChild(cmp, "CrProv", "");
        }


        // setScale(2) without a rounding mode pads 100.5 to "100.50" but throws
        // ArithmeticException for an amount such as 100.555 that would need rounding.
        JDomUtils.addChild(root, "Amt", info.getAmount().setScale(2).toString());

        Element ebinfo = JDomUtils.addChild(hermes, "EBInfo");
        JDomUtils.addChild(ebinfo, "IdNb", info.getBillNo());
        JDomUtils.addChild(ebinfo, "BillTyp", info.getDraftType());
        // When the bank parameter testServerDate is set, it replaces today's date as IssDat and is
        // sent exactly as configured; otherwise the current date is formatted as yyyy-MM-dd.
        String testServerDate = RequestContextUtils.getBankParameterValue("testServerDate");
        if (StringUtils.isEmpty(testServerDate))
            JDomUtils.addChild(ebinfo, "IssDat", DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
        else
            JDomUtils.addChild(ebinfo, "IssDat", testServerDate);
        // A null due date throws NullPointerException here, since it is formatted without a check.
        JDomUtils.addChild(ebinfo, "DueDat", info.getDueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        JDomUtils.addChild(ebinfo, "TransFlg", info.getTransferFlag());

        Element billinfo = JDomUtils.addChild(hermes, "BillInfo");
        // Only an autoAccept of exactly "1" selects CC00; any other value, including null, selects
        // CC01.
        if ("1".equals(info.getAutoAccept())) {
            JDomUtils.addChild(billinfo, "DuePayTyp", "CC00");
        } else {
            JDomUtils.addChild(billinfo, "DuePayTyp", "CC01");
        }
        JDomUtils.addChild(billinfo, "BatchNo", info.getBankBatchSeqId());
        JDomUtils.addChild(billinfo, "ContNo", "");
        JDomUtils.addChild(billinfo, "InvoiceNo", "");
        JDomUtils.addChild(billinfo, "Object", "");

        // Drawer name and bank details come from the request-context account, not from the note.
        Element drawerinfo = JDomUtils.addChild(hermes, "DrawerInfo");
        JDomUtils.addChild(drawerinfo, "FrTyp", "RC01");
        JDomUtils.addChild(drawerinfo, "FrNam", acnt.getAccName());
        JDomUtils.addChild(drawerinfo, "FrOpBnk", acnt.getCnaps());
        JDomUtils.addChild(drawerinfo, "FrOpBnkNam", acnt.getBankName());

        Element accepter = JDomUtils.addChild(hermes, "AccepterInfo");
        // For draft type "AC01" the acceptor account number is sent as "0" instead of the note's
        // acceptor account.
        if ("AC01".equals(info.getDraftType())) {
            JDomUtils.addChild(accepter, "AcepAccNo", "0");
        } else
            JDomUtils.addChild(accepter, "AcepAccNo", info.getAcceptorAccNo());
        JDomUtils.addChild(accepter, "AcepNam", info.getAcceptorAccName());
        JDomUtils.addChild(accepter, "AcepOpBnk", info.getAcceptorBankCnaps());
        JDomUtils.addChild(accepter, "AcepOpBnkNam", info.getAcceptorBankName());


        Element payeeinfo = JDomUtils.addChild(hermes, "PayeeInfo");
        JDomUtils.addChild(payeeinfo, "ToNam", info.getPayeeAccName());
        JDomUtils.addChild(payeeinfo, "ToOpBnk", info.getPayeeBankCnaps());
        JDomUtils.addChild(payeeinfo, "ToOpBnkNam", info.getPayeeBankName());
        JDomUtils.addChild(payeeinfo, "ToTrdAttr", "RC01");

        JDomUtils.addChild(hermes, "Note", info.getExplanation());

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * Returns the request's own list after the shared parser has updated its entries in place.
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest rsp, String bankReturnData) {
        List<NotePayableInfo> noteInfoList = rsp.getNotePayableInfoList();
        CommNotePacker.parserNotePay(noteInfoList, bankReturnData);
        return noteInfoList;
    }




}
