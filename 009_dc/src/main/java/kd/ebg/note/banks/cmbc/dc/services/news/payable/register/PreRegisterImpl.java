/*
 * Builds and reads the 出票新增 message under B2eNbsDraftIssueAdd. pack takes the request's first note
 * and writes a header through Packer. It then adds an xDataBody with the trade id, batch id,
 * drawer account, dates, amount, payee and acceptor details, and an issueType chosen from the
 * note's auto-accept and auto-receive flags. parse reads the reply header and marks every note
 * FAIL when the response code is not 0. match accepts every note, and no follow-up query class is
 * named.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable.register;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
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

public class PreRegisterImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // No query class is returned, so this operation names no follow-up status check of its
        // own.
        return null;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsDraftIssueAdd";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息新增（出票新增）","PreRegisterImpl_0","ebg-note-banks-cmbc-dc",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every note matches, unlike RegisterImpl, which uses the same business code but matches
        // none.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String s) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first note is packed; an empty list throws IndexOutOfBoundsException before any
        // XML is built.
        NotePayableInfo info = notePayableInfos.get(0);
        Element root = Packer.createMessageWithHead(getBizCode());
        Element xdataBody = JDomUtils.addChild(root,"xDataBody");
        // A new sequence is generated on each pack call, so a resend of the same note gets a
        // different trnId while insId, taken from the note, stays the same.
        JDomUtils.addChild(xdataBody,"trnId",Sequence.gen16Sequence());//交易唯一序号16位
        JDomUtils.addChild(xdataBody,"insId",info.getBankBatchSeqId());//批次流水号
        JDomUtils.addChild(xdataBody,"custAccount",info.getDrawerAccNo());//客户账号
        JDomUtils.addChild(xdataBody,"billType",info.getDraftType());//票据种类
        LocalDate issue = info.getBookingDate();
        // Dates are formatted as year-month-day with dashes; LocalDateUtil does the formatting.
        JDomUtils.addChild(xdataBody,"remitDt", LocalDateUtil.formatDate(issue, "yyyy-MM-dd"));//出票日
        LocalDate due = info.getDueDate();
        JDomUtils.addChild(xdataBody,"dueDt",LocalDateUtil.formatDate(due, "yyyy-MM-dd"));//到期日
        // toPlainString avoids exponent notation, so an amount held as 1E+3 is written as 1000.
        JDomUtils.addChild(xdataBody,"billMoney",info.getAmount().toPlainString());//票据金额
        JDomUtils.addChild(xdataBody,"pyeeName",info.getPayeeAccName());//收款人
        JDomUtils.addChild(xdataBody,"pyeeAcctNo",info.getPayeeAccNo());//收款人账号
        JDomUtils.addChild(xdataBody,"pyeeAcctName",info.getPayeeBankName());//收款人开户行名
        JDomUtils.addChild(xdataBody,"payeeBankNo",info.getPayeeBankCnaps());//收款人开户行行号
        JDomUtils.addChild(xdataBody,"pyeeBankCode");//收款人开户行总行码 null
        JDomUtils.addChild(xdataBody,"pyeeMemberId");//收款人开户行成员代码 null
        JDomUtils.addChild(xdataBody,"acptName",info.getAcceptorAccName());//承兑人
        JDomUtils.addChild(xdataBody,"acptAcctNo",info.getAcceptorAccNo());//承兑人账号
        JDomUtils.addChild(xdataBody,"acptAcctName",info.getAcceptorBankName());//承兑人开户行
        JDomUtils.addChild(xdataBody,"acptBankNo",info.getAcceptorBankCnaps());//承兑人行号
        JDomUtils.addChild(xdataBody,"acptBankCode");//承兑人总行码 null
        JDomUtils.addChild(xdataBody,"acptMemberId");//承兑人成员代码 null
        // The note's grdBag value is sent as the split flag as is, with no conversion.
        JDomUtils.addChild(xdataBody,"isAllowSplitBill",info.getGrdBag());//是否允许拆票
        JDomUtils.addChild(xdataBody,"transCtrctNo");//交易合同号
        JDomUtils.addChild(xdataBody,"invoiceNo");//发票号
        // The note's transfer flag is passed through; RegisterImpl fixes this mark at 0 instead.
        JDomUtils.addChild(xdataBody,"banEndorsementMark",info.getTransferFlag());//禁止背书标志
        JDomUtils.addChild(xdataBody,"billRemark");//票据备注
        JDomUtils.addChild(xdataBody,"cloneNumber");//翻版张数
        // Both flags 1 gives issueType 3 and auto-accept 1 alone gives 2. Anything else, including
        // auto-receive 1 without auto-accept, gives 1. getAutoAccept must not be null, and
        // getAutoReceive must not be null when auto-accept is 1, or equals throws
        // NullPointerException.
        if (info.getAutoAccept().equals("1") && info.getAutoReceive().equals("1")){
            JDomUtils.addChild(xdataBody,"issueType","3");//出票并承兑并收票
        }else if (info.getAutoAccept().equals("1")){
            JDomUtils.addChild(xdataBody,"issueType","2");//出票并承兑
        }else {
            JDomUtils.addChild(xdataBody,"issueType","1");//仅出票
        }
        // The text is serialised in the request context's charset, the same charset parse uses to
        // read the reply.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        String respCode;
        String resMessage;
        String encoding = RequestContextUtils.getCharset();
        // The reply is read with the same request-context charset the request was written in.
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        respCode = rsp.getResponseCode();
        resMessage = rsp.getResponseMessage();
        // Only a non-zero code changes state: every note in the list gets FAIL with the bank's
        // code and message. On code 0 the notes come back with the state the caller passed in.
        if (!"0".equals(respCode)){
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                    respCode, resMessage);
        }
        return infos;
    }
}
