/*
 * Routes payable-note operations to codeless implementations when the note is on the old ECDS
 * version. match accepts a NotePayableInfo only when its isNewECDS flag is "0". Each
 * getXxxImplClass hook names the class that handles accept, receive, register, revocation or
 * cancel. Every package-key hook returns the batch sequence id, so infos that share a batch
 * sequence id get the same package key for every operation. The adapter makes no bank call itself:
 * doBiz, getDeveloper and getBizCode return null.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.accept.AcceptCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.cancle.CanclePayableCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.receive.ReceivePayableCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.register.RegisterImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.revocation.RevocationCodelessImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessNotePayableAdapterImpl extends AbstractNotePayablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // The default key and every operation-specific key below use the same batch sequence id,
        // so changing one key alone would split batches differently per operation.
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
       return AcceptCodelessImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return  ReceivePayableCodelessImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return RegisterImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return RevocationCodelessImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CanclePayableCodelessImpl.class.getName();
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
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据路由","CodelessNotePayableAdapterImpl_0","ebg-note-banks-cmbc-dc",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Only the exact string "0" selects this adapter; "1", an empty string or any other value
        // returns false.
        if(notePayableInfo.getIsNewECDS().equals("0")){
            //旧版本：走codeless的实现
            return true;
        }
        return false;
    }
}
