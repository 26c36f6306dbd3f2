/*
 * Tells the shared note-payable pretreatment base which implementation class handles each payable
 * operation and what key each record gets for that operation. Register, revocation and cancel map
 * to their implementation classes by class name. Accept and receive return null as their class.
 * Every key method returns the record's batch sequence id, so records sharing a batch id get the
 * same key.
 */
package kd.ebg.note.banks.abc.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.abc.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.abc.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.abc.dc.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * The default key is the same batch sequence id that each operation-specific key method below
     * returns.
     */
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * Null here names no implementation class for remit-accept; remit-receive below does the same.
     */
    @Override
    protected String getRemitAcceptImplClass() {
        return null;
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return null;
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

    @Override
    protected String getRemitRevocationImplClass() {
        return RevocationNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CancleNotePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankNotePayableRequest) {
        return null;
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        // The description loads from resource key NotePayablePretreatImpl_0, whose Chinese default
        // means "payable note interface routing".
        return ResManager.loadKDString("应付票据接口路由", "NotePayablePretreatImpl_0", "ebg-note-banks-abc-dc", new Object[0]);
    }
}
