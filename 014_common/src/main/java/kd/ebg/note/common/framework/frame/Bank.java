package kd.ebg.note.common.framework.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * A bank and all its registered versions, grouped by bank short name.
 */
public class Bank {

    private String bankName;
    private String bankShortName;
    private String bankDescription;
    private List<String> bankNameKeyWords = new ArrayList<>();
    private List<BankVersion> bankVersions = new ArrayList<>();

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankDescription() {
        return bankDescription;
    }

    public void setBankDescription(String bankDescription) {
        this.bankDescription = bankDescription;
    }

    public List<String> getBankNameKeyWords() {
        return bankNameKeyWords;
    }

    /**
     * Copies the list, so keywords added later do not change the version meta info it came from.
     */
    public void setBankNameKeyWords(List<String> bankNameKeyWords) {
        // A null list gives an empty one.
        this.bankNameKeyWords = bankNameKeyWords == null ? new ArrayList<>() : new ArrayList<>(bankNameKeyWords);
    }

    /**
     * Adds the keywords not yet present.
     */
    public void addBankNameKeyWord(List<String> keyWords) {
        if (keyWords == null) {
            return;
        }
        for (String keyWord : keyWords) {
            // A linear check, so the list keeps first-seen order without duplicates.
            if (!bankNameKeyWords.contains(keyWord)) {
                bankNameKeyWords.add(keyWord);
            }
        }
    }

    public List<BankVersion> getBankVersions() {
        return bankVersions;
    }

    /**
     * A version with the same bankVersionID replaces the earlier one.
     */
    public void addBankVersion(BankVersion bankVersion) {
        // Every stored version must have a non-null bankVersionID, since equals is called on it.
        bankVersions.removeIf(v -> v.getBankVersionID().equals(bankVersion.getBankVersionID()));
        // The replacement goes to the end, so a replaced version moves to the last position.
        bankVersions.add(bankVersion);
    }
}
