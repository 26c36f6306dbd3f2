/*
 * Submits a discount application for a paperless received note under business code 420303 and maps
 * the bank's reply to a payment state. pack takes the first note and fills the body with the note
 * identifiers, two same-bank flags, the discount bank details, rate and amount, the endorsement
 * and settlement marks, and the application date. The rediscount and original-note fields are left
 * empty. parse classifies the reply code and then stores the reply's req_no on the first note.
 * CodelessQueryDiscountNoteReceivableImpl, the default query class, later sends that number back
 * as qry_no to learn the final result.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.discount;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @description:票据贴现类
 */
public class CodelessDiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {


    public CodelessDiscountNoteReceivableImpl() {
    }

    @Override
    public long getBankInterval() {
        return 0;
    }


    @Override
    public int getBatchSize() {
        // One note per request, since pack uses only the first entry.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQueryDiscountNoteReceivableImpl.class;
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
        return ResManager.loadKDString("收票处理-票据贴现（420303）", "CodelessDiscountNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);

    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // An empty note list throws here; notes after the first are not packed.
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        //1、创建报文根结点
        Element root = BOCOM_DC_NotePacker.packRootForNote("420303", info.getBankDetailSeqId());
        //2、创建请求
        Element body = JDomUtils.addChild(root, "body");
        //【QryAcct】 票据子账号
        JDomUtils.addChild(body, "QryAcct", info.getDrawerAccNo());
        //【IdNb】 票据号码
        JDomUtils.addChild(body, "IdNb", info.getBillNo());
        //【NoteFlag】 票据标识
        JDomUtils.addChild(body, "NoteFlag", "1");
        //【NoteStart】 起始票据号
        JDomUtils.addChild(body, "NoteStart", info.getStartNo());
        //【NoteEnd】 票据结束号
        JDomUtils.addChild(body, "NoteEnd", info.getEndNo());
        // Acceptor bank check: true only when a bank name is present and SameBankUtil returns "1"
        // for the current bank version. A null name therefore counts as a different bank, and
        // BankFlg2 is sent as "1".
        boolean isSameBank = false;
        if (info.getAcceptorBankName() != null && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), info.getAcceptorBankName()).equals("1")) {
            isSameBank = true;
        }
        // The same test is run for the payee bank, which also supplies the discount bank fields. A
        // match is sent as BankFlg1 "0", and anything else, including a missing name, as "1".
        boolean isSameBank1 = false;
        if (info.getPayeeBankName() != null && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), info.getPayeeBankName()).equals("1")) {
            isSameBank1 = true;
        }
        //【BankFlg1】 收款人开户行与集团自身开户行是否一致
        JDomUtils.addChild(body, "BankFlg1", isSameBank1 ? "0" : "1");
        //【BankFlg2】 承兑人开户行与集团自身开户行是否一致
        JDomUtils.addChild(body, "BankFlg2", isSameBank ? "0" : "1");
        //【DscntBkNm】 贴现银行名称
        JDomUtils.addChild(body, "DscntBkNm", info.getPayeeBankName());
        //【DscntBkAcctSvcr】 贴现行联行号
        JDomUtils.addChild(body, "DscntBkAcctSvcr", info.getPayeeBankCnaps());
        //【DscntBkAcctId】 贴现银行账号
        JDomUtils.addChild(body, "DscntBkAcctId", info.getPayeeAccNo());
        //【AcctId】 承兑人账号
        JDomUtils.addChild(body, "AcctId", info.getAcceptorAccNo());
        //【RpdMk】再贴现标志
        JDomUtils.addChild(body, "RpdMk", "RM00");
        //【DsAppDt】贴现申请日期
        //判断是否有测试签发日
       String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
       // A non-empty bank parameter signDate4Test replaces today's date as the application date.
       // When it is empty or absent, the current date formatted by DateUtil.formatDate is used.
       boolean isProduct = StringUtils.isEmpty(signDate4Test);
       if (isProduct){
           JDomUtils.addChild(body, "DsAppDt", DateUtil.formatDate(new Date()));
       }else{
           // The configured test value is sent as it stands, with no reformatting.
           JDomUtils.addChild(body, "DsAppDt",signDate4Test);
       }
        //【IntrstRate】利率
        JDomUtils.addChild(body, "IntrstRate", info.getDisCountRate());
        //【Amt】金额
        JDomUtils.addChild(body, "Amt", info.getDisCountAmount());
        //【BanEndrsmtMk】 禁止背书标记
        JDomUtils.addChild(body, "BanEndrsmtMk", info.getTransferFlag());
        //【SttlmMk】 清算方式
        JDomUtils.addChild(body, "SttlmMk", info.getSettleWay());
        //【RpdOpenDt】 原出票日[YYYYMMDD]
        JDomUtils.addChild(body, "RpdOpenDt", "");
        //【RpdDueDt】 原汇票到期日[YYYYMMDD]
        JDomUtils.addChild(body, "RpdDueDt", "");
        //【RpdIntrstRate】 原利率
        JDomUtils.addChild(body, "RpdIntrstRate", "");
        //【RpdAmt】 原票面金额
        JDomUtils.addChild(body, "RpdAmt", "");
        //【TxlCtrctNb】 交易合同
        JDomUtils.addChild(body, "TxlCtrctNb", "");
        //【InvcNb】 发票号码
        JDomUtils.addChild(body, "InvcNb", "");
        //【RmrkByPropsr】 备注
        JDomUtils.addChild(body, "RmrkByPropsr", info.getExplanation());
        // The message is written in the request charset with no XML declaration, the same charset
        // parse uses to read the reply.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        //请求成功，设置为已提交 0000
        if ("0000".equals(rsp.getResponseCode())) {
            // Code "0000" only confirms acceptance, so the note becomes SUBMITED and waits for the
            // query class to report the outcome.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
            //9157、9150、9151、9292 设置为失败
        } else if ("9157".equals(rsp.getResponseCode()) || "9150".equals(rsp.getResponseCode())|| "9151".equals(rsp.getResponseCode())||"9292".equals(rsp.getResponseCode())) {
            // These four codes are the only ones mapped to FAIL. For example, "9150" ends as FAIL,
            // while "9999" falls through to UNKNOWN.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
        }

        //其它，需要查询（未知）
        else {
            // Any other code becomes UNKNOWN with a fixed message asking for manual confirmation,
            // passed along with the bank's code and message.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态", "CodelessDiscountNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());

        }
        // This runs after every branch, so the request number is stored even when the state is
        // FAIL or UNKNOWN.
        Element head = ap.getChild("head");
        String req_no = head.getChildTextTrim("req_no");
        //将交易流水设置为请求流水号，查询时根据这个查询
        noteReceivableInfos.get(0).setRspserialno(req_no);
        return noteReceivableInfos;
    }
}
