/*
 * Queries the bank for notes waiting to be signed for. pack builds one XML request page for the
 * account, translating the platform transaction type into the bank's query type and adding
 * optional date filters. parse checks the response code and maps each returned Map element onto a
 * Detail. For transaction type 10, parse also calls NoteInfoImpl once per note and attaches its
 * party information. Both methods read the same BankNoteDetailRequest, and parse writes to its
 * body.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsQryStaySignUpDrafts";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待签收票据查询", "NoteDetailImpl_5", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest request) {
        return true;
    }

    @Override
    public String pack(BankNoteDetailRequest bankRequest, String startTag) {
        BankAcnt acnt = bankRequest.getAcnt();
        BankNoteDetailRequestBody info = bankRequest.getBody();


        // The message head carries getBizCode, so the transaction code in the head and the one
        // this class reports cannot drift apart.
        Element root = Packer.createMessageWithHead(getBizCode());
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody,"trnId",Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody,"custAccount",acnt.getAccNo());

        String tranType= info.getTranType();

        // map the transaction type to the bank's query type
        if ("02".equals(tranType)) {
            // Example: a request with tranType "03" is sent with queryType "02"; "20" becomes
            // "06". No type in this chain maps to "05".
            JDomUtils.addChild(xdataBody,"queryType","01");
        }else if("03".equals(tranType)){
            JDomUtils.addChild(xdataBody,"queryType","02");
        } else if ("10".equals(tranType)) {
            JDomUtils.addChild(xdataBody,"queryType","03");
        } else if ("18".equals(tranType)) {
            JDomUtils.addChild(xdataBody,"queryType","04");
        } else if ("20".equals(tranType)) {
            JDomUtils.addChild(xdataBody,"queryType","06");
        } else {
            // Any other tranType, including null, stops packing with a service exception, so no
            // request is sent for it.
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("暂不支持的回复类型。请联系银企平台。",
                            "NoteDetailImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        // startTag is passed through as the page number. pageSize is left as an empty element, so
        // the page size is whatever the bank applies for an empty value.
        JDomUtils.addChild(xdataBody,"pageNo",startTag);
        JDomUtils.addChild(xdataBody,"pageSize");
        JDomUtils.addChild(xdataBody,"billType",info.getDraftType());
        // Each date bound is sent only when set, as yyyy-MM-dd. Issue dates go to the
        // acceptance-date fields and due dates to the due-date fields, and any bound may be given
        // without its partner.
        if(info.getStartIssueDate()!=null){
            JDomUtils.addChild(xdataBody,"beginAcptDt", LocalDateUtil.formatDate(info.getStartIssueDate(),"yyyy-MM-dd"));
        }
        if(info.getEndIssueDate()!=null){
            JDomUtils.addChild(xdataBody,"endAcptDt", LocalDateUtil.formatDate(info.getEndIssueDate(),"yyyy-MM-dd"));
        }
        if(info.getStartDueDate()!=null){
            JDomUtils.addChild(xdataBody,"beginEndDate", LocalDateUtil.formatDate(info.getStartDueDate(),"yyyy-MM-dd"));
        }
        if(info.getEndDueDate()!=null){
            JDomUtils.addChild(xdataBody,"endDate", LocalDateUtil.formatDate(info.getEndDueDate(),"yyyy-MM-dd"));
        }
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankRequest,String rspStr) {

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        List<Detail> detailList = new ArrayList<>(16);
        // Any code other than "0", including null, throws with the bank's message, so a failed
        // query never yields an empty list.
        if (!"0".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("查询待签收票据失败，银行返回信息：%s", "NoteDetailImpl_6", "ebg-note-banks-cmbc-dc", new Object[0]), rsp.getResponseMessage()));
        }
        // A successful response must contain xDataBody/List; if either is missing, the code throws
        // NullPointerException. A List with no Map children gives an empty result.
        Element body = root.getChild("xDataBody");
        Element list = body.getChild("List");
        List<Element> map = list.getChildren("Map");
       // Each field is the trimmed text of the child with that name, or null when the child is
       // absent; no value is converted, so dates and amounts stay strings.
       for (Element info:map){
           Detail detail=new Detail();
           String billNo=info.getChildTextTrim("billNo");
           detail.setNoteNo(billNo);
           String billRangeStart=info.getChildTextTrim("billRangeStart");
           detail.setStartNo(billRangeStart);
           String billRangeEnd=info.getChildTextTrim("billRangeEnd");
           detail.setEndNo(billRangeEnd);
           // The bank's split-allowed flag is stored as the detail's grdBag value, and further
           // down the ban-on-endorsement mark becomes transferFlag and the settlement mark becomes
           // settleWay.
           String isAllowSplitBill=info.getChildTextTrim("isAllowSplitBill");
           detail.setGrdBag(isAllowSplitBill);
           String billType=info.getChildTextTrim("billType");
           detail.setDraftType(billType);
           String remitDt=info.getChildTextTrim("remitDt");
           detail.setIssueDate(remitDt);
           String dueDt=info.getChildTextTrim("dueDt");
           detail.setDueDate(dueDt);
           String billMoney=info.getChildTextTrim("billMoney");
           detail.setAmount(billMoney);
           String drwrName=info.getChildTextTrim("drwrName");
           detail.setDrawerAccName(drwrName);
           String drwrAcctNo=info.getChildTextTrim("drwrAcctNo");
           detail.setDrawerAccNo(drwrAcctNo);
           String drwrBankName=info.getChildTextTrim("drwrBankName");
           detail.setDrawerBankName(drwrBankName);
           String drwrBankNo=info.getChildTextTrim("drwrBankNo");
           detail.setDrawerCnapsCode(drwrBankNo);
           String pyeeName=info.getChildTextTrim("pyeeName");
           detail.setPayeeAccName(pyeeName);
           String pyeeAcctNo=info.getChildTextTrim("pyeeAcctNo");
           detail.setPayeeAccNo(pyeeAcctNo);
           String pyeeBankName=info.getChildTextTrim("pyeeBankName");
           detail.setPayeeBankName(pyeeBankName);
           String pyeeBankNo=info.getChildTextTrim("pyeeBankNo");
           detail.setPayeeCnapsCode(pyeeBankNo);
           String acptName=info.getChildTextTrim("acptName");
           detail.setAcceptorAccName(acptName);
           String acptAcctNo=info.getChildTextTrim("acptAcctNo");
           detail.setAcceptorAccNo(acptAcctNo);
           String acptBankName=info.getChildTextTrim("acptBankName");
           detail.setAcceptorBankName(acptBankName);
           String acptBankNo=info.getChildTextTrim("acptBankNo");
           detail.setAcceptorCnapsCode(acptBankNo);
           // The transferor's name and remark fill preHolderName and remark.
           String transFromName=info.getChildTextTrim("transFromName");
           detail.setPreHolderName(transFromName);
           String transFromRmark=info.getChildTextTrim("transFromRmark");
           detail.setRemark(transFromRmark);
           String banEndrsmtMark=info.getChildTextTrim("banEndrsmtMark");
           detail.setTransferFlag(banEndrsmtMark);
           String sttlmMk=info.getChildTextTrim("sttlmMk");
           detail.setSettleWay(sttlmMk);
           detailList.add(detail);
           // For type 10 every returned note triggers one extra info query for that note's number,
           // and the first detail's sides info from it is attached; this costs one bank round trip
           // per note and throws if that response has no details.
           if (bankRequest.getBody().getTranType().equals("10")) {
               // This overwrites noteNo on the caller's request body, so after the loop the body
               // holds the last type-10 note's number.
               bankRequest.getBody().setNoteNo(billNo);
               NoteInfoImpl impl = new NoteInfoImpl();
               EBBankDetailResponse response = impl.doBiz(bankRequest);
               List<NoteSidesInfo> noteSidesInfo = response.getDetails().get(0).getNoteSidesInfo();
               detail.setNoteSidesInfo(noteSidesInfo);
           }
       }
        return detailList;
    }

}
