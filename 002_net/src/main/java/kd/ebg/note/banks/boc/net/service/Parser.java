package kd.ebg.note.banks.boc.net.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * Reads what all B2E answers share.
 */
public class Parser {

    /**
     * When the bank answered with its common error part (trn-b2eerror-rs) instead of the
     * transaction's own, the error is thrown with the bank's code and message; otherwise nothing
     * happens.
     */
    public static void parserB2eError(Element root) {
        Element trans = root.getChild("trans");
        // With no trans part there is no error element either, so nothing is thrown.
        Element error = trans == null ? null : trans.getChild("trn-b2eerror-rs");
        if (error == null) {
            return;
        }
        Element status = error.getChild("status");
        // If the status part is missing, the code and message are empty strings.
        String rspcod = status == null ? "" : status.getChildTextTrim("rspcod");
        String rspmsg = status == null ? "" : status.getChildTextTrim("rspmsg");
        // The message reads, for example, 银行返回错误:[code]message, with the bank's code and text.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回错误:[%1$s]%2$s",
                "Parser_0", "ebg-note-banks-boc-net"), rspcod, rspmsg));
    }
}
