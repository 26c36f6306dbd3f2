/*
 * Sends a single draft issue to the bank. pack builds the B2eNbsDraftIssueAdd message from the
 * request's first note: a header from Packer, then an xDataBody with a fresh trade id, the bank
 * batch id, the drawer account and the bill fields. Drawer, payee and acceptor names, accounts and
 * bank numbers follow, with the endorsement mark fixed at 0. parse reads the reply header through
 * Parser. Follow-up goes through QueryRegisterImpl, which looks the issue up by the same batch id.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable.register;

import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 出票: sends one new draft (B2eNbsDraftIssueAdd); the codeless payable adapter names this class, so
 * match, which returns false, is not asked.
 */
public class RegisterImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // QueryRegisterImpl later reads the bill number and statuses for notes sent here.
        return QueryRegisterImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Same code as PreRegisterImpl, but the body differs. This one sends drawer name and bank
        // and uses pyeeBankName and acptBankName. PreRegisterImpl sends pyeeAcctName,
        // acptAcctName, the split flag and issueType.
        return "B2eNbsDraftIssueAdd";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String s) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only element 0 is packed; an empty list throws IndexOutOfBoundsException.
        NotePayableInfo info = notePayableInfos.get(0);
        Element root = Packer.createMessageWithHead(getBizCode());
        Element xdataBody = JDomUtils.addChild(root,"xDataBody");
        JDomUtils.addChild(xdataBody,"trnId", Sequence.gen16Sequence());
        // QueryRegisterImpl sends this same value as its insId, so the note's bank batch id must
        // be set before pack and left unchanged until the query runs.
        JDomUtils.addChild(xdataBody,"insId",info.getBankBatchSeqId());
        JDomUtils.addChild(xdataBody,"custAccount",info.getDrawerAccNo());
        JDomUtils.addChild(xdataBody,"billType",info.getDraftType());//票据种类
        JDomUtils.addChild(xdataBody,"remitDt",LocalDateUtil.formatDate(info.getBookingDate(), "yyyy-MM-dd"));//出票日
        JDomUtils.addChild(xdataBody,"dueDt",LocalDateUtil.formatDate(info.getDueDate(), "yyyy-MM-dd"));//到期日
        // Plain notation, so an amount held as 5E+2 is sent as 500.
        JDomUtils.addChild(xdataBody,"billMoney",info.getAmount().toPlainString());//票据金额
        JDomUtils.addChild(xdataBody,"drwrName",info.getDrawerAccName());//出票人
        JDomUtils.addChild(xdataBody,"drwrBankName",info.getDrawerBankName());//出票人开户行名
        JDomUtils.addChild(xdataBody,"drwrBankNo",info.getDrawerBankCnaps());//出票人开户行行号
        JDomUtils.addChild(xdataBody,"pyeeName",info.getPayeeAccName());//收款人
        JDomUtils.addChild(xdataBody,"pyeeAcctNo",info.getPayeeAccNo());//收款人账号
        JDomUtils.addChild(xdataBody,"pyeeBankName",info.getPayeeBankName());//收款人开户行名
        JDomUtils.addChild(xdataBody,"pyeeBankNo",info.getPayeeBankCnaps());//收款人开户行行号
        JDomUtils.addChild(xdataBody,"acptName",info.getAcceptorAccName());//承兑人
        JDomUtils.addChild(xdataBody,"acptAcctNo",info.getAcceptorAccNo());//承兑人账号
        JDomUtils.addChild(xdataBody,"acptBankName",info.getAcceptorBankName());//承兑人开户行名
        JDomUtils.addChild(xdataBody,"acptBankNo",info.getAcceptorBankCnaps());//承兑人开户行行号
        // The value is always 0, whatever transfer flag the note holds; PreRegisterImpl sends the
        // note's flag instead.
        JDomUtils.addChild(xdataBody,"banEndorsementMark","0");//禁止背书标志
        // The text is serialised in the request-context charset, which parse also uses for the
        // reply.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * A refusal fails the issue; an accepted issue stays submitted until QueryRegisterImpl reads its bill.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);
        // Any code other than "0", including null, counts as a refusal, and FAIL goes on every
        // note in the list.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        // The same list is returned; on code 0 each note keeps the state it came in with.
        return infos;
    }
}
