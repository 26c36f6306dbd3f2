/*
 * Supplies sequence strings for bank requests by delegating to the shared Sequence generator.
 * Batch IDs and detail IDs come from gen8Sequence, while createBathId and the static
 * createSequence use gen18Sequence. The three descriptive getters return null.
 */
package kd.ebg.note.banks.abc.dc.service;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;

public class ABC_DC_BankBatchSeqIdCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(ABC_DC_BankBatchSeqIdCreator.class);

    @Override
    public String createBathId() {
        return Sequence.gen18Sequence();
    }

    /**
     * Static helper that also logs the new number tagged with srcFlag, so each generated sequence
     * can be traced in the log by its source.
     */
    public static String createSequence(String srcFlag) {
        String sequence = Sequence.gen18Sequence();
        logger.info("[ABC_DC]生成" + srcFlag + "流水号:" + sequence);
        return sequence;
    }

    public String getBankBatchSeqID() {
        return Sequence.gen8Sequence();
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
    public String getBankDetailSeqID() {
        return Sequence.gen8Sequence();
    }
}
