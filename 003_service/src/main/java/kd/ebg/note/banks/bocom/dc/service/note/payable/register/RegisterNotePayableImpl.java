/*
 * Issues a new payable note through bank interface 420201 and records whether the bank took it.
 * pack reads only the first note and builds an XML message: a head from the shared packer, then a
 * body of drawer, amount, due date, payee and acceptor fields. parse checks the response code,
 * sets every note to submitted or unknown, and stores the bank's flow number on the first note.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {


    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // 网银接口编号
        return "420201";
    }

    @Override
    public String getBizDesc() {
        // 网银交易描述
        return ResManager.loadKDString("出票处理-票据签发(420201)", "RegisterNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {

        //组装明细信息
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // getBatchSize returns 1, so each request is expected to carry only this note. An empty
        // list would throw here.
        NotePayableInfo paymentInfo = infos.get(0);
        // The root and its head are built from the interface code and the note's detail sequence
        // id. The body fields below are added under this root.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420201", paymentInfo.getDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");


        //出票人(本方)账号
        JDomUtils.addChild(body, "DrwrAcctId", paymentInfo.getDrawerAccNo());


        //票据种类  AC01是银行承兑汇票，AC03是商业承兑汇票
        JDomUtils.addChild(body, "Tp", paymentInfo.getDraftType());

        //出票金额
        JDomUtils.addChild(body, "IsseAmt", paymentInfo.getAmount() + "");

        //币种
        JDomUtils.addChild(body, "Ccy", paymentInfo.getCurrency());


        //到期日
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        StringUtils.isEmpty(signDate4Test);

        // The due date must be set, because format is called on it directly. It is written as an
        // eight-character string with a four-digit year, two-digit month and two-digit day and no
        // separators.
        JDomUtils.addChild(body, "DueDt", infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));


        //可转让标记
        JDomUtils.addChild(body, "BanEndrsmtMk", paymentInfo.getTransferFlag());


        //同行标记
        Boolean isSameBank = false;
        if (paymentInfo.getPayeeBankName() != null) {
            if (SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), paymentInfo.getPayeeBankName()).equals("1")) {
                isSameBank = true;
            }
        }
        // The flag runs opposite to the boolean: "0" marks a same-bank payee and "1" a cross-bank
        // one.
        JDomUtils.addChild(body, "PyeeBankFlg", isSameBank ? "0" : "1");

        //收款人账号
        JDomUtils.addChild(body, "PyeeAcctId", paymentInfo.getPayeeAccNo());

        //收款人跨行信息
        if (isSameBank) {
            JDomUtils.addChild(body, "PyeeNm", "");
            JDomUtils.addChild(body, "PyeeAcctSvcr", "");
        } else {
            JDomUtils.addChild(body, "PyeeNm", paymentInfo.getPayeeAccName());
            JDomUtils.addChild(body, "PyeeAcctSvcr", paymentInfo.getPayeeBankCnaps());
        }
        //出票人信用等级(可空)
        JDomUtils.addChild(body, "DrwrCdtRatgs", "");

        //信用评级机构(可空)
        JDomUtils.addChild(body, "CdtRatgAgcy", "");
        //信用到期日(可空)
        JDomUtils.addChild(body, "CdtRatgDueDt", "");

        //承兑人同行标记
        boolean isAcceptSameBank = false;
        if (paymentInfo.getAcceptorBankName() != null) {
            if (SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), paymentInfo.getAcceptorBankName()).equals("1")) {
                isAcceptSameBank = true;
            }
        }
        JDomUtils.addChild(body, "AccptrBankFlg", isAcceptSameBank ? "0" : "1");

        //承兑人账号,银行承兑汇票，且同行 ,为空
        if ("AC01".equals(paymentInfo.getDraftType()) && isAcceptSameBank) {
            JDomUtils.addChild(body, "AccptrAcctId", "");
        } else {
            JDomUtils.addChild(body, "AccptrAcctId", paymentInfo.getAcceptorAccNo());
        }

        //承兑人跨行信息
        if (isAcceptSameBank) {
            JDomUtils.addChild(body, "AccptrNm", "");
            JDomUtils.addChild(body, "AccptrAcctSvcr", "");
        } else {
            JDomUtils.addChild(body, "AccptrNm", paymentInfo.getAcceptorAccName());
            JDomUtils.addChild(body, "AccptrAcctSvcr", paymentInfo.getAcceptorBankCnaps());
        }

        //备注
        JDomUtils.addChild(body, "RmrkByPropsr", paymentInfo.getExplanation());

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);

        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // Only "0000" counts as accepted. Any other code leaves every note UNKNOWN rather than
        // failed.
        if ("0000".equals(rsp.getResponseCode())) {
            //设置已提交
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
            Element body = ap.getChild("body");
            Element head = ap.getChild("head");
            String flwNo = body.getChildTextTrim("FlwNo");
            logger.info("返回的网银流水号为：" + flwNo);
            // The flow number is stored only on the first note, which fits one note per request.
            // req_no below is only logged.
            notePayableInfos.get(0).setRspserialno(flwNo);
            String req_no = head.getChildTextTrim("req_no");
            logger.info("企业凭证号为：" + req_no);
            return notePayableInfos;
        } else {
            //设置未知状态
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
            return notePayableInfos;
        }
    }
}
