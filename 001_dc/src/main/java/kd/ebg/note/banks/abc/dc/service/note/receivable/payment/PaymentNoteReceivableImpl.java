/*
 * Builds the request for presenting one receivable note for payment, and parses the bank's reply
 * back into the same note objects. pack uses only the first note of the request, which fits the
 * batch size of one, and adds the account from the current request context. The payer and payee
 * account fields go into a Cmp element under the root. The note, presentation, acceptor and holder
 * details go under the header element returned by CommNotePacker.packNoteHeader. Outcomes are
 * checked afterwards through QueryPaymentNoteReceivableImpl, the class returned by
 * defaultQueryClass.
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.payment;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.utils.MatchUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 提示付款提交
 */
public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // Only one note per request is packed; pack reads infos.get(0) and never looks at any
        // later entries.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0111";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据提示付款(b2e0111)", "PaymentNoteReceivableImpl_0",
                "ebg-note-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note, whatever its fields hold.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String tranId) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // The paying account comes from the request context, not from the note, so a context with
        // an account must exist before pack is called.
        BankAcnt bankAcnt = RequestContextUtils.getRequestContext().getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CFRT58");
        Element hermesEle = CommNotePacker.packNoteHeader(root, "0200");

        // An empty note list fails here with IndexOutOfBoundsException before any message is
        // built.
        NoteReceivableInfo noteReceivableInfo = infos.get(0);
        Element cmpEle = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmpEle, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(bankAcnt.getAccNo()));
        JDomUtils.addChild(cmpEle, "DbProv", bankAcnt.getAreaCode());
        JDomUtils.addChild(cmpEle, "DbCur", noteReceivableInfo.getCurrency());
        // setScale(2) without a rounding mode turns 100 into 100.00 and 100.5 into 100.50, but
        // throws ArithmeticException for a value such as 100.125 that would need rounding. Amt
        // sits directly under root, after Cmp, and the same formatted amount is repeated in
        // Prsnttn below.
        JDomUtils.addChild(root, "Amt", noteReceivableInfo.getAmount().setScale(2).toString());

        // 同行且收方账号为15位时，收方账号前补地区码；否则直接填写收方账号
        if (MatchUtils.isSameBank(noteReceivableInfo) && noteReceivableInfo.getPayeeAccNo().length() == 15) {
            // Example: a same-bank payee account with 15 characters gets the area code from
            // MatchUtils placed in front of it, and that same code is also sent as CrProv. A
            // 19-character account, or an account at another bank, is sent unchanged with an empty
            // CrProv. The length is read only when isSameBank is true.
            String areaCode = MatchUtils.getAreaCode(noteReceivableInfo);
            JDomUtils.addChild(cmpEle, "CrAccNo", areaCode + noteReceivableInfo.getPayeeAccNo());
            JDomUtils.addChild(cmpEle, "CrProv", areaCode);
        } else {
            JDomUtils.addChild(cmpEle, "CrAccNo", noteReceivableInfo.getPayeeAccNo());
            JDomUtils.addChild(cmpEle, "CrProv", "");
        }

        // EBInfo
        Element EBInfoEle = JDomUtils.addChild(hermesEle, "EBInfo");
        JDomUtils.addChild(EBInfoEle, "BillTyp", noteReceivableInfo.getDraftType()); // 票据类型
        // Both dates are formatted as yyyy-MM-dd and must be non-null; a null issue date throws
        // here even when testServerDate later replaces it in the message.
        String IssDat = noteReceivableInfo.getIssueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")); // 出票日期
        String duedate = noteReceivableInfo.getDueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")); // 汇票到期日
        // 配置了 testServerDate 时，以其替代出票日期
        String testServerDate = RequestContextUtils.getBankParameterValue("testServerDate");
        if (StringUtils.isEmpty(testServerDate)) {
            JDomUtils.addChild(EBInfoEle, "IssDat", IssDat);
        } else {
            JDomUtils.addChild(EBInfoEle, "IssDat", testServerDate);
        }
        JDomUtils.addChild(EBInfoEle, "DueDat", duedate);
        JDomUtils.addChild(EBInfoEle, "TransFlg", noteReceivableInfo.getTransferFlag()); // 转让标志
        // The bill number is checked only after the earlier EBInfo fields have been added. The
        // throw ends packing, so no message is returned for the partly built tree, and the error
        // text cites the paying account number.
        if (StringUtils.isEmpty(noteReceivableInfo.getBillNo())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("提示付款请求账号%s缺少票据号码", "PaymentNoteReceivableImpl_5",
                    "ebg-note-banks-abc-dc", new Object[0]), bankAcnt.getAccNo()));
        }
        JDomUtils.addChild(EBInfoEle, "IdNb", noteReceivableInfo.getBillNo()); // 票据号码

        // Prsnttn
        Element PrsnttnEle = JDomUtils.addChild(hermesEle, "Prsnttn");
        JDomUtils.addChild(PrsnttnEle, "Amt", noteReceivableInfo.getAmount().setScale(2).toString());
        // OtherInfo is sent unchanged. Only SM00 and SM01 get a localized display name; any other
        // value, null included, gets an empty OnlineFlgNam.
        JDomUtils.addChild(PrsnttnEle, "OnlineFlg", noteReceivableInfo.getOtherInfo()); // SM00:票款对付;SM01:线下付款
        if("SM01".equals(noteReceivableInfo.getOtherInfo())){
            JDomUtils.addChild(PrsnttnEle, "OnlineFlgNam", ResManager.loadKDString("线下付款", "PaymentNoteReceivableImpl_3",
                    "ebg-note-banks-abc-dc", new Object[0])); // 对应OnlineFlg元素
        }else if("SM00".equals(noteReceivableInfo.getOtherInfo())){
            JDomUtils.addChild(PrsnttnEle, "OnlineFlgNam", ResManager.loadKDString("票款对付", "PaymentNoteReceivableImpl_4",
                    "ebg-note-banks-abc-dc", new Object[0])); // 对应OnlineFlg元素
        }else{
            JDomUtils.addChild(PrsnttnEle, "OnlineFlgNam", ""); // 对应OnlineFlg元素
        }
        // Operation code "21" sends UnExpire DPF001 with IsExpire 1. Every other code, including
        // null, sends DPF000 with IsExpire 0; putting the constant first keeps a null code from
        // throwing.
        if("21".equals(noteReceivableInfo.getOperationCode())){
            JDomUtils.addChild(PrsnttnEle, "UnExpire", "DPF001"); // 未到期情形
            JDomUtils.addChild(PrsnttnEle, "IsExpire", "1");
        }else{
            JDomUtils.addChild(PrsnttnEle, "UnExpire", "DPF000"); // 未到期情形
            JDomUtils.addChild(PrsnttnEle, "IsExpire", "0");
        }

        // The note's explanation is used twice: here as ExpireReason and again as the Note element
        // under the header.
        JDomUtils.addChild(PrsnttnEle, "ExpireReason", noteReceivableInfo.getExplanation()); // 未到期付款原因

        // AccepterInfo
        Element AccepterInfoEle = JDomUtils.addChild(hermesEle, "AccepterInfo");
        JDomUtils.addChild(AccepterInfoEle, "AcepOpBnk", noteReceivableInfo.getPayeeBankCnaps()); // 开户行行号
        JDomUtils.addChild(AccepterInfoEle, "AcepOpBnkNam", noteReceivableInfo.getPayeeBankName()); // 开户行行名
        // For draft type AC01 the acceptor name is taken from the payee bank name and the acceptor
        // account is the fixed value "0". Every other type uses the payee account name and number.
        if("AC01".equals(noteReceivableInfo.getDraftType())){
            JDomUtils.addChild(AccepterInfoEle, "AcepNam", noteReceivableInfo.getPayeeBankName()); // 承兑人名称
            JDomUtils.addChild(AccepterInfoEle, "AcepAccNo",  "0"); // 承兑人账号
        }else{
            JDomUtils.addChild(AccepterInfoEle, "AcepNam", noteReceivableInfo.getPayeeAccName()); // 承兑人名称
            JDomUtils.addChild(AccepterInfoEle, "AcepAccNo", noteReceivableInfo.getPayeeAccNo()); // 承兑人账号
        }

        // DrgtHldr
        Element DrftHldrEle = JDomUtils.addChild(hermesEle, "DrgtHldr");
        // Holder name and bank details come from the context account. Holder type is fixed to
        // RC01, and both correspondent-bank fields are left empty.
        JDomUtils.addChild(DrftHldrEle, "DrgNam", bankAcnt.getAccName());
        JDomUtils.addChild(DrftHldrEle, "DrgTyp", "RC01"); // 持票人类型
        JDomUtils.addChild(DrftHldrEle, "DrgOpBnk", bankAcnt.getCnaps());
        JDomUtils.addChild(DrftHldrEle, "DrgOpBnkNam", bankAcnt.getBankName());
        JDomUtils.addChild(DrftHldrEle, "DrgConBnk", ""); // 持票人联行行号
        JDomUtils.addChild(DrftHldrEle, "DrgConBnkNam", ""); // 持票人联行行名
        JDomUtils.addChild(hermesEle, "Note", noteReceivableInfo.getExplanation()); // 备注

        // Serializes the whole root tree, including the header branch filled above, into the
        // message string sent to the bank.
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String result) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // parserNoteReq is given the request's own note list, and that same list instance is
        // returned.
        CommNotePacker.parserNoteReq(infos, result);
        return infos;
    }
}
