/*
 * Sends a receivable-note discount request under business code 420303 and records whether the bank
 * took it. pack builds one XML message from the first note. It works out two same-bank flags from
 * the acceptor and payee bank names and uses them to set the in-bank markers and the settlement
 * mark. parse maps the response code to a payment state and saves the head's req_no as the note's
 * rspserialno. QueryDiscountNoteReceivableImpl later sends that value as qry_no to fetch the
 * result, so parse must run before that query.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.discount;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @Description: 应收票据贴现
 *  420303     票据请求
 */
public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420303";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-票据贴现（420303）",
                "DiscountNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Only the first note is packed; getBatchSize returns 1 to match.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        // 报文头部
        Element ap = BOCOM_DC_NotePacker.packRootForNote("420303", receivableInfo.getDetailSeqId());
        Element body = JDomUtils.addChild(ap, "body");

        JDomUtils.addChild(body,"QryAcct",receivableInfo.getDrawerAccNo());
        JDomUtils.addChild(body,"IdNb",receivableInfo.getBillNo());

        // A bank counts as the same bank only when its name is present and SameBankUtil returns
        // "1" for it under the current bank version. A null name leaves the flag false.
        boolean isSameBank = false;
        if(null != receivableInfo.getAcceptorBankName() && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), receivableInfo.getAcceptorBankName()).equals("1")){
            isSameBank = true;
        }
        boolean isSameBankPayee = false;
        if(null != receivableInfo.getPayeeBankName() && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), receivableInfo.getPayeeBankName()).equals("1")){
            isSameBankPayee = true;
        }


        // Each flag is "0" for the same bank and "1" otherwise: BankFlg1 follows the payee
        // (discount) bank and BankFlg2 the acceptor bank.
        JDomUtils.addChild(body,"BankFlg1",isSameBankPayee?"0":"1"); //行内行际标志
        JDomUtils.addChild(body,"BankFlg2",isSameBank?"0":"1");


        JDomUtils.addChild(body,"DscntBkNm",receivableInfo.getPayeeBankName());//贴现银行名称
        JDomUtils.addChild(body,"DscntBkAcctSvcr",receivableInfo.getPayeeBankCnaps());//贴现银行行号
        JDomUtils.addChild(body,"DscntBkAcctId",receivableInfo.getPayeeAccNo());//贴现账号
        JDomUtils.addChild(body,"AcctId",receivableInfo.getAcceptorAccNo());  //承兑人账号

        // Because RM00 is fixed here, the original-transaction fields below are sent empty.
        JDomUtils.addChild(body,"RpdMk","RM00");//原始交易标志

        //检测用
        String signDate4Test=  RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        // An empty signDate4Test bank parameter means today's date, formatted by DateUtil. Any
        // other value is sent as the application date exactly as configured.
        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if (isProduct){				//生产
            JDomUtils.addChild(body, "DsAppDt", DateUtil.formatDate(new Date()));
        }else {						//测试
            JDomUtils.addChild(body, "DsAppDt", signDate4Test);
        }

        JDomUtils.addChild(body,"IntrstRate",receivableInfo.getDisCountRate());//利率
        JDomUtils.addChild(body,"Amt",receivableInfo.getDisCountAmount());//贴现金额
        JDomUtils.addChild(body,"BanEndrsmtMk",receivableInfo.getTransferFlag());//是否转让


        //本行
        //非本行 直贴到：0
        //非本行 回购到：1
        if("0".equals(receivableInfo.getAutoAccept()) && !isSameBankPayee){
            JDomUtils.addChild(body,"SttlmMk","SM00");//结算标志--行内
        }else if("0".equals(receivableInfo.getAutoAccept()) && isSameBank){
            JDomUtils.addChild(body,"SttlmMk","SM00");//结算标志--行内
        }else{
            JDomUtils.addChild(body,"SttlmMk","SM01");//结算标志--行际
        }


        JDomUtils.addChild(body,"RpdOpenDt","");													//原始出票日   原始交易标志为RM01时必填
        JDomUtils.addChild(body,"RpdDueDt","");														//原始到期日   原始交易标志为RM01时必填
        JDomUtils.addChild(body,"RpdIntrstRate","");                                                //原始出票利率 原始交易标志为RM01时必填
        JDomUtils.addChild(body,"RpdAmt","");                                                       //原始出票金额 原始交易标志为RM01时必填
        JDomUtils.addChild(body,"TxlCtrctNb","");                                                   //交易合同号
        JDomUtils.addChild(body,"InvcNb","");                                                       //发票号码
        JDomUtils.addChild(body,"RmrkByPropsr",receivableInfo.getExplanation());                              //附言

        // Serialized in the request context charset with no XML declaration; parse reads the reply
        // with the same charset.
        String encoding2 = RequestContextUtils.getCharset();
        String st = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding2);

        return st;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element ap =  JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);

        // 0000 means accepted and gives SUBMITED. 9157, 9150, 9151 and 9292 give FAIL. Any other
        // code gives UNKNOWN, with a local message asking for manual confirmation alongside the
        // bank's code and message.
        if ("0000".equals(rsp.getResponseCode())) { //受理成功
            //响应码：0000 响应消息：系统处理中，请通过单据查询交易结果
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED,  rsp.getResponseCode(), rsp.getResponseMessage());

        } else if ("9157".equals(rsp.getResponseCode()) ||  //受理异常
                "9150".equals(rsp.getResponseCode()) ||  //后台异常
                "9151".equals(rsp.getResponseCode()) ||  //参数异常
                "9292".equals(rsp.getResponseCode())) {  //报文异常

            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL,  rsp.getResponseCode(), rsp.getResponseMessage());
        } else {//其他
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态",
                    "DiscountNoteReceivableImpl_4","ebg-note-banks-bocom-dc", new Object[0]
                    ),  rsp.getResponseCode(), rsp.getResponseMessage());
        }

        // This runs for every response code, FAIL included, and only the first note gets the
        // serial number.
        Element head = ap.getChild("head");
        String req_no = head.getChildTextTrim("req_no");
        noteReceivableInfos.get(0).setRspserialno(req_no);

        return noteReceivableInfos;
    }
}
