// Replacement for the gateway framework (kd.ebg.egf): the keywords that mark a bank name as the bank of a bank version, from the store entity "ebg_bank_keywords" (one row per keyword: bank_version_id, keyword).
package kd.ebg.egf.common.framework.service.keywords;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BankKeyWordsService {
    public static final String ENTITY = "ebg_bank_keywords";
    private static final BankKeyWordsService INSTANCE = new BankKeyWordsService();

    public static BankKeyWordsService getInstance() {
        return INSTANCE;
    }

    /** The stored keywords of the bank version (empty list when none). */
    public List<String> getKeyWords(String bankVersionID) {
        List<String> keyWords = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "keyword", new QFilter("bank_version_id", "=", bankVersionID).toArray())) {
            String keyWord = row.getString("keyword");
            if (keyWord != null && !keyWord.trim().isEmpty()) {
                keyWords.add(keyWord.trim());
            }
        }
        return keyWords;
    }
}
