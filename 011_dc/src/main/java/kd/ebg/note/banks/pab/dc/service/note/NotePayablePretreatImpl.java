/*
 * Routes payable-note requests for this bank. For each operation it returns the implementation to
 * hand off to, as a fully qualified class name, plus a package key. Every package key is the batch
 * sequence ID. Remit revocation names no class. match accepts only records whose new-ECDS flag is
 * "1", and doBiz does no bank work itself.
 */
package kd.ebg.note.banks.pab.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.pab.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.receive.ReceivePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // The default key and every operation key return the batch sequence ID. Requests sharing
        // that ID therefore get the same key whatever the operation.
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

    /**
     * Remit-receive is routed to ReceivePayableImpl, which is registered in the metadata.
     */
    @Override
    protected String getRemitReceiveImplClass() {
        return ReceivePayableImpl.class.getName();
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
        // Null: no implementation class is named for remit revocation, although a package key is
        // still supplied for it.
        return null;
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
        // Returns null without building a bank request; this class only supplies routing.
        return null;
    }

    @Override
    public String getDeveloper() {
        // Developer and business code are left empty for this router.
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据接口路由", "NotePayablePretreatImpl_0",
                "ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // The flag is compared by calling equals on it, so a null flag throws NullPointerException
        // instead of returning false. Any value other than "1", for example "0", gives false.
        if (notePayableInfo.getIsNewECDS().equals("1")) {
            return true;
        }
        return false;
    }

}
