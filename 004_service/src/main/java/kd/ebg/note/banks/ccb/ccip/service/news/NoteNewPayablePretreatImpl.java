/*
 * Maps each payable-side note operation for this bank (accept, receive, register, revocation and
 * cancel) to its implementation class by returning that class's name to the base pretreat class.
 * Every package-key getter and `doBiz` return null, so the class only supplies routing. `match`
 * selects it when the note's new-ECDS flag is "0".
 */
package kd.ebg.note.banks.ccb.ccip.service.news;

import kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation.RevocationImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.accept.AcceptImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle.CanclePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.receive.ReceiveImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.register.RegisterImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class NoteNewPayablePretreatImpl extends AbstractNotePayablePretreatImpl {
    /**
     * Returns null for the default package key; every other package-key getter here also returns
     * null for any input.
     */
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    /**
     * Names are built from the imported class literals, so renaming or moving an implementation
     * class keeps this string in step.
     */
    protected String getRemitAcceptImplClass() {
        return AcceptImpl.class.getName();
    }

    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitReceiveImplClass() {
        return ReceiveImpl.class.getName();
    }

    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitRegisterImplClass() {
        return RegisterImpl.class.getName();
    }

    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitRevocationImplClass() {
        return RevocationImpl.class.getName();
    }

    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getNoteCancleImplClass() {
        return CanclePayableImpl.class.getName();
    }

    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    /**
     * Returns no response; the work is done by the implementation classes named above, not here.
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // The literal comes first in neither order, so a null flag throws NullPointerException
        // instead of returning false; any value other than "0" gives false.
        if (notePayableInfo.getIsNewECDS().equals("0")){
            return true;
        }
        return false;
    }
}
