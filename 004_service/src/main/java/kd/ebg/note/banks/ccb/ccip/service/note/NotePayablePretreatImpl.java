/*
 * Routes payable-note business to the CCB handlers. Each get...ImplClass method names the class
 * for one kind of operation, and each get...PackageKey method keys notes by their batch sequence
 * id. Accept, receive and register name handler classes in sibling packages, while revocation and
 * cancel return null. The match method selects this router by the note's isNewECDS flag.
 */
package kd.ebg.note.banks.ccb.ccip.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 交易预处理
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // Every package key here is the note's batch sequence id, so notes with the same id get
        // the same key for every operation type.
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return AcceptNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }




    /***
     * 商业承兑汇票签收确认
     */
    @Override
    protected String getRemitReceiveImplClass() {
        return ReceiveNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return RegisterNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * 商业承兑汇票撤回锁定
     */
    @Override
    protected String getRemitRevocationImplClass() {
        return null;
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * 商业承兑汇票撤消
     */
    @Override
    protected String getNoteCancleImplClass() {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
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
        return ResManager.loadKDString("应付票据接口路由","NotePayablePretreatImpl_0", "ebg-note-banks-ccb-ccip",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // The flag is compared as the string "1", and any other value returns false. A null flag
        // throws a NullPointerException, because equals is called on the flag itself.
        if( notePayableInfo.getIsNewECDS().equals("1") )
            return true;
        return false;
    }
}
