/*
 * Claims note-detail requests whose isNewECDS is "0" and names the classes used for them:
 * DetailImpl as the reply class and DetailInfoImpl as the info class. No pre class or hold class
 * is named, and its own doBiz and descriptive members return null.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {
    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        return DetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return null;
    }

    @Override
    protected String getInfoClass() {
        return DetailInfoImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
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
    public boolean match(NoteDetailRequest noteDetailRequest){
        String isNewECDS = noteDetailRequest.getBody().getIsNewECDS();
        // isNewECDS must be non-null, because a null value makes the equals call throw. For
        // example, "0" returns true and "1" returns false.
        if(isNewECDS.equals("0")){
            return true;
        }
        return false;
    }
}
