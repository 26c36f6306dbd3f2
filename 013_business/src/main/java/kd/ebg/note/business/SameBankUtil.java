/*
 * Decides whether a bank name belongs to the bank of a given bank version by matching it against
 * that version's keyword list, returning "1" or "0". Keywords come from the BankBundleManager
 * cache, falling back to BankKeyWordsService and caching what it returns.
 */
package kd.ebg.note.business;

import java.util.List;

import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.framework.frame.BankBundleManager;

public class SameBankUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SameBankUtil.class);

    /**
     * 判断银行名称是否与银行关键字匹配（同行），匹配返回"1"，否则返回"0"
     */
    public static String isSameBank(String bankVersionID, String bankName) {
        Boolean result = false;
        if (!StringUtils.isEmpty(bankName)) {
            List<String> keyWords = BankBundleManager.getInstance().getBankKeyWords(bankVersionID);
            // Cache miss: fetch from the keyword service and store a non-empty result so later
            // calls skip the service.
            if ((keyWords == null || keyWords.isEmpty())) {
                keyWords = BankKeyWordsService.getInstance().getKeyWords(bankVersionID);
                if ((keyWords != null && !keyWords.isEmpty())) {
                    BankBundleManager.getInstance().setBankKeyWords(bankVersionID, keyWords);
                    logger.info("bankVersionID= {},从数据库获取关键字", bankVersionID);
                }
            }
            // Still empty: read the manager again and store that result back, logged as keywords
            // from the plug-in.
            if ((keyWords == null || keyWords.isEmpty())) {
                keyWords = BankBundleManager.getInstance().getBankKeyWords(bankVersionID);
                BankBundleManager.getInstance().setBankKeyWords(bankVersionID, keyWords);
                logger.info("bankVersionID= {},从插件获取关键字", bankVersionID);
            }
            logger.info("keyWords: {{}}", keyWords);
            for (String keyWord : keyWords) {
                // Containment is tested both ways: keyword ABC matches name ABC Bank Shanghai, and
                // name ABC matches keyword ABC Bank; the first hit ends the loop.
                if (bankName.contains(keyWord) || keyWord.contains(bankName)) {
                    logger.info("收款银行 : {} 匹配银行关键词 : {} ", bankName, keyWord);
                    result = true;
                    break;
                }
            }
        } else result = false;
        if (result) {
            return "1";
        } else return "0";
    }
}
