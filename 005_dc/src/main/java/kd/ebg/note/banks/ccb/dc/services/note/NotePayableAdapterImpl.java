/*
 * Routes payable-note operations for this bank channel. match accepts an info whose new-ECDS flag
 * is "1" or empty. Paired getters give the implementation class name and the packet key for the
 * receive, register, revocation and cancel operations. Every packet key shown, including the
 * default, is the info's batch sequence id, so all operations of one batch are keyed alike.
 */
package kd.ebg.note.banks.ccb.dc.services.note;

import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.dc.services.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由
 */
public class NotePayableAdapterImpl  extends AbstractNotePayablePretreatImpl {
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // The default key is the batch sequence id, which is the same value each
        // operation-specific key method below returns.
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return null;
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitReceiveImplClass() {
        // Class names are returned as strings from Class.getName, so renaming or moving an
        // implementation class changes the returned value with it.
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

    /**
     * 票据终结实现类
     */
    @Override
    protected String getNoteCancleImplClass() {
        return CancleNotePayableImpl.class.getName();
    }

    /**
     * 票据终结报文key
     */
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

    /**
     * Accepts "1" and also a blank flag, so infos with an empty flag fall into this route; any
     * other value, such as "0", makes match return false.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // 行内ECDS新接口方式
        return "1".equals(notePayableInfo.getIsNewECDS()) || StringUtils.isEmpty(notePayableInfo.getIsNewECDS()) ;
    }

}
