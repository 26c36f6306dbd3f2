/*
 * Routes note-payable operations for entries whose new-ECDS flag is "0". For each operation
 * (accept, receive, register, revocation and cancle) it gives the base pretreatment class two
 * things: the fully qualified class name of the implementation, and a package key. Every package
 * key is the entry's batch sequence id, except the accept key, which is null.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless;

import kd.ebg.note.banks.ccb.dc.services.codeless.payable.accept.CodelessAcceptImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.cancle.CodelessCanclePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.receive.CodelessReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.revocation.CodelessRevocationImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessNotePayableAdapterImpl extends AbstractNotePayablePretreatImpl{
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // The default package key is the batch sequence id, so entries with the same batch id get
        // the same key.
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        // Each implementation is named as a String through Class.getName, not handed over as an
        // instance.
        return CodelessAcceptImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        // Accept is the only payable operation here that supplies no package key, so null goes
        // back for it.
        return null;
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return CodelessReceiveNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return CodelessRegisterImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return CodelessRevocationImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CodelessCanclePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankRequest) {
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

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Matches only when getIsNewECDS is exactly the string "0". Any other value, such as "1",
        // makes this adapter not match.
        return notePayableInfo.getIsNewECDS().equals("0");
    }
}
