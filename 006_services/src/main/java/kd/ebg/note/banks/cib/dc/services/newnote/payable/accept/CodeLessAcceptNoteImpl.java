/*
 * Declares the accept operation on the code-less payable-note path, with no pack or parse code of
 * its own. It only supplies settings to CodeLessAbstractNotePayableImpl: up to 10 records per
 * batch, QueryNotePayableImpl for status queries, a bank business code and a localized
 * description.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

public class CodeLessAcceptNoteImpl extends CodeLessAbstractNotePayableImpl {
    public CodeLessAcceptNoteImpl() {
    }

    @Override
    public int getBatchSize() {
        // Up to 10 payable records can go into one request to the bank.
        return 10;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "NEWEBACPTTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新一代电票提示承兑","CodeLessAcceptNoteImpl_0",
                "ebg-note-banks-cib-dc", new Object[0]);
    }
}
