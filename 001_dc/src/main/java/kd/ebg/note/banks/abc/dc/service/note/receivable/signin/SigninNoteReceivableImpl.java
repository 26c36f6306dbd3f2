/*
 * Builds a general signing reply for one receivable note and parses the bank's answer into the
 * same note objects. The note's operation code is mapped through
 * TypeConvertUtils.getReplayTypeInfo to a TypeInfo. That TypeInfo supplies the transaction code
 * for the root, the message type for the header and the note type sent in EBInfo. A code with no
 * mapping stops packing with a service exception. Account fields come from the request-context
 * account through CommNotePacker.packCmpElement, and outcomes are checked later by
 * QuerySigninNoteReceivableImpl.
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.utils.TypeConvertUtils;
import kd.ebg.note.banks.abc.dc.utils.TypeInfo;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 通用签收
 */
public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // One note per request; pack reads only infos.get(0).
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
        return "b2e0279";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用签收(b2e0279)", "SigninNoteReceivableImpl_0",
                "ebg-note-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note, whatever its fields hold.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String tranId) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // An empty note list throws IndexOutOfBoundsException here.
        NoteReceivableInfo info = infos.get(0);

        String responseType = info.getOperationCode();
        TypeInfo typeInfo = TypeConvertUtils.getReplayTypeInfo(responseType);
        // A null TypeInfo means the operation code has no mapping. The error message names both
        // the operation name and the unmatched code, and nothing is packed.
        if (null == typeInfo) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "回复操作: %1$s的业务种类：%2$s无法进行匹配。",
                    "SigninNoteReceivableImpl_4",
                    "ebg-note-banks-abc-dc", new Object[0]),
                    info.getOperationName(), responseType));
        }
        BankAcnt bankAcnt = RequestContextUtils.getRequestContext().getAcnt();
        // The transaction code for the root and the message type for the header both come from the
        // TypeInfo chosen above, so these must be called only after the null check.
        Element root = ABC_DC_Packer.createABCRoot4New(typeInfo.getTransCode());
        Element hermesEle = CommNotePacker.packNoteHeader(root, typeInfo.getMsgType());

        // The payer account fields are filled by the shared packCmpElement from the context
        // account, instead of field by field as in the payment presentation.
        CommNotePacker.packCmpElement(root, bankAcnt);
        // setScale(2) without a rounding mode pads 100 to 100.00, but throws ArithmeticException
        // for an amount with more than two non-zero decimal places.
        JDomUtils.addChild(root, "Amt", info.getAmount().setScale(2).toString());

        // EBInfo
        Element EBInfoEle = JDomUtils.addChild(hermesEle, "EBInfo");
        JDomUtils.addChild(EBInfoEle, "IdNb", info.getBillNo());
        JDomUtils.addChild(EBInfoEle, "BusCode", info.getBankRefKey()); // 银行业务编号
        // The note type sent here is the third value taken from the same TypeInfo.
        JDomUtils.addChild(EBInfoEle, "TransCode", typeInfo.getABCNoteType());

        // ResInfo
        Element ResInfoEle = JDomUtils.addChild(hermesEle, "ResInfo");
        JDomUtils.addChild(ResInfoEle, "Note", info.getExplanation()); // 备注
        // OtherInfo is passed straight through as ResFlag, with no mapping or check.
        JDomUtils.addChild(ResInfoEle, "ResFlag", info.getOtherInfo());
        JDomUtils.addChild(ResInfoEle, "PrxySgntr", "PS01"); // 代理签章模式
        JDomUtils.addChild(ResInfoEle, "ResTyp", "RC01");// 签收人类型
        // The signer name comes from the context account, while the signer bank numbers on the
        // next two lines come from the note.
        JDomUtils.addChild(ResInfoEle, "ResNam", bankAcnt.getAccName());// 签收人名称
        JDomUtils.addChild(ResInfoEle, "ResOpBnk", info.getAcceptorBankCnaps());// 签收人开户行
        // The acceptor bank CNAPS number fills both ResOpBnk and ResConBnk.
        JDomUtils.addChild(ResInfoEle, "ResConBnk", info.getAcceptorBankCnaps());// 签收人联行行号
        JDomUtils.addChild(ResInfoEle, "DuePayTyp", "CC00"); // 默认CC00

        // SpeInfo
        Element SpeInfoEle = JDomUtils.addChild(hermesEle, "SpeInfo");
        // The receiving bank number is the note's payee bank CNAPS, not the acceptor bank used in
        // ResInfo.
        JDomUtils.addChild(SpeInfoEle, "RecvBK", info.getPayeeBankCnaps()); // 接收行行号

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String result) {
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // parserNoteReq works on the request's own note list, and that same instance is returned.
        CommNotePacker.parserNoteReq(infos, result);
        return infos;
    }
}
