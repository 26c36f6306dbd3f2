/*
 * Routes each payable-note operation to the class that carries it out. For accept, receive,
 * register, revocation and cancel, the abstract base asks for an implementation class name and a
 * package key. Every package-key method here, including the default one, returns the note's batch
 * sequence id, so the bank-side class is the only thing that differs between operations. The doBiz
 * and identity getters do no routing work of their own.
 */
package kd.ebg.note.banks.icbc.opa.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * @description: 应付票据融合路由到具体实现类
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // Notes that match none of the operation-specific key methods are keyed by their batch
        // sequence id, the same key every operation below uses.
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        // The class is handed over by its fully qualified name string, so moving or renaming the
        // target class changes this value with it.
        return AcceptNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        // Each package-key override reads the same batch sequence id, so one batch forms one key
        // no matter which operation it goes through.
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
        // Cancellation is dispatched to its own class, separate from revocation.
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
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        // The description comes from a localized resource string; the Chinese text is the fallback
        // shown when no translation is found.
        return ResManager.loadKDString("应付票据接口路由","NotePayablePretreatImpl_0","ebg-note-banks-icbc-opa",new Object[0]);
    }
}
