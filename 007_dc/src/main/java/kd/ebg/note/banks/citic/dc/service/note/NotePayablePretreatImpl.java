/*
 * Chooses, for each payable note, which bank implementation class and package key are used.
 * completeBusiImplInfo first stores the batch sequence id on the note as a default package key. It
 * then branches on the sub-business type to a pair of getters, one for the class and one for the
 * key. Each class getter that takes the note returns the codeless, automatically packed class when
 * isNewECDS is "0" and the message-based class otherwise. The results go to the inherited
 * setImplClass, setPackageKey and setQueryImplClass, in that order, and an unrecognised sub-type
 * raises a service exception instead.
 */
package kd.ebg.note.banks.citic.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.accept.CodelessAcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.cancle.CodelessCancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.receive.CodelessReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.register.CodelessRegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.revocation.CodelessRevocationNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    /**
     * Returns null without contacting the bank; this class does its work in completeBusiImplInfo.
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankRequest) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    /**
     * 按子业务类型设置实现类与包key
     *
     * @param notePayableInfo 业务数据
     */
    public void completeBusiImplInfo(NotePayableInfo notePayableInfo) {
        // 0、先设置默认包key
        String packageKey = getDefautPackageKey(notePayableInfo);
        // The default key is written to the note at once, so it stays on the note even if the
        // branch below throws. A matched branch later passes its own key to setPackageKey.
        notePayableInfo.setPackageKey(packageKey);
        String defaultImplClass = "";
        // 1、获取子业务类型
        String subBizType = notePayableInfo.getSubBizType();
        String subImpl = "";
        // subBizType must not be null: equals is called on it here, and a null throws
        // NullPointerException before the null-tolerant test for remit_cancle is reached. For
        // example, "remit_register" with isNewECDS "1" routes to RegisterNotePayableImpl, keyed by
        // the batch sequence id.
        if (subBizType.equals("remit_accept")) {
            defaultImplClass = getRemitAcceptImplClass(notePayableInfo);
            packageKey = getRemitAcceptPackageKey(notePayableInfo);
            subImpl = "remit_accept";
        } else if (subBizType.equals("remit_receive")) {
            defaultImplClass = getRemitReceiveImplClass(notePayableInfo);
            packageKey = getRemitReceivePackageKey(notePayableInfo);
            subImpl = "remit_receive";
        } else if (subBizType.equals("remit_register")) {
            defaultImplClass = getRemitRegisterImplClass(notePayableInfo);
            packageKey = getRemitRegisterPackageKey(notePayableInfo);
            subImpl = "remit_register";
        } else if (subBizType.equals("remit_revocation")) {
            defaultImplClass = getRemitRevocationImplClass(notePayableInfo);
            packageKey = getRemitRevocationPackageKey(notePayableInfo);
            subImpl = "remit_revocation";
        } else if ("remit_cancle".equals(subBizType)) {
            defaultImplClass = getNoteCancleImplClass(notePayableInfo);
            packageKey = getNoteCanclePackageKey(notePayableInfo);
            subImpl = "remit_cancle";
        } else if (subBizType.equals("remit_confirm")) {
            // remit_confirm takes a class getter without the note, so isNewECDS does not affect
            // which class it gets.
            defaultImplClass = getRemitConfirmImplClass();
            packageKey = getRemitConfirmPackageKey(notePayableInfo);
            subImpl = "remit_confirm";
        } else {
            // Any other sub-type, for example "remit_pay", stops here with a localised message
            // naming it. The implementation class and query class are then left unset.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "NotePayablePretreatImpl_2", "ebg-note-banks-citic-dc", new Object[0]), subBizType));
        }
        //先设置defaultClass
        this.setImplClass(notePayableInfo, defaultImplClass, subImpl);
        //再设置packageKey
        this.setPackageKey(notePayableInfo, packageKey);
        this.setQueryImplClass(notePayableInfo);
    }

    /**
     * The batch sequence id is the default, so all notes of one batch share a package unless a
     * sub-type getter returns something else.
     */
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * Only exactly "0" picks the codeless class, and every other value picks
     * AcceptNotePayableImpl. A null isNewECDS throws NullPointerException because equals is called
     * on it.
     */
    protected String getRemitAcceptImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return CodelessAcceptNotePayableImpl.class.getName();
        }
        return AcceptNotePayableImpl.class.getName();
    }

    /**
     * Like every package key getter in this class, returns the batch sequence id, so it matches
     * the default.
     */
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * Returns null; completeBusiImplInfo calls the overload that takes the note.
     */
    protected String getRemitReceiveImplClass() {
        return null;
    }

    /**
     * Uses the same "0" test: CodelessReceiveNotePayableImpl for "0", ReceiveNotePayableImpl for
     * anything else.
     */
    protected String getRemitReceiveImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return CodelessReceiveNotePayableImpl.class.getName();
        }
        return ReceiveNotePayableImpl.class.getName();
    }

    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    protected String getRemitRegisterImplClass() {
        return null;
    }

    /**
     * Returns null, since without the note there is no isNewECDS to choose between the two accept
     * classes.
     */
    protected String getRemitAcceptImplClass() {
        return null;
    }

    /**
     * Uses the same "0" test: the codeless register class for "0", RegisterNotePayableImpl
     * otherwise.
     */
    protected String getRemitRegisterImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return CodelessRegisterNotePayableImpl.class.getName();
        }
        return RegisterNotePayableImpl.class.getName();
    }

    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    protected String getRemitRevocationImplClass() {
        return null;
    }

    /**
     * Uses the same "0" test: the codeless revocation class for "0", RevocationNotePayableImpl
     * otherwise.
     */
    protected String getRemitRevocationImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return CodelessRevocationNotePayableImpl.class.getName();
        }
        return RevocationNotePayableImpl.class.getName();
    }

    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    protected String getNoteCancleImplClass() {
        return null;
    }

    /**
     * Uses the same "0" test: the codeless cancel class for "0", CancleNotePayableImpl otherwise.
     */
    protected String getNoteCancleImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return CodelessCancleNotePayableImpl.class.getName();
        }
        return CancleNotePayableImpl.class.getName();
    }

    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }
}
