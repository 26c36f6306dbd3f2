/*
 * Supplies the payable-note pretreatment base class, operation by operation, with the class name
 * of the bank implementation to run and the key used to group notes into packages. Register,
 * revocation and cancel each name their own implementation class, while remit acceptance and remit
 * receipt return null in place of a class name. Every key method returns the note's batch sequence
 * id, so all notes of one batch share a package whichever operation is requested.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {


    /**
     * The default key is the same batch sequence id as each operation-specific key below, so
     * falling back to it groups notes the same way.
     */
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * Null is handed to the base class as the class name for remit acceptance, and the same holds
     * for remit receipt below.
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
        // The description is loaded through ResManager under key NotePayablePretreatImpl_0 in the
        // ebg-note-banks-cmb-opa project.
        return ResManager.loadKDString("应付票据接口路由", "NotePayablePretreatImpl_0", "ebg-note-banks-cmb-opa");
    }
}
