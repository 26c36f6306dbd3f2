/*
 * Submits one new payable note to the bank for issuance as an XML message and records the bank's
 * first answer. pack reads only the first note, which matches the batch size of one. It builds a
 * head through the shared packer and a body of drawer, due date, payee, acceptor and amount
 * fields. parse reads the head result code and the body's serial number back into the same note
 * list. Later status checks run through the query class named by defaultQueryClass. Both steps
 * take the character set from the request context, so writing and reading use the same encoding.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CodelessRegisterNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessRegisterNotePayableImpl.class);
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420201";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票处理-票据签发(420201)", "CodelessRegisterNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        NotePayableInfo paymentInfo = infos.get(0);

        // The transaction code here is the same string that getBizCode returns, and the note's
        // bank detail sequence id goes into the head.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420201", paymentInfo.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");

        //签发人信息
        JDomUtils.addChild(body, "DrwrAcctId", paymentInfo.getDrawerAccNo());//出票人账号
        JDomUtils.addChild(body, "Tp", paymentInfo.getDraftType());//票据类型
        JDomUtils.addChild(body, "Ccy", paymentInfo.getCurrency());//币种
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        if (!StringUtils.isEmpty(signDate4Test)) {
        }
        //签发信息
        JDomUtils.addChild(body, "DueDt", infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//汇票到期日
        JDomUtils.addChild(body, "BanEndrsmtMk", paymentInfo.getTransferFlag());//是否禁止背书转让
        // 收款人信息
        Boolean isSameBank = false;
        if(paymentInfo.getPayeeBankName() != null) {
            if (SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), paymentInfo.getPayeeBankName()).equals("1")) {
                isSameBank = true;
            }
        }
        JDomUtils.addChild(body, "PyeeBankFlg", isSameBank ? "0" : "1");//收款行同行传0，否则传1
        JDomUtils.addChild(body, "PyeeAcctId", paymentInfo.getPayeeAccNo());//收款人账号
        //同行的时候就不传收款人和收款行
        if (isSameBank) {
            JDomUtils.addChild(body, "PyeeNm", "");//收款人姓名
            JDomUtils.addChild(body, "PyeeAcctSvcr", "");//收款行行号

        } else {
            JDomUtils.addChild(body, "PyeeNm", paymentInfo.getPayeeAccName());//收款人姓名
            JDomUtils.addChild(body, "PyeeAcctSvcr", paymentInfo.getPayeeBankCnaps());//收款行行号
        }
        // 出票人信用评级信息
        JDomUtils.addChild(body, "DrwrCdtRatgs", "");//出票人信用等级
        JDomUtils.addChild(body, "CdtRatgAgcy", "");//评级机构名称
        JDomUtils.addChild(body, "CdtRatgDueDt", "");//信用等级到期日
        // 承兑人信息
        boolean isAcceptSameBank = false;
        if(paymentInfo.getAcceptorBankName() != null) {
            if (SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), paymentInfo.getAcceptorBankName()).equals("1")) {
                isAcceptSameBank = true;
            }
        }
        JDomUtils.addChild(body, "AccptrBankFlg", isAcceptSameBank ? "0" : "1");//承兑行同行传0，否则传1
        //AC01且承兑行同行时 不输入承兑人帐号
        if("AC01".equals(paymentInfo.getDraftType()) && isAcceptSameBank){
            JDomUtils.addChild(body, "AccptrAcctId", "");//承兑人账号
        }else{
            JDomUtils.addChild(body, "AccptrAcctId", paymentInfo.getAcceptorAccNo());//承兑人账号
        }
        //AC01且承兑行同行时 不输入承兑人姓名和行号
        if(isAcceptSameBank && "AC01".equals(paymentInfo.getDraftType())){
            JDomUtils.addChild(body, "AccptrNm", "");//承兑人姓名
            JDomUtils.addChild(body, "AccptrAcctSvcr", "");//承兑行行号
        }else{
            JDomUtils.addChild(body, "AccptrNm", paymentInfo.getAcceptorAccName());//承兑人姓名
            JDomUtils.addChild(body, "AccptrAcctSvcr", paymentInfo.getAcceptorBankCnaps());//承兑行行号
        }
        // 电票相关信息
        JDomUtils.addChild(body, "RmrkByPropsr", paymentInfo.getExplanation());//申请人备注
        JDomUtils.addChild(body, "NoteFlag", "1");
        // toPlainString writes the amount in plain digits without exponent notation.
        JDomUtils.addChild(body, "IsseAmt", paymentInfo.getAmount().toPlainString());//出票金额
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);

        return xml;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // Only result code 0000 marks the notes as submitted. Any other code leaves them unknown
        // rather than failed, and the bank's code and message are stored in both cases.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
            Element body = ap.getChild("body");
            Element head = ap.getChild("head");
            String flwNo = body.getChildTextTrim("FlwNo");
            logger.info("返回的网银流水号为：{}", flwNo);
            // Only the first note gets the bank's serial number, which fits pack sending a single
            // note. The head's req_no is logged but not stored.
            notePayableInfos.get(0).setRspserialno(flwNo);
            String req_no = head.getChildTextTrim("req_no");
            logger.info("企业凭证号为：{}", req_no);
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return notePayableInfos;
    }
}
