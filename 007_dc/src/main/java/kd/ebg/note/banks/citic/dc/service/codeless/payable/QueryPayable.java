/*
 * Declares the payable query step under code DLFETSYN, which CodelessAcceptNotePayableImpl,
 * CodelessCancleNotePayableImpl and CodelessReceiveNotePayableImpl return from defaultQueryClass.
 * pack and parse return null, match returns false, and both auto flags return true.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable;

import java.util.List;

import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryPayable extends AbstractQueryNotePayableImpl {


    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest,
                                       String responseStr) {

        return null;
    }

    /**
     * Returns 0 here, while the operations that use this query each return a batch size of 1.
     */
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
        return "DLFETSYN";
    }

    @Override
    public String getBizDesc() {
        return "\u04e6.0\ufffd\ufffd\u01b1\ufffd\ufffd\u036c\ufffd\ufffd";
    }


    @Override
    public boolean match(NotePayableInfo payableInfo) {

        return false;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }

    /**
     * Returns the same value as getBizCode.
     */
    public String getStructIdPacker() {
        return "DLFETSYN";
    }

}
