/*
 * Submits an endorsement transfer for one receivable note and reads the bank's immediate reply.
 * pack takes the first note of the request. It writes the account, note number, transfer flag,
 * purpose, payee details and a same-bank flag under a body element, then serializes the tree with
 * the request charset. parse turns the response code into a payment state for the request's notes.
 * It also stores the head's req_no on the first note, and QueryEndorseNoteReceivableImpl, named by
 * defaultQueryClass, later sends that value back as qry_no to follow up.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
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

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per request, which matches pack and parse reading only index 0 of the list.
        return 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {

        // The framework uses this class to check the outcome after submission; it depends on the
        // req_no that parse stores.
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420302";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-票据背书（420302）", "EndorseNoteReceivableImpl_0", "ebg-note-banks-bocom-dc",
                new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

        // The header carries biz code 420302 and the note's detail sequence id, which ties the
        // bank reply to this note.
        Element root = BOCOM_DC_NotePacker.packRootForNote(getBizCode(), receivableInfo.getDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());//企业账号
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());//票据号码
        JDomUtils.addChild(body, "BanEndrsmtMk", receivableInfo.getTransferFlag());//背书标志
        JDomUtils.addChild(body, "RmrkByPropsr", receivableInfo.getExplanation());//用途
        // The flag is true only when a payee bank name is present and SameBankUtil answers "1". A
        // null bank name leaves it false, so EeBankFlg is then sent as "1", the other-bank value.
        boolean isSameBank = false;
        if (receivableInfo.getPayeeBankName() != null && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), receivableInfo.getPayeeBankName()).equals("1")) {
            isSameBank = true;
        }
        // The values are inverted on the wire: a same-bank payee sends "0", any other case sends
        // "1".
        JDomUtils.addChild(body, "EeBankFlg", isSameBank ? "0" : "1");
        JDomUtils.addChild(body, "EeNm", receivableInfo.getPayeeAccName());//对方名称
        JDomUtils.addChild(body, "EeAcctId", receivableInfo.getPayeeAccNo());//对方账号
        JDomUtils.addChild(body, "EeAcctSvcr", receivableInfo.getPayeeBankCnaps());//对方开户行号
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);
        // "0000" maps to SUBMITED and "E042" maps to FAIL. Any other code maps to UNKNOWN with a
        // manual-check message, so an unrecognized reply is never treated as failed. For example,
        // "E001" gives UNKNOWN.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if ("E042".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());

        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态", "EndorseNoteReceivableImpl_4", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());

        }
        // req_no is read from the head, not the body, and is kept as the response serial number.
        // The endorsement query packs it as qry_no.
        Element head = responseRoot.getChild("head");
        String req_no = head.getChildTextTrim("req_no");
        noteReceivableInfos.get(0).setRspserialno(req_no);
        return noteReceivableInfos;
    }
}
