/*
 * Submits the withdrawal (CFRT57) of an earlier operation on a receivable note and parses the
 * bank's answer. pack takes the first note and the request-context account, then fills the payee
 * account, amount, bill, counterparty and proposer sections. It maps the note's operation code to
 * a bank type and uses DetailUtil to fetch the business code the withdrawal needs. A missing date,
 * an unsupported code or an empty business code stops packing with a service exception. parse
 * passes the reply to a shared receivable parser, and QueryCancleNoteReceivableImpl is the query
 * class for the final state.
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.cancle;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.service.note.payable.cancle.DetailUtil;
import kd.ebg.note.banks.abc.dc.utils.MatchUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    /**
     * Traces the business-code lookup made inside pack.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // Batch size 1 fits pack, which reads only list.get(0).
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }


    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "CFRT57";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("应收票据申请撤回(CFRT57)", "CancleNoteReceivableImpl_0", "ebg-note-banks-abc-dc", new Object[]{});
    }

    public boolean match(NoteReceivableInfo noteInfo) {
        return true;
    }

    public String pack(BankNoteReceivableRequest xml, String batchNo) {
        List<NoteReceivableInfo> list = xml.getNoteReceivableInfos();

        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();

        // An empty note list throws IndexOutOfBoundsException here, before any XML is built.
        NoteReceivableInfo info = list.get(0);

        Element root = ABC_DC_Packer.createABCRoot4New("CFRT57");
        Element hermes = CommNotePacker.packNoteHeader(root, "0320");

        Element cmp = CommNotePacker.packCmpElement(root, acnt);

        // 农行商户和农行票据
        if (MatchUtils.isSameBank(info) && info.getPayeeAccNo().length() == 15) {
            String areaCode = MatchUtils.getAreaCode(info);
            JDomUtils.addChild(cmp, "CrAccNo", areaCode + info.getPayeeAccNo());
            JDomUtils.addChild(cmp, "CrProv", areaCode);
        } else {
            JDomUtils.addChild(cmp, "CrAccNo", info.getPayeeAccNo());
            JDomUtils.addChild(cmp, "CrProv", "");
        }
        // The amount is sent with toString and no fixed scale, so 100.5 goes out as "100.5".
        JDomUtils.addChild(root, "Amt", info.getAmount().toString());
        
        Element ebinfo = JDomUtils.addChild(hermes, "EBInfo");
        JDomUtils.addChild(ebinfo, "IdNb", info.getBillNo());
        JDomUtils.addChild(ebinfo, "BillTyp", info.getDraftType());
        JDomUtils.addChild(ebinfo, "TransFlg", info.getTransferFlag());

        // Both dates are checked before formatting, so a missing date ends pack with a readable
        // service exception instead of a NullPointerException, and no message is returned.
        if (null == info.getIssueDate()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据出票日期为空。", "CancleNoteReceivableImpl_1", "ebg-note-banks-abc-dc", new Object[]{}));
        }
        if (null == info.getDueDate()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据到期日期为空。", "CancleNoteReceivableImpl_2", "ebg-note-banks-abc-dc", new Object[]{}));
        }
        String IssDat = info.getIssueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String duedate = info.getDueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        JDomUtils.addChild(ebinfo, "IssDat", IssDat);
        JDomUtils.addChild(ebinfo, "DueDat", duedate);

        // The CPDInfo section is filled from the note's payee name and payee bank fields.
        Element cpdinfo = JDomUtils.addChild(hermes, "CPDInfo");
        JDomUtils.addChild(cpdinfo, "CpdNam", info.getPayeeAccName());
        JDomUtils.addChild(cpdinfo, "CpdOpBnk", info.getPayeeBankCnaps());
        JDomUtils.addChild(cpdinfo, "CpdOpBnkNam", info.getPayeeBankName());

        // The proposer of the withdrawal is the request-context account, typed RC01.
        Element cxlPropsr = JDomUtils.addChild(hermes, "CxlPropsr");
        JDomUtils.addChild(cxlPropsr, "CpNam", acnt.getAccName());
        JDomUtils.addChild(cxlPropsr, "CpTyp", "RC01");
        JDomUtils.addChild(cxlPropsr, "CpOpBnk", acnt.getCnaps());
        JDomUtils.addChild(cxlPropsr, "CpOpBnkNam", acnt.getBankName());

        Element speInfo = JDomUtils.addChild(hermes, "SpeInfo");
        //业务类型 10：票据背书转让  18：应收账款债权融资项下转让 19：应收账款债权融资项下结清/打包 20：应收账款债权融资项下出质  11：票据提示付款
        String operationCode = info.getOperationCode();
        // For example, operation code "18" gives TRE012. Any code outside the five listed,
        // including null, throws before the business-code lookup is made.
        String type = "";
        if ("10".equals(operationCode)) {
            type = "TRE006";
        } else if ("18".equals(operationCode)) {
            type = "TRE012";
        } else if ("19".equals(operationCode)) {
            type = "TRE013";
        } else if ("20".equals(operationCode)) {
            type = "TRE015";
        } else if ("11".equals(operationCode)) {
            type = "TRE007";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s", "CancleNoteReceivableImpl_5", "ebg-note-banks-abc-dc", new Object[]{}), operationCode));
        }

        //业务编码
        logger.info("查询可撤销票据(CQRM03) 获取业务编码(BusCode)");
        // This lookup happens during packing: DetailUtil receives the bill number and the mapped
        // type and returns the business code. An empty result refuses the request, so nothing is
        // sent without BusCode.
        String busCode = new DetailUtil().getStatus(info.getBillNo(), type);
        if (StringUtils.isEmpty(busCode)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务编号为空", "CancleNoteReceivableImpl_4", "ebg-note-banks-abc-dc", new Object[]{}));
        }
        logger.info("业务编码(BusCode)=" + busCode);
        JDomUtils.addChild(speInfo, "BusCode", busCode);

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * Returns the request's own list after the shared receivable parser has updated it in place.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest rsp, String bankReturnData) {
        List<NoteReceivableInfo> noteInfoList = rsp.getNoteReceivableInfos();
        CommNotePacker.parserNoteReq(noteInfoList, bankReturnData);
        return noteInfoList;
    }

}
