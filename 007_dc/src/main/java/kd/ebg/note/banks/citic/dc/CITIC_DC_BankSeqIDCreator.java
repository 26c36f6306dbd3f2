/*
 * Generates sequence IDs for CITIC_DC requests: batch IDs come from Sequence.gen16NumSequence
 * turned into text, and detail IDs come from Sequence.gen8Sequence. The developer, business code
 * and description hooks return null.
 */
package kd.ebg.note.banks.citic.dc;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;

/**
 * 中信银行
 * 直连版
 */
public class CITIC_DC_BankSeqIDCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator {


    @Override
    public String getBankBatchSeqID() {
        // Concatenating with an empty string converts the numeric sequence value into its decimal
        // text.
        return Sequence.gen16NumSequence() + "";
    }

    @Override
    public String getBankDetailSeqID() {
        return Sequence.gen8Sequence();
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
