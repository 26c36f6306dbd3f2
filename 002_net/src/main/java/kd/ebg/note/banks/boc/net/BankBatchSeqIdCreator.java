/*
 * Supplies the serial numbers sent to the bank for this connection: batch ids and detail ids both
 * come from Sequence.gen8Sequence, and the description text is loaded through ResManager under key
 * BankBatchSeqIdCreator_0.
 */
package kd.ebg.note.banks.boc.net;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;

/**
 * 获取银企直连上送流水号生成器
 *
 */
public class BankBatchSeqIdCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator {

    @Override
    public String getBankBatchSeqID() {
        // Uses the same generator as getBankDetailSeqID, so batch and detail ids share one source.
        return Sequence.gen8Sequence();
    }

    @Override
    public String getBankDetailSeqID() {
        return Sequence.gen8Sequence();
    }

    @Override
    public String getDeveloper() {
        return null;//返回开发者
    }

    @Override
    public String getBizCode() {
        return null;//返回开发该银行的业务码
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中国银行自定义流水号生成器",
                "BankBatchSeqIdCreator_0", "ebg-note-banks-boc-net");
    }
}
