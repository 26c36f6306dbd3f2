/*
 * Routes payable-note operations to the classes that perform them. For accept, receive, register,
 * revocation and cancel, one hook returns the implementing class's fully qualified name and a
 * paired hook returns the package key for a note. Every key hook, including the default one,
 * returns the note's batch sequence ID, so notes are keyed by batch the same way whatever the
 * operation.
 */
package kd.ebg.note.banks.spdb.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.spdb.dc.services.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.cancel.CancleNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayableAdapterImpl extends AbstractNotePayablePretreatImpl {

    /**
     * The default key, like every operation key here, is the batch sequence ID.
     */
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        // getName gives the fully qualified name,
        // kd.ebg.note.banks.spdb.dc.services.note.payable.accept.AcceptNotePayableImpl, a class
        // that is also listed in SpdbDcMetaDataImpl's service classes.
        return AcceptNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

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

    /**
     * Returns null, because this class only supplies the routing hooks above.
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    /**
     * The business description is the localized text for key NotePayableAdapterImpl_0, which reads
     * as payable note routing.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据路由", "NotePayableAdapterImpl_0", "ebg-note-banks-spdb-dc");
    }
}
