/*
 * Queries the bank for one draft's face details. pack builds the request XML from the account
 * number and the note number and range in the request body. parse turns the bank's XML reply into
 * a single Detail: it copies the bill fields under xDataBody/billInfo, rejects a reply whose bill
 * number differs from the one requested, and collects the endorsement entries under
 * xDataBody/endoList as the detail's side information. The methods keep no state between calls;
 * pack and parse share only the request object they each receive.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * Handles the bank transaction B2eNbsDraftDetail; getBizDesc returns a localized description
 * loaded from resource key NoteInfoImpl_0.
 */
public class NoteInfoImpl extends AbstractNoteDetailImpl {
    @Override
    public String getDeveloper() {
        return "devA";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsDraftDetail";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票面信息查询","NoteInfoImpl_0","ebg-note-banks-cmbc-dc",new Object[0]);
    }


    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }


    /**
     * Builds the query with CodelessUtil.pack4QueryStatus, passing account number, note number,
     * start number and end number in that order, the same helper QueryPayableImpl uses for its
     * status query.
     */
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String tranDate) {
        BankAcnt acnt = bankNoteDetailRequest.getAcnt();
        BankNoteDetailRequestBody body = bankNoteDetailRequest.getBody();
        return CodelessUtil.pack4QueryStatus(acnt.getAccNo(),body.getNoteNo(),body.getStartNo(),body.getEndNo());
    }

    public List<Detail> parse(BankNoteDetailRequest request, String responseContent) {
        List<Detail> result=new ArrayList<>(1);
        Detail detail=new Detail();
        BankNoteDetailRequestBody body = request.getBody();
        // The reply is decoded with the charset configured in the current request context, so the
        // bytes are read the same way the request was encoded.
        Element root = JDomUtils.string2Root(responseContent, RequestContextUtils.getCharset());
        Element xDataBody = root.getChild("xDataBody");
        Element billInfo = xDataBody.getChild("billInfo");
        //票据号
        String billNo=billInfo.getChildTextTrim("billNo");
        // The trimmed billNo must equal the note number from the request body exactly. On a
        // mismatch a service exception with a localized message stops parsing before any field is
        // copied, so a reply for another bill never reaches the caller.
        if(!billNo.equals(body.getNoteNo())){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的票号与请求中的不一致","NoteInfoImpl_1","ebg-note-banks-cmbc-dc",new Object[0]));
        }
        detail.setNoteNo(billNo);
        //票据类型
        String billType=billInfo.getChildTextTrim("billType");
        // Each field below is copied as trimmed element text with no conversion, so dates, amounts
        // and flags stay strings. With JDOM a missing child element yields null, which is passed
        // to the setter unchanged.
        detail.setDraftType(billType);
        //是否分包交易
        String isAllowSplitBill =billInfo.getChildTextTrim("isAllowSplitBill");
        detail.setGrdBag(isAllowSplitBill);
        //出票日期
        String remitDt =billInfo.getChildTextTrim("remitDt");
        detail.setIssueDate(remitDt);
        //汇票到期日
        String dueDt =billInfo.getChildTextTrim("dueDt");
        detail.setDueDate(dueDt);
        //票据金额
        String billMoney =billInfo.getChildTextTrim("billMoney");
        detail.setAmount(billMoney);
        //持有人账号（电子票据账号）
        String hldrAcctNo =billInfo.getChildTextTrim("hldrAcctNo");
        detail.setHolderAccNo(hldrAcctNo);
        //持有人行号
        String hldrBankNo =billInfo.getChildTextTrim("hldrBankNo");
        detail.setHolderCnapsCode(hldrBankNo);
        //出票人完整名称
        String drwrAcctName =billInfo.getChildTextTrim("drwrAcctName");
        detail.setDrawerAccName(drwrAcctName);
        //出票人账号
        String drwrAcctNo =billInfo.getChildTextTrim("drwrAcctNo");
        detail.setDrawerAccNo(drwrAcctNo);
        //出票人行号
        String drwrBankNo =billInfo.getChildTextTrim("drwrBankNo");
        detail.setDrawerCnapsCode(drwrBankNo);
        //出票人行名
        String drwrBankName =billInfo.getChildTextTrim("drwrBankName");
        detail.setDrawerBankName(drwrBankName);
        //收票人账号
        String pyeeAcctNo =billInfo.getChildTextTrim("pyeeAcctNo");
        detail.setPayeeAccNo(pyeeAcctNo);
        //收票人名称
        String pyeeAcctName =billInfo.getChildTextTrim("pyeeAcctName");
        detail.setPayeeAccName(pyeeAcctName);
        //收票人开户行
        String pyeeBankName =billInfo.getChildTextTrim("pyeeBankName");
        detail.setPayeeBankName(pyeeBankName);
        //收票人行号
        String pyeeBankNo =billInfo.getChildTextTrim("pyeeBankNo");
        detail.setPayeeCnapsCode(pyeeBankNo);
        //承兑人账号 （电子账号）
        String acptAcctNo =billInfo.getChildTextTrim("acptAcctNo");
        detail.setAcceptorAccNo(acptAcctNo);
        //承兑人全称
        String acptAcctName =billInfo.getChildTextTrim("acptAcctName");
        detail.setAcceptorAccName(acptAcctName);
        //承兑人行号
        String acptBankNo =billInfo.getChildTextTrim("acptBankNo");
        detail.setAcceptorCnapsCode(acptBankNo);
        //承兑人开户行
        String acptBankName =billInfo.getChildTextTrim("acptBankName");
        detail.setAcceptorBankName(acptBankName);
        //汇票起始号码
        String billRangeStart =billInfo.getChildTextTrim("billRangeStart");
        detail.setStartNo(billRangeStart);
        //汇票终止号码
        String billRangeEnd =billInfo.getChildTextTrim("billRangeEnd");
        detail.setEndNo(billRangeEnd);
        //交易金额
        String transAmt =billInfo.getChildTextTrim("transAmt");
        detail.setAmount(transAmt);
        //禁止背书标记
        String hldrBanEndrsmtMark =billInfo.getChildTextTrim("hldrBanEndrsmtMark");
        detail.setTransferFlag(hldrBanEndrsmtMark);
        //转让交易合同号
        String transCtrctNo =billInfo.getChildTextTrim("transCtrctNo");
        detail.setContractNo(transCtrctNo);
        //增值税发票号
        String invoiceNo =billInfo.getChildTextTrim("invoiceNo");
        detail.setInvoiceNumer(invoiceNo);
        //票据当前状态
        String billStatus =billInfo.getChildTextTrim("billStatus");
        detail.setNoteStatus(billStatus);
        //票据流转状态
        String cirStatus =billInfo.getChildTextTrim("cirStatus");
        detail.setCirStatus(cirStatus);

        // Endorsement records come from the sibling endoList element, one Map child per record.
        Element endoList = xDataBody.getChild("endoList");
        List<Element> map = endoList.getChildren("Map");
        // map.size() is only an upper bound for the capacity, because the loop keeps just part of
        // the records.
        List<NoteSidesInfo> noteSideInfos =new ArrayList<>(map.size());
        int index=0;
        for(Element info:map){
            //背书类型:只取2
            String endrsmtType=info.getChildTextTrim("endrsmtType");
            // Only endorsement type "2" is kept; records of any other type are skipped and add
            // nothing to the list.
            if(endrsmtType.equals("2")){
                NoteSidesInfo noteSidesInfo=new NoteSidesInfo();
                //背书人名称
                String transFromName = info.getChildTextTrim("transFromName");
                noteSidesInfo.setInitiatorName(transFromName);

                //被背书人名称
                String transToName = info.getChildTextTrim("transToName");
                noteSidesInfo.setOpponentName(transToName);
                //禁止背书标记
                String banEndrsmtMark = info.getChildTextTrim("banEndrsmtMark");
                noteSidesInfo.setTransferFlag(banEndrsmtMark);
                //背书日期
                String signDt = info.getChildTextTrim("signDt");
                noteSidesInfo.setSignDate(signDt);
                //拒绝属性
                String payRefuseFlag = info.getChildTextTrim("payRefuseFlag");
                noteSidesInfo.setReplyCode(payRefuseFlag);
                //背书链序
                noteSidesInfo.setResv1(index+"");
                index++;
                noteSideInfos.add(noteSidesInfo);
            }
        }
        detail.setNoteSidesInfo(noteSideInfos);
        // The returned list always holds exactly one Detail, whatever the number of endorsements.
        result.add(detail);
        return result;
    }
}
