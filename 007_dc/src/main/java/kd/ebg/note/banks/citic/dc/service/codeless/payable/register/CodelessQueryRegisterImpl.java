/*
 * Declares the query class that CodelessRegisterNotePayableImpl names as its default, under code
 * DLFETSYN_REGISTER, with a batch size of 0 and a null description.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.register;

import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractQueryNotePayableImpl;

public class CodelessQueryRegisterImpl extends CodeLessAbstractQueryNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "DLFETSYN_REGISTER";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

}
