/*
 * Translates a bill's status text, as it is reported, into a status code string. A static
 * initializer fills one shared HashMap once. Each code is keyed by the text
 * ResManager.loadKDString returns for a resource id in the "ebg-note-banks-cmbc-dc" project, with
 * the Chinese default text given in place. Callers pass a status text to getCode, which is a plain
 * map lookup, so the text must match a loaded key character for character, including spaces and
 * full-width brackets.
 */
package kd.ebg.note.banks.cmbc.dc.services.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * Carries no instance state, so the INSTANCE object adds nothing: every lookup reads the one
 * static map.
 */
public class StatusMap {

    /**
     * Public, static and not final, so any class can add, remove or replace entries, or reassign
     * the field, and every later getCode call sees that change. It is declared above the static
     * block, and static initializers run in textual order, so the map already exists when the
     * block starts putting entries.
     */
    public static Map<String, String> map = new HashMap<>();

    static {
        // The block runs once, when the class is first initialized. Each key is resolved at that
        // moment, so the text loadKDString returns then fixes the keys for as long as the class
        // stays loaded. A status text arriving later in another language finds no entry. If two
        // resource entries ever resolve to the same text, the later put replaces the earlier code
        // for that key.
        map.put(ResManager.loadKDString("出票已登记","StatusMap_0", "ebg-note-banks-cmbc-dc", new Object[0]),
                "010004");
        map.put(ResManager.loadKDString("提示承兑待签收", "StatusMap_1", "ebg-note-banks-cmbc-dc", new Object[0]),
                "020001");
        map.put(ResManager.loadKDString("提示承兑已签收", "StatusMap_2", "ebg-note-banks-cmbc-dc", new Object[0]),
                "020006");
        map.put(ResManager.loadKDString("提示收票待签收", "StatusMap_3", "ebg-note-banks-cmbc-dc", new Object[0]),
                "030001");
        // Codes are kept as strings, not numbers, so leading zeros as in "000002" and "000000"
        // survive. Non-numeric codes such as "STS000" also share this map.
        map.put(ResManager.loadKDString("票据已作废", "StatusMap_4", "ebg-note-banks-cmbc-dc", new Object[0]),
                "000002");
        map.put(ResManager.loadKDString("票据已结清", "StatusMap_5", "ebg-note-banks-cmbc-dc", new Object[0]),
                "000000");
        map.put(ResManager.loadKDString("提示收票已签收", "StatusMap_6", "ebg-note-banks-cmbc-dc", new Object[0]),
                "030006");
        map.put(ResManager.loadKDString("背书待签收", "StatusMap_7", "ebg-note-banks-cmbc-dc", new Object[0]),
                "100001");
        map.put(ResManager.loadKDString("背书已签收", "StatusMap_8", "ebg-note-banks-cmbc-dc", new Object[0]),
                "100006");
        map.put(ResManager.loadKDString("质押解除已签收", "StatusMap_9", "ebg-note-banks-cmbc-dc", new Object[0]),
                "190006");
        map.put(ResManager.loadKDString("回购式贴现赎回已签收","StatusMap_10", "ebg-note-banks-cmbc-dc", new Object[0]),
                "120006");
        map.put(ResManager.loadKDString("买断式贴现待签收", "StatusMap_11", "ebg-note-banks-cmbc-dc", new Object[0]),
                "110101");
        map.put(ResManager.loadKDString("买断式贴现已签收", "StatusMap_12", "ebg-note-banks-cmbc-dc", new Object[0]), "110106");
        map.put(ResManager.loadKDString("回购式贴现已逾赎回截止日", "StatusMap_13", "ebg-note-banks-cmbc-dc", new Object[0]),
                "110218");
        map.put(ResManager.loadKDString("买断式转贴现已签收","StatusMap_14", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130106");
        map.put(ResManager.loadKDString("回购式转贴现已逾赎回截止日","StatusMap_15", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130218");
        map.put(ResManager.loadKDString("回购式转贴现赎回已签收","StatusMap_16", "ebg-note-banks-cmbc-dc", new Object[0]),
                "140006");
        map.put(ResManager.loadKDString("买断式再贴现已签收", "StatusMap_17", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150106");
        map.put(ResManager.loadKDString("回购式再贴现已逾赎回截止日", "StatusMap_18", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150218");
        map.put(ResManager.loadKDString("回购式再贴现赎回已签收", "StatusMap_19", "ebg-note-banks-cmbc-dc", new Object[0]),
                "160006");
        map.put(ResManager.loadKDString("央行卖票已签收   ", "StatusMap_20", "ebg-note-banks-cmbc-dc", new Object[0]),
                "250006");
        map.put(ResManager.loadKDString("质押待签收", "StatusMap_21", "ebg-note-banks-cmbc-dc", new Object[0]),
                "180001");
        map.put(ResManager.loadKDString("质押已签收", "StatusMap_22", "ebg-note-banks-cmbc-dc", new Object[0]),
                "180006");
        map.put(ResManager.loadKDString("质押已至票据到期日", "StatusMap_23", "ebg-note-banks-cmbc-dc", new Object[0]),
                "180020");
        map.put(ResManager.loadKDString("质押解除待签收", "StatusMap_24", "ebg-note-banks-cmbc-dc", new Object[0]),
                "190001");
        map.put(ResManager.loadKDString("提示付款待签收", "StatusMap_25", "ebg-note-banks-cmbc-dc", new Object[0]),
                "200001");
        // The three 提示付款已拒付 texts differ only in the note inside the full-width parentheses, and
        // they map to 200312, 200412 and 200512. A caller must therefore pass the whole text, note
        // and brackets included, to tell these cases apart.
        map.put(ResManager.loadKDString("提示付款已拒付（可拒付追索，只能追出票人，承兑人及其保证人）", "StatusMap_26", "ebg-note-banks-cmbc-dc", new Object[0]),
                "200312");
        map.put(ResManager.loadKDString("提示付款已拒付（可拒付追索，可以追所有人）", "StatusMap_27", "ebg-note-banks-cmbc-dc", new Object[0]),
                "200412");
        map.put(ResManager.loadKDString("提示付款已拒付（不可进行拒付追索）", "StatusMap_28", "ebg-note-banks-cmbc-dc", new Object[0]),
                "200512");
        map.put(ResManager.loadKDString("逾期提示付款待签收", "StatusMap_29", "ebg-note-banks-cmbc-dc", new Object[0]),
                "210001");
        map.put(ResManager.loadKDString("逾期提示付款已拒付（可拒付追索，只能追出票人，承兑人及其保证人）", "StatusMap_30", "ebg-note-banks-cmbc-dc", new Object[0]),
                "210312");
        map.put(ResManager.loadKDString("逾期提示付款已拒付（可拒付追索，可以追索所有人）", "StatusMap_31", "ebg-note-banks-cmbc-dc", new Object[0]),
                "210412");
        map.put(ResManager.loadKDString("拒付追索待清偿", "StatusMap_32", "ebg-note-banks-cmbc-dc", new Object[0]),
                "220607");
        // These three in-pool and collection statuses use codes with an "STS" prefix instead of
        // six digits. A code from this map is therefore not always six digits, and code that
        // parses it as a number would fail on these.
        map.put(ResManager.loadKDString("托管在池", "StatusMap_33", "ebg-note-banks-cmbc-dc", new Object[0]),
                "STS000");
        map.put(ResManager.loadKDString("质押在池", "StatusMap_34", "ebg-note-banks-cmbc-dc", new Object[0]),
                "STS001");
        map.put(ResManager.loadKDString("委托收款在途", "StatusMap_35", "ebg-note-banks-cmbc-dc", new Object[0]),
                "STS002");
        // The text 未知 maps to the code "UNKNOWN". That differs from the null getCode returns for
        // text with no entry at all: null means the text matched no key, while "UNKNOWN" means the
        // text equalled the one loaded for StatusMap_36.
        map.put(ResManager.loadKDString("未知", "StatusMap_36", "ebg-note-banks-cmbc-dc", new Object[0]),
                "UNKNOWN");
        // Among the entries here, texts ending in 待签收 pair with codes ending 01, 已签收待清算 with 03,
        // 已签收已排队 with 05 and a bare 已签收 with 06. For example, 买断式贴现 gives 110101, 110103, 110105
        // and 110106. Checking a new entry against its siblings in the same group catches a
        // mistyped code.
        map.put(ResManager.loadKDString("买断式贴现已签收待清算", "StatusMap_37", "ebg-note-banks-cmbc-dc", new Object[0]),
                "110103");
        map.put(ResManager.loadKDString("买断式贴现已签收已排队","StatusMap_38", "ebg-note-banks-cmbc-dc", new Object[0]),
                "110105");
        map.put(ResManager.loadKDString("回购式贴现待签收", "StatusMap_39", "ebg-note-banks-cmbc-dc", new Object[0]),
                "110201");
        map.put(ResManager.loadKDString("回购式贴现已签收待清算", "StatusMap_40", "ebg-note-banks-cmbc-dc", new Object[0]),
                "110203");
        // Resource ids are not in numeric order here, with StatusMap_82 sitting between 40 and 42.
        // HashMap lookup ignores insertion order, so only the resolved text and its code matter.
        map.put(ResManager.loadKDString("回购式贴现已签收已排队","StatusMap_82", "ebg-note-banks-cmbc-dc", new Object[0]),
                "110205");
        map.put(ResManager.loadKDString("回购式贴现已至赎回开放日","StatusMap_42", "ebg-note-banks-cmbc-dc", new Object[0]),
                "110216");
        map.put(ResManager.loadKDString("回购式贴现已签收", "StatusMap_41", "ebg-note-banks-cmbc-dc", new Object[0]),
                "110206");
        map.put(ResManager.loadKDString("回购式贴现赎回待签收","StatusMap_43", "ebg-note-banks-cmbc-dc", new Object[0]),
                "120001");
        map.put(ResManager.loadKDString("回购式贴现赎回已签收待清算", "StatusMap_44", "ebg-note-banks-cmbc-dc", new Object[0]),
                "120003");
        map.put(ResManager.loadKDString("回购式贴现赎回已签收已排队","StatusMap_45", "ebg-note-banks-cmbc-dc", new Object[0]),
                "120005");
        map.put(ResManager.loadKDString("买断式转贴现待签收", "StatusMap_46", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130101");
        map.put(ResManager.loadKDString("买断式转贴现已签收待清算", "StatusMap_47", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130103");
        map.put(ResManager.loadKDString("买断式转贴现已签收已排队", "StatusMap_48", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130105");
        map.put(ResManager.loadKDString("回购式转贴现待签收", "StatusMap_49", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130201");
        map.put(ResManager.loadKDString("回购式转贴现已签收待清算","StatusMap_50", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130203");
        map.put(ResManager.loadKDString("回购式转贴现已签收已排队","StatusMap_51", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130205");
        map.put(ResManager.loadKDString("回购式转贴现已签收", "StatusMap_52", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130206");
        map.put(ResManager.loadKDString("回购式转贴现已至赎回开放日","StatusMap_53", "ebg-note-banks-cmbc-dc", new Object[0]),
                "130216");
        map.put(ResManager.loadKDString("回购式转贴现赎回待签收","StatusMap_54", "ebg-note-banks-cmbc-dc", new Object[0]),
                "140001");
        map.put(ResManager.loadKDString("回购式转贴现赎回已签收待清算","StatusMap_55", "ebg-note-banks-cmbc-dc", new Object[0]),
                "140003");
        map.put(ResManager.loadKDString("回购式转贴现赎回已签收已排队","StatusMap_56", "ebg-note-banks-cmbc-dc", new Object[0]),
                "140005");
        map.put(ResManager.loadKDString("买断式再贴现待签收", "StatusMap_57", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150101");
        map.put(ResManager.loadKDString("买断式再贴现已签收待清算", "StatusMap_58", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150103");
        map.put(ResManager.loadKDString("买断式再贴现已签收已排队", "StatusMap_59", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150105");
        map.put(ResManager.loadKDString("回购式再贴现待签收", "StatusMap_60", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150201");
        map.put(ResManager.loadKDString("回购式再贴现已签收待清算","StatusMap_61", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150203");
        map.put(ResManager.loadKDString("回购式再贴现已签收已排队","StatusMap_62", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150205");
        map.put(ResManager.loadKDString("回购式再贴现已签收", "StatusMap_63", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150206");
        map.put(ResManager.loadKDString("回购式再贴现已至赎回开放日","StatusMap_64", "ebg-note-banks-cmbc-dc", new Object[0]),
                "150216");
        map.put(ResManager.loadKDString("回购式再贴现赎回待签收","StatusMap_65", "ebg-note-banks-cmbc-dc", new Object[0]),
                "160001");
        map.put(ResManager.loadKDString("回购式再贴现赎回已签收待清算","StatusMap_66", "ebg-note-banks-cmbc-dc", new Object[0]),
                "160003");
        map.put(ResManager.loadKDString("回购式再贴现赎回已签收已排队","StatusMap_67", "ebg-note-banks-cmbc-dc", new Object[0]),
                "160005");
        map.put(ResManager.loadKDString("保证待签收", "StatusMap_68", "ebg-note-banks-cmbc-dc", new Object[0]),
                "170001");
        map.put(ResManager.loadKDString("提示付款已签收待清算", "StatusMap_69", "ebg-note-banks-cmbc-dc", new Object[0]),
                "200003");
        map.put(ResManager.loadKDString("提示付款已签收已排队", "StatusMap_70", "ebg-note-banks-cmbc-dc", new Object[0]),
                "200005");
        map.put(ResManager.loadKDString("逾期提示付款已签收待清算", "StatusMap_71", "ebg-note-banks-cmbc-dc", new Object[0]),
                "210003");
        map.put(ResManager.loadKDString("逾期提示付款已签收已排队", "StatusMap_72", "ebg-note-banks-cmbc-dc", new Object[0]),
                "210005");
        // Recourse after dishonour (拒付追索) and recourse without dishonour (非拒付追索) share the 22xxxx
        // and 23xxxx ranges. They differ only in the fourth digit, 6 versus 7, for example 230601
        // versus 230701. Copying a line between the two groups needs that digit changed along with
        // the text.
        map.put(ResManager.loadKDString("拒付追索同意清偿待签收", "StatusMap_73", "ebg-note-banks-cmbc-dc", new Object[0]),
                "230601");
        map.put(ResManager.loadKDString("拒付追索同意清偿已签收", "StatusMap_74", "ebg-note-banks-cmbc-dc", new Object[0]),
                "230606");
        map.put(ResManager.loadKDString("非拒付追索待清偿", "StatusMap_75", "ebg-note-banks-cmbc-dc", new Object[0]),
                "220707");
        map.put(ResManager.loadKDString("非拒付追索已撤销", "StatusMap_76", "ebg-note-banks-cmbc-dc", new Object[0]),
                "220710");
        map.put(ResManager.loadKDString("非拒付追索同意清偿待签收","StatusMap_77", "ebg-note-banks-cmbc-dc", new Object[0]),
                "230701");
        map.put(ResManager.loadKDString("非拒付追索同意清偿已签收", "StatusMap_78", "ebg-note-banks-cmbc-dc", new Object[0]),
                "230706");
        map.put(ResManager.loadKDString("央行卖票待签收", "StatusMap_79", "ebg-note-banks-cmbc-dc", new Object[0]),
                "250001");
        map.put(ResManager.loadKDString("央行卖票已签收待清算", "StatusMap_80", "ebg-note-banks-cmbc-dc", new Object[0]),
                "250003");
        map.put(ResManager.loadKDString("央行卖票已签收已排队", "StatusMap_81", "ebg-note-banks-cmbc-dc", new Object[0]),
                "250005");
    }

    /**
     * Created after the static block has filled the map. The class declares no constructor and no
     * instance members, so this object only gives callers a reference to hold, with the same
     * static getCode behind it.
     */
    public static final StatusMap INSTANCE = new StatusMap();

    /**
     * Returns the code for an exact status text. For example, getCode("质押已签收") gives "180006" when
     * that text is what loadKDString returned for StatusMap_22. Text with no entry gives null, so
     * callers must handle null as well as the "UNKNOWN" code.
     */
    public static String getCode(String status) {
        // No trimming, case folding or partial matching happens here. Whitespace around the input
        // causes a miss unless some key carries exactly the same whitespace.
        return map.get(status);
    }
}
