/*
 * Routes payable-note requests for this bank to handlers for each operation. For acceptance,
 * receipt, registration, revocation and cancellation it returns the fully qualified class name of
 * the matching handler. For each of those operations, and for the default, it returns the
 * request's batch sequence id as the package key. The adapter claims a request only when its
 * IsNewECDS flag is not "0". Its own doBiz, getDeveloper and getBizCode return null, so the class
 * acts only as a table of class names and keys.
 */
package kd.ebg.note.banks.cmbc.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.cancel.CancleNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayableAdapterImpl extends AbstractNotePayablePretreatImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据路由", "NotePayableAdapterImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]);
    }
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo info) {
        // Any flag value other than "0" matches, including an empty string. The flag is
        // dereferenced directly, so a null flag throws NullPointerException instead of returning
        // false.
        if (!info.getIsNewECDS().equals("0")) {
            return true;
        }else {
            return false;
        }
    }
    @Override
    protected String getDefautPackageKey(NotePayableInfo info) {
        // The default key and every per-operation key below are the same batch sequence id, so all
        // requests of one batch share one key whatever the operation.
        return info.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        // The route is held as a string from Class.getName, so moving or renaming a handler class
        // still yields the correct name without editing this method.
        return AcceptNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return ReceiveNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return RegisterNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return RevocationNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CancleNotePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo info) {
        return info.getBatchSeqId();
    }

}
