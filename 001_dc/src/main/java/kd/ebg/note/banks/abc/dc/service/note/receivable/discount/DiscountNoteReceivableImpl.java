/*
 * Builds the bank request for a note discount application and reads back the bank's reply. pack
 * first checks that every note has a discount amount. It then builds a JDom tree from the first
 * note only: the header and account elements from CommNotePacker, the payee account, the amount,
 * the bill's details, and the discount, discounted-party, acceptor, applicant and corporate
 * elements. ABC_DC_Packer turns that tree into the message. parse passes the response to
 * CommNotePacker.parserNoteReq and returns the request's own list, and later status checks go
 * through QueryDiscountNoteReceivableImpl.
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.discount;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.utils.MatchUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**票据收款--贴现申请
 */
public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * A batch size of 1 matches pack, which builds the message from the first note of the request
     * alone.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // After submission, the status of a discount is read through this query class rather than
        // from the submit reply.
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code is passed to createABCRoot4New when pack builds the message root.
        return "CFRT56";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现申请(CFRT56)","DiscountNoteReceivableImpl_0","ebg-note-banks-abc-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note is accepted, so any note routed to this bank may be handled here.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // All notes are checked before any XML is built, because PayAmt and TotalPayAmt are later
        // filled from the discount amount; one missing amount aborts the whole request.
        for (NoteReceivableInfo info : noteReceivableInfos) {
            if (null == info.getDisCountAmount()) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴现实付金额为空。","DiscountNoteReceivableImpl_1","ebg-note-banks-abc-dc",new Object[0]));
            }
        }
        // The request-context account supplies the account element and the applicant's name, bank
        // code and bank name further down.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();

        // Precondition: the list is not empty, or get(0) throws.
        NoteReceivableInfo info = noteReceivableInfos.get(0);

        Element requestData = ABC_DC_Packer.createABCRoot4New("CFRT56");

        // hermes later receives the batch number and the discount, discounted-party, acceptor,
        // applicant and note elements.
        Element hermes = CommNotePacker.packNoteHeader(requestData, "0110");

        Element cmp = CommNotePacker.packCmpElement(requestData, acnt);

        // For a payee at the same bank with a 15-character account, the area code is put in front
        // of the account: CrAccNo becomes the area code followed by the 15 characters, and CrProv
        // holds the area code. Any other payee is sent as given, with an empty CrProv.
        if (MatchUtils.isSameBank(info) && info.getPayeeAccNo().length() == 15) {
            String areaCode = MatchUtils.getAreaCode(info);
            //收款人账号
            JDomUtils.addChild(cmp, "CrAccNo", areaCode + info.getPayeeAccNo());
            //收款人账号行政区划
            JDomUtils.addChild(cmp, "CrProv", areaCode);
        } else {
            //收款人账号
            JDomUtils.addChild(cmp, "CrAccNo", info.getPayeeAccNo());
            //收款人账号行政区划
            JDomUtils.addChild(cmp, "CrProv", "");
        }
        //交易金额
        JDomUtils.addChild(requestData, "Amt", info.getAmount().toString());
        //电票信息
        Element eblist = JDomUtils.addChild(requestData, "EBList");
        // Only one EBInfo is added, for the first note.
        Element ebinfo = JDomUtils.addChild(eblist, "EBInfo");
        //票号
        JDomUtils.addChild(ebinfo, "IdNb", info.getBillNo());
        //票据类型
        JDomUtils.addChild(ebinfo, "BillTyp", info.getDraftType());
        //出票日期
        if (null == info.getIssueDate()) {
            // Throwing here drops the partly built tree, so a missing date means no message is
            // sent.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据出票日期为空。","DiscountNoteReceivableImpl_2","ebg-note-banks-abc-dc",new Object[0]));
        }
        //到期日期
        if (null == info.getDueDate()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据到期日期为空。","DiscountNoteReceivableImpl_3","ebg-note-banks-abc-dc",new Object[0]));
        }
        // Both dates are sent in yyyy-MM-dd form: a four-digit year, then a two-digit month and
        // day, joined by hyphens.
        String IssDat = info.getIssueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String duedate = info.getDueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //出票日期
        JDomUtils.addChild(ebinfo, "IssDat", IssDat);
        //到期日期
        JDomUtils.addChild(ebinfo, "DueDat", duedate);
        //合同编号
        if(!StringUtils.isEmpty(info.getContractNo())){
            // ContNo is left out entirely, not sent empty, when there is no contract number.
            JDomUtils.addChild(ebinfo, "ContNo", info.getContractNo());
        }
        //出票金额
        JDomUtils.addChild(ebinfo, "BillAmt", info.getAmount().toString());
        //实付金额
        JDomUtils.addChild(ebinfo, "PayAmt", info.getDisCountAmount());
        //入账流水号
        JDomUtils.addChild(hermes, "BatchNo", info.getBankBatchSeqId());
        //贴现申请信息
        Element dscnt = JDomUtils.addChild(hermes, "Dscnt");
        //申请日期
        if (null == info.getBookingDate()) {
            // With no booking date, the application date falls back to the current date, formatted
            // by DateUtil.
            JDomUtils.addChild(dscnt, "AppDat", DateUtil.formatTime4yyyyMMdd(new Date()));
        } else {
            String bookingDate = info.getBookingDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            JDomUtils.addChild(dscnt, "AppDat", bookingDate);
        }
        //票据交易品种 RM00 转贴现、 RS00 再贴现
        JDomUtils.addChild(dscnt, "TXTyp", "RM00");

        //贴现利率
        BigDecimal rate = new BigDecimal(info.getDisCountRate()).divide(new BigDecimal("100"));
        // The rate arrives as a percentage and is sent as a fraction: "3.5" divided by 100 gives
        // 0.035. toPlainString keeps the value out of exponent notation.
        JDomUtils.addChild(dscnt, "Rate", rate.toPlainString());
        //实付金额
        JDomUtils.addChild(dscnt, "TotalPayAmt", info.getDisCountAmount());
        //入账标志
        JDomUtils.addChild(dscnt, "AccountFlg", info.getOtherInfo());
        //转帐标志
        JDomUtils.addChild(dscnt, "TransFlg", info.getTransferFlag());
        //被贴现人信息
        Element dscntBk = JDomUtils.addChild(hermes, "DscntBk");
        //被贴现人帐号 字节5 还款帐号
        JDomUtils.addChild(dscntBk, "DBKAccNo", "0");
        //被贴现人名称
        JDomUtils.addChild(dscntBk, "DBKNam", info.getPayeeBankName());
        //被贴现人开户行
        JDomUtils.addChild(dscntBk, "DBKOpBnk", info.getPayeeBankCnaps());
        //被贴现人开户行名称
        JDomUtils.addChild(dscntBk, "DBKOpBnkNam", info.getPayeeBankName());
        //承兑人信息
        Element aoaccInf = JDomUtils.addChild(hermes, "AOAccnInf");
        //承兑人开户行
        JDomUtils.addChild(aoaccInf, "AOABnk", info.getAcceptorBankCnaps());
        //承兑人开户行名称
        JDomUtils.addChild(aoaccInf, "AOABnkNam", info.getAcceptorBankName());
        //贴现申请人
        Element dscntPropsr = JDomUtils.addChild(hermes, "DscntPropsr");
        //贴现申请人名称
        JDomUtils.addChild(dscntPropsr,"DscNam",acnt.getAccName());
        //贴现申请人类型 RC01 普通客户   RC03 客户总行
        JDomUtils.addChild(dscntPropsr,"DscTyp","RC01");
        //贴现申请人开户行
        JDomUtils.addChild(dscntPropsr,"DscOpBnk",acnt.getCnaps());
        //贴现申请人开户行名称
        JDomUtils.addChild(dscntPropsr,"DscOpBnkNam",acnt.getBankName());
        //备注
        JDomUtils.addChild(hermes, "Note", info.getExplanation());
        // CorpNo comes from the bank parameter configuration, not from the note.
        Element corp = JDomUtils.addChild(requestData, "Corp");
        //机构号
        JDomUtils.addChild(corp,"CorpNo",RequestContextUtils.getBankParameterValue("CorpNo"));
        // The serialized tree is the message that is sent to the bank.
        return ABC_DC_Packer.covert2ABCMessage(requestData);
    }


    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        // parserNoteReq updates the request's notes in place, and the same list is returned.
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        CommNotePacker.parserNoteReq(noteReceivableInfos, responseStr);
        return noteReceivableInfos;
    }
}
