/*
 * Builds and parses the bank's note-information query (action DLBCMQJB) for the CITIC
 * direct-connect channel. pack checks the request's sub-business type and transaction type and
 * picks a bank request code. queryReceive then turns that code into a stream XML message in the
 * request charset. parse reads the reply in the same charset, rejects any response code other than
 * AAAAAAA, and maps each list row to a Detail. For transaction type 10, each Detail also gets its
 * endorsement chain through EndorseInfoImpl, which costs one more bank call per row.
 */
package kd.ebg.note.banks.citic.dc.service.note.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Action code for this query; queryReceive writes the same literal into the action
        // element.
        return "DLBCMQJB";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询", "NoteDetailImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Accepts every request; no field of it is inspected here.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        String subBizType = request.getHeader().getSubBizType();
        // Requests with sub-business type hold are refused before any message is built, so they
        // never reach the bank.
        if("hold".equals(subBizType)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持持票查询", "NoteDetailImpl_1", "ebg-note-banks-citic-dc", new Object[0]));
        }
        // Each supported tranType maps to exactly one bank reqCode: for example, 10 becomes
        // DLBSZRQS and 02 becomes DLTSCDQS. Any other value ends in the error below, so a new type
        // needs its own branch here.
        if(request.getBody().getTranType().equals("03")){
            return queryReceive(request,"DLTSSPQS");
        }else if(request.getBody().getTranType().equals("10")){
            return queryReceive(request,"DLBSZRQS");
        }else if(request.getBody().getTranType().equals("18")){
            return queryReceive(request,"DLZHYAQS");
        }else if(request.getBody().getTranType().equals("19")){
            return queryReceive(request,"DLZYJCQS");
        }else if(request.getBody().getTranType().equals("20")){
            return queryReceive(request,"DLTSFKQS");
        }else if(request.getBody().getTranType().equals("15")){
            return queryReceive(request,"DLTIEXQS");
        }else if(request.getBody().getTranType().equals("02")){
            return queryReceive(request,"DLTSCDQS");
        }else{
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询类型错误：tranType=%s", "NoteDetailImpl_4", "ebg-note-banks-citic-dc", new Object[0]), request.getBody().getTranType())); //查询类型错误
        }
    }

    /**
     * Builds the query message for one account and draft type. Only reqCode, accountNo and
     * billType vary with the request; odueFlg is always 01, and the range and name filters are
     * sent as empty elements.
     */
    public String queryReceive(BankNoteDetailRequest request,String type){
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLBCMQJB");  //操作码
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        JDomUtils.addChild(root,"reqCode",type); //查询类型
        JDomUtils.addChild(root,"accountNo",request.getAcnt().getAccNo()); //账号
        JDomUtils.addChild(root,"dueDateDown",""); //到期日范围下限
        JDomUtils.addChild(root,"dueDateUp",""); //到期日范围上限
        JDomUtils.addChild(root,"billType",request.getBody().getDraftType()); //票据种类
        JDomUtils.addChild(root,"orgName",""); //出票人名称
        JDomUtils.addChild(root,"rcvName",""); //收款人名称
        JDomUtils.addChild(root,"billAmtDown",""); //票面额范围下限
        JDomUtils.addChild(root,"billAmtUp",""); //票面额范围上限
        JDomUtils.addChild(root,"ecdsBatNo","");//电票批次号
        JDomUtils.addChild(root,"odueFlg","01");//到期未承兑注识
        JDomUtils.addChild(root,"rcrsType","");//承兑标识

        // The charset comes from the request context, and parse decodes the reply with the same
        // lookup.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        request.getBody();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);

        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // Any response code other than AAAAAAA aborts the whole parse, so no partial result is
        // returned.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应异常", "NoteDetailImpl_3", "ebg-note-banks-citic-dc", new Object[0]));
        }
        // Each row child of list becomes one Detail, kept in reply order.
        Element list = root.getChild("list");
        List<Element> rows = list.getChildren("row");
        List<Detail> result = new ArrayList<>(rows.size());
        for (Element rs : rows) {
            Detail detailInfo = new Detail();
            // Note number and draft type are trimmed; the other fields are taken as sent and stay
            // null when their element is absent.
            String billNo = rs.getChildTextTrim("billNo");
            detailInfo.setNoteNo(billNo);
            String BILLTYP = rs.getChildTextTrim("BILLTYP");
            detailInfo.setDraftType(BILLTYP);
            String acptDt = rs.getChildText("ISSDATE");//出票日期
            String dueDt = rs.getChildText("DUEDATE");
            String billMoney = rs.getChildText("PAYAMT");
            String payee = rs.getChildText("PYEENAM");
            String forbidFlag = rs.getChildText("ENDORMK");
            String dfendmk=rs.getChildText("DFENDMK");
            String remitter = rs.getChildText("DRWRNAM");
            String remitterCustBank = rs.getChildText("remitterCustBank");
            String remitterCustBankNo = rs.getChildText("DRWRBNM");
            String endorserName = rs.getChildText("APPNAME");
            String endorserAcctNo = rs.getChildText("APPACCT");
            String fromBankNo=rs.getChildText("APPBNM");//申请人开户行行号
            String payeeBankNo=rs.getChildText("PYEEBNM");
            String acceptor = rs.getChildText("ACCPNAM");//承兑人
            String acceptorAcct = rs.getChildText("ACCPACC");//承兑人账号
            String remitterCustAcct = rs.getChildText("DRWRACC");//出票人帐号
            String payeeAcct = rs.getChildText("PYEEACC"); //收款人帐号
            String APPDATE=rs.getChildText("APPDATE"); //申请日期
            String acceptorBankNo = rs.getChildText("ACCPBNM");
            detailInfo.setIssueDate(acptDt);
            detailInfo.setApplicationDate(APPDATE);
            detailInfo.setDueDate(dueDt);
            // An empty PAYAMT is stored as amount 0, so a row without PAYAMT yields 0 rather than
            // a blank amount.
            if(StringUtils.isEmpty(billMoney)){
                detailInfo.setAmount("0");
            }else{
                detailInfo.setAmount(billMoney);
            }
            // ENDORMK wins when it has a value; otherwise DFENDMK is used. For example, ENDORMK
            // empty and DFENDMK set gives DFENDMK's value.
            if(StringUtils.isEmpty(forbidFlag)){
                detailInfo.setTransferFlag(dfendmk); //转让标记
            }else{
                detailInfo.setTransferFlag(forbidFlag);
            }
            detailInfo.setPayeeAccName(payee);
            detailInfo.setDrawerAccName(remitter);
            detailInfo.setDrawerAccNo(remitterCustAcct);
            detailInfo.setDrawerBankName(remitterCustBank);
            detailInfo.setDrawerCnapsCode(remitterCustBankNo); //出票人开户行行号
            detailInfo.setPayeeAccNo(payeeAcct);
            detailInfo.setPayeeCnapsCode(payeeBankNo);
            detailInfo.setApplicantAcName(endorserName);
            detailInfo.setApplicantAcNo(endorserAcctNo);
            detailInfo.setApplicantBankCnaps(fromBankNo);
            detailInfo.setAcceptorAccName(acceptor);
            detailInfo.setAcceptorAccNo(acceptorAcct);
            detailInfo.setAcceptorCnapsCode(acceptorBankNo);
            // Currency is fixed at 01 for every row rather than read from the reply.
            detailInfo.setCurrency("01");
            // BUSSQNO becomes the bank reference key and is also passed, together with billNo and
            // the account, to the endorsement query below.
            String BUSSQNO = rs.getChildText("BUSSQNO");
            detailInfo.setBankRefKey(BUSSQNO);
            request.getHeader().getSubBizType();
            // The endorsement history is fetched only for tranType 10. EndorseInfoImpl sends a
            // separate request per row, so a reply with n rows costs n further bank calls, and a
            // failure in any of them throws out of this parse.
            if(request.getBody().getTranType().equals("10")){
                EndorseInfoImpl impl = new EndorseInfoImpl();
                List<NoteSidesInfo> sidesDetails  =impl.getinfo(billNo,BUSSQNO,request.getAcnt().getAccNo());
                detailInfo.setNoteSidesInfo(sidesDetails);
            }
            result.add(detailInfo);
        }
        return result;
    }
}
