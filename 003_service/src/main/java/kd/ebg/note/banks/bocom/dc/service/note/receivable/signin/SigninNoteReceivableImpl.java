/*
 * Submits a receipt-side sign-in or refusal for one note as bank transaction 420301. pack turns
 * the info's operation code into the bank's SignTp, fills the body and adds refusal details when
 * the other-info flag is SU01. parse maps the reply code to a provisional state and saves the
 * bank's req_no on the first info. QuerySigninNoteReceivableImpl, named by defaultQueryClass,
 * later sends that saved number as qry_no to learn the final result.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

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
        return QuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420301";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-票据签收（420301）", "SigninNoteReceivableImpl_0",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        // Only the first info is packed, which matches the batch size of 1.
        String operationCode = receivableInfo.getOperationCode();
        // map the operation code to the bank's sign type
        String SignTp = "";
        // Operation codes map as follows: 02 to 02, 03 to 01, 10 to 04 and 20 to 05. Any other
        // code, null included, throws a service exception before any XML is built, so nothing is
        // sent.
        if ("02".equals(operationCode)) {
            SignTp = "02";
        } else if ("03".equals(operationCode)) {
            SignTp = "01";
        } else if ("10".equals(operationCode)) {
            SignTp = "04";
        } else if ("20".equals(operationCode)) {
            SignTp = "05";
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未处理的singin回复类型，请联系管理员。",
                    "SigninNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]));
        }

        Element root = BOCOM_DC_NotePacker.packRootForNote("420301", "");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());
        // 上游系统票据号
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());
        // 签收类型
        JDomUtils.addChild(body, "SignTp", SignTp);
        // 拒绝签收标记
        JDomUtils.addChild(body, "SignMk", receivableInfo.getOtherInfo());
        JDomUtils.addChild(body, "AgrmtNb", "");
        // The same otherInfo value drives both SignMk and this branch. With SU01 the body gets
        // DshnrrCode DC09 and a remark made by putting the explanation into the localized
        // template. Any other value sends an empty DshnrrCode and the explanation unchanged.
        if ("SU01".equals(receivableInfo.getOtherInfo())) {
            JDomUtils.addChild(body, "DshnrrCode", "DC09");
            JDomUtils.addChild(body, "Rmrk", String.format(ResManager.loadKDString("拒绝签收，%s", "SigninNoteReceivableImpl_4", "ebg-note-banks-bocom-dc", new Object[0]),
                    receivableInfo.getExplanation()));
        } else {
            JDomUtils.addChild(body, "DshnrrCode", "");
            JDomUtils.addChild(body, "Rmrk", receivableInfo.getExplanation());
        }
        // Adr and the ACCPTRCDTRATG elements that follow are all sent with empty values.
        JDomUtils.addChild(body, "Adr", "");
        JDomUtils.addChild(body, "ACCPTRCDTRATGS", "");
        JDomUtils.addChild(body, "ACCPTRCDTRATGAGCY", "");
        JDomUtils.addChild(body, "ACCPTRCDTRATGDUEDT", "");
        JDomUtils.addChild(body, "ACCPTRCDTRATGDUEDT", "");

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr,encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);
        // 0000 marks the sign-in as SUBMITED until the follow-up query resolves it, and E042 is
        // the only code treated as a definite FAIL. Every other code, null included, becomes
        // UNKNOWN with a localized request for manual confirmation.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else if ("E042".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态", "SigninNoteReceivableImpl_3",
                            "ebg-note-banks-bocom-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }

        // keep the request number for the follow-up status query
        Element head = responseRoot.getChild("head");
        // This runs after every branch, so failed and unknown submissions also get a stored
        // req_no. Only the first info receives it, and if the head has no req_no child,
        // getChildTextTrim yields null.
        String req_no = head.getChildTextTrim("req_no");
        noteReceivableInfos.get(0).setRspserialno(req_no);
        return noteReceivableInfos;
    }

}
