/*
 * Overrides the base pretreatment's getters that name the CIB_DC class for each payable
 * sub-business type. Every package-key getter returns null, and so does the receive class getter.
 * Its one added step is in completeBusiImplInfo, which gives confirm a dedicated query class.
 */
package kd.ebg.note.banks.cib.dc.services.newnote;

import kd.ebg.note.banks.cib.dc.services.newnote.payable.accept.CodeLessAcceptNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.cancel.CancelNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.ConfirmNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.QueryConfirmNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.register.RegisterNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.revocation.CodeLessRevocationNoteImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据预处理：按子业务类型选出票、提示承兑、确认合同、撤票、撤回的实现类。提示收票本版本不支持。
 * 确认合同的实现类不带默认查询类，其结果由合同确认结果查询（QueryConfirmNoteImpl）同步。
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    @Override
    public void completeBusiImplInfo(NotePayableInfo notePayableInfo) {
        // The base completion runs first so that, for remit_confirm, the query class set
        // afterwards replaces whatever the base call set.
        super.completeBusiImplInfo(notePayableInfo);
        if ("remit_confirm".equals(notePayableInfo.getSubBizType())) {
            notePayableInfo.setQueryImplClassName(QueryConfirmNoteImpl.class.getName());
        }
    }

    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitAcceptImplClass() {
        // Accept is handled by the codeless class.
        return CodeLessAcceptNoteImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitReceiveImplClass() {
        // Receive has no implementation class here.
        return null;
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return RegisterNoteImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitRevocationImplClass() {
        // Revocation is handled by the codeless class.
        return CodeLessRevocationNoteImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CancelNoteImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitConfirmImplClass() {
        // Confirm is named here but has no package-key getter of its own in this class.
        return ConfirmNoteImpl.class.getName();
    }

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

    @Override
    public String getBizDesc() {
        return null;
    }
}
