/*
 * Builds the bank request that withdraws a payable note application for one note, and reads the
 * bank's answer. getBatchSize is 1, and pack uses only the first NotePayableInfo of the request.
 * Packing does more than build XML: for operation code "03" it first runs a separate query through
 * DetailUtil to get the business code the withdrawal must cite. Every other operation code is
 * rejected. parse hands the response to CommNotePacker, and QueryCancleNotePayableImpl, named by
 * defaultQueryClass, checks the later status.
 */
package kd.ebg.note.banks.abc.dc.service.note.payable.cancle;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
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

public class CancleNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0106";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据申请撤回(b2e0106)","CancleNotePayableImpl_0","ebg-note-banks-abc-dc",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        NotePayableInfo info = notePayableInfos.get(0);
        Element eleRoot = ABC_DC_Packer.createABCRoot4New("CFRT57");
        Element eleHermes = CommNotePacker.packNoteHeader(eleRoot, "0320");
        Element eleCmp = CommNotePacker.packCmpElement(eleRoot, acnt);
        // If MatchUtils reports the payee bank as the same bank and the payee account is exactly
        // 15 characters, the area code is put in front of the account and also sent as CrProv.
        // Otherwise the account goes unchanged with an empty CrProv, so a 16-character account
        // always takes the second branch.
        if (MatchUtils.isSameBank(EBContext.getContext().getBankVersionID(), info.getPayeeBankName()) && info.getPayeeAccNo().length() == 15) {
            String areaCode = MatchUtils.getAreaCode(info);
            JDomUtils.addChild(eleCmp, "CrAccNo", areaCode + info.getPayeeAccNo());
            JDomUtils.addChild(eleCmp, "CrProv", areaCode);
        } else {
            JDomUtils.addChild(eleCmp, "CrAccNo", info.getPayeeAccNo());
            JDomUtils.addChild(eleCmp, "CrProv", "");
        }
        // getAmount must not be null here, because toString is called on it directly.
        JDomUtils.addChild(eleRoot, "Amt", info.getAmount().toString());
        Element eleBillInfo = JDomUtils.addChild(eleHermes, "EBInfo");
        JDomUtils.addChild(eleBillInfo, "IdNb", info.getBillNo());
        JDomUtils.addChild(eleBillInfo, "BillTyp", info.getDraftType());
        JDomUtils.addChild(eleBillInfo, "TransFlg", info.getTransferFlag());
        // Both dates are checked before formatting because format is called on them directly.
        // Elements added so far are dropped with the local tree when the exception is thrown.
        if(null == info.getBookingDate()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据出票日期为空。","CancleNotePayableImpl_1","ebg-note-banks-abc-dc",new Object[0]));
        }
        if(null == info.getDueDate()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据到期日期为空。","CancleNotePayableImpl_2","ebg-note-banks-abc-dc",new Object[0]));
        }
        // Dates are written as a four-digit year, two-digit month and two-digit day joined by
        // dashes.
        String IssDat=info.getBookingDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String duedate=info.getDueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        JDomUtils.addChild(eleBillInfo, "IssDat", IssDat);
        JDomUtils.addChild(eleBillInfo, "DueDat", duedate);
        Element eleCPDInfo = JDomUtils.addChild(eleHermes, "CPDInfo");
        JDomUtils.addChild(eleCPDInfo, "CpdNam", info.getPayeeAccName());//收款人名称
        JDomUtils.addChild(eleCPDInfo, "CpdOpBnk", info.getPayeeBankCnaps());
        JDomUtils.addChild(eleCPDInfo, "CpdOpBnkNam", info.getPayeeBankName());
        Element eleCxlPropsr = JDomUtils.addChild(eleHermes, "CxlPropsr");
        // The withdrawal proposer is the context account: its name and bank name come from that
        // account, while its bank CNAPS comes from the note's drawer fields.
        JDomUtils.addChild(eleCxlPropsr, "CpNam", acnt.getAccName());
        JDomUtils.addChild(eleCxlPropsr, "CpTyp", "RC01");
        JDomUtils.addChild(eleCxlPropsr, "CpOpBnk", info.getDrawerBankCnaps());
        JDomUtils.addChild(eleCxlPropsr, "CpOpBnkNam",acnt.getBankName());
        Element eleSpeInfo = JDomUtils.addChild(eleHermes, "SpeInfo");
        String operationCode = info.getOperationCode();
        String type = "";
        String busCode = "";
        // 仅支持提示收票撤销(03)
        if ("03".equals(operationCode)) {
            // DetailUtil sends this value as AppTyp, so the business code it returns belongs to
            // that application on this bill.
            type = "TRE004";
            // DetailUtil sends its own request to the bank while this one is still being packed,
            // and it reads the same request-context account. So pack costs an extra round trip and
            // can throw from that query.
            DetailUtil detailUtil = new DetailUtil();
            busCode = detailUtil.getStatus(info.getBillNo(), type);
            // DetailUtil returns null when the bank reports no matching records or zero records.
            // That case ends here as an error rather than as a request without BusCode.
            if (StringUtils.isEmpty(busCode)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务编号为空","CancleNotePayableImpl_4","ebg-note-banks-abc-dc",new Object[0]));
            }
            logger.info("业务编码(BusCode)=" + busCode);
            JDomUtils.addChild(eleSpeInfo, "BusCode", busCode);
            return ABC_DC_Packer.covert2ABCMessage(eleRoot);
        }

        // Any other operation code, including null, ends here, and the code is quoted in the
        // message.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持该撤销类型(operationCode)：%s","CancleNotePayableImpl_5","ebg-note-banks-abc-dc",new Object[0]), operationCode));
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // The request's own list is passed to CommNotePacker.parserNotePay together with the raw
        // response, then returned as the result.
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        CommNotePacker.parserNotePay(notePayableInfoList, responseStr);
        return notePayableInfoList;
    }

}
