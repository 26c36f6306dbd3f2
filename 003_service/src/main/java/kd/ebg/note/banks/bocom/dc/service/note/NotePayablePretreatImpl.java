/*
 * Routes payable-note operations on this bank's new-ECDS channel to their handlers. Acceptance,
 * receipt, registration, revocation and cancellation each get two overrides: one returns the
 * handler class name and one returns the grouping key, and the base class uses both. Every key
 * override returns the request's batch sequence id, so all requests from one batch form one group
 * for each operation. A request is accepted only when its new-ECDS flag is a value other than "0".
 */
package kd.ebg.note.banks.bocom.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * @Description 后台接口预处理路由
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    /**
     * The flag's own equals method is called here, so a request whose new-ECDS flag is null throws
     * NullPointerException rather than being rejected. Any non-null value other than "0" matches.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return !notePayableInfo.getIsNewECDS().equals("0");
    }

    @Override
    protected String getDefautPackageKey(NotePayableInfo bankNotePayableRequest) {
        // 为报文打包分组时，网银流水号可以默认为分组key，不能为空，分组key的作用是分组功能为每个分组打包一种业务报文
        return bankNotePayableRequest.getBatchSeqId();
    }

    /**
     * Each handler is returned as a fully qualified class name rather than an instance, so moving
     * or renaming a handler class changes the value the base class receives.
     */
    @Override
    protected String getRemitAcceptImplClass() {
        return AcceptNotePayableImpl.class.getName();
    }

    /**
     * The acceptance key is the same batch sequence id as the default key, so acceptance requests
     * are grouped exactly like requests that have no operation-specific key.
     */
    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo bankNotePayableRequest) {

        return bankNotePayableRequest.getBatchSeqId();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return ReceiveNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo bankNotePayableRequest) {

        return bankNotePayableRequest.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return RegisterNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo bankNotePayableRequest) {

        return bankNotePayableRequest.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return RevocationNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo bankNotePayableRequest) {

        return bankNotePayableRequest.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CancleNotePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo bankNotePayableRequest) {
        return bankNotePayableRequest.getBatchSeqId();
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

    /**
     * The label is loaded by the key NotePayablePretreatImpl_0 from the ebg-note-banks-bocom-dc
     * resource project, so changing the wording means changing that resource entry as well as this
     * literal.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据接口路由", "NotePayablePretreatImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }
}
