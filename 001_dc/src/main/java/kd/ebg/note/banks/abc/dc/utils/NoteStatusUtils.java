package kd.ebg.note.banks.abc.dc.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;

/**
 * 农行票据状态码与描述的对照关系
 */
public class NoteStatusUtils {
    /**
     * Resource project name passed as the third argument to every loadKDString call below. All
     * descriptions therefore come from one resource bundle, under keys of the form
     * NoteStatusUtils_n.
     */
    private static final String BANK_DC_ABC = "ebg-note-banks-abc-dc";
    /**
     * Maps a six-character bank status code to its display text. It is written only inside the
     * static block and read only through getNoteStatusMsg. ConcurrentHashMap lets concurrent
     * readers share it without locking, and it accepts neither null keys nor null values.
     */
    private static Map<String, String> noteStatusMap = new ConcurrentHashMap<>();
    static {
        // Each entry resolves its text through ResManager while the class is being initialized.
        // The call gets the resource key, the fallback Chinese text and an empty argument array.
        // The map stores the string that call returned at that moment, so later lookups hand back
        // that same string and never reload the resource.
        noteStatusMap.put("210412", ResManager.loadKDString("逾期提示付款已拒付","NoteStatusUtils_0",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("170001", ResManager.loadKDString("保证待签收","NoteStatusUtils_1",BANK_DC_ABC,new Object[0]));
        // Reuses resource key NoteStatusUtils_0 and the same text as the entry for 210412. Two
        // distinct codes therefore resolve to one description, and editing that resource changes
        // both.
        noteStatusMap.put("210312", ResManager.loadKDString("逾期提示付款已拒付","NoteStatusUtils_0",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110206", ResManager.loadKDString("回购式贴现已签收","NoteStatusUtils_2",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110205", ResManager.loadKDString("回购式贴现已签收已排队","NoteStatusUtils_3",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110203", ResManager.loadKDString("回购式贴现已签收待清算","NoteStatusUtils_4",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110201", ResManager.loadKDString("回购式贴现待签收","NoteStatusUtils_5",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110106", ResManager.loadKDString("买断式贴现已签收","NoteStatusUtils_6",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110105", ResManager.loadKDString("买断式贴现已签收已排队","NoteStatusUtils_7",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110103", ResManager.loadKDString("买断式贴现已签收待清算","NoteStatusUtils_8",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110101", ResManager.loadKDString("买断式贴现待签收","NoteStatusUtils_9",BANK_DC_ABC,new Object[0]));
        // Resource keys rise from NoteStatusUtils_0 to NoteStatusUtils_78 in the order the entries
        // are written. The map is hashed, so that order has no effect on lookups. An added code
        // only needs a key not yet used in this bundle.
        noteStatusMap.put("150218", ResManager.loadKDString("回购式再贴现已逾赎回截止日","NoteStatusUtils_10",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("150216", ResManager.loadKDString("回购式再贴现已至赎回开放日","NoteStatusUtils_11",BANK_DC_ABC,new Object[0]));
        // This code and 200412 and 200312 each have their own key and text, differing only in the
        // bracketed qualifier. A lookup returns exactly the string registered for the code given.
        noteStatusMap.put("200512", ResManager.loadKDString("提示付款已拒付（不可进行拒付追索）","NoteStatusUtils_12",BANK_DC_ABC,new Object[0]));
        // Codes are stored as strings that keep their leading zeros. "000002" matches, but "2"
        // does not. A caller holding the code as a number must left-pad it to six digits with
        // zeros before lookup.
        noteStatusMap.put("000002", ResManager.loadKDString("结束已作废","NoteStatusUtils_13",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("160006", ResManager.loadKDString("回购式再贴现赎回已签收","NoteStatusUtils_14",BANK_DC_ABC,new Object[0]));
        // Like 000002 above, this key begins with zeros. It would be lost if the code passed
        // through any numeric type before reaching the lookup.
        noteStatusMap.put("000000", ResManager.loadKDString("结束已结清","NoteStatusUtils_15",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("160005", ResManager.loadKDString("回购式再贴现赎回已签收已排队","NoteStatusUtils_16",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("160003", ResManager.loadKDString("回购式再贴现赎回已签收待清算","NoteStatusUtils_17",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("200412", ResManager.loadKDString("提示付款已拒付(可拒付追索，可以追所有人)","NoteStatusUtils_18",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("160001", ResManager.loadKDString("回购式再贴现赎回待签收","NoteStatusUtils_19",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("200312", ResManager.loadKDString("提示付款已拒付","NoteStatusUtils_20",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("210005", ResManager.loadKDString("逾期提示付款已签收已排队","NoteStatusUtils_21",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("150303", ResManager.loadKDString("买断式再贴现已签收待清算","NoteStatusUtils_22",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("210003", ResManager.loadKDString("逾期提示付款已签收待清算","NoteStatusUtils_23",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("150206", ResManager.loadKDString("回购式再贴现已签收","NoteStatusUtils_24",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("210001", ResManager.loadKDString("逾期提示付款待签收","NoteStatusUtils_25",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("150205", ResManager.loadKDString("回购式再贴现已签收已排队","NoteStatusUtils_26",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("100006", ResManager.loadKDString("背书已签收","NoteStatusUtils_27",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("150203", ResManager.loadKDString("回购式再贴现已签收待清算","NoteStatusUtils_28",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("150201", ResManager.loadKDString("回购式再贴现待签收","NoteStatusUtils_29",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("150106", ResManager.loadKDString("买断式再贴现已签收","NoteStatusUtils_30",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("100001", ResManager.loadKDString("背书待签收","NoteStatusUtils_31",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("150105", ResManager.loadKDString("买断式再贴现已签收已排队","NoteStatusUtils_32",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("150101", ResManager.loadKDString("买断式再贴现待签收","NoteStatusUtils_33",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("200005", ResManager.loadKDString("提示付款已签收已排队","NoteStatusUtils_34",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("200003", ResManager.loadKDString("提示付款已签收待清算","NoteStatusUtils_35",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("200001", ResManager.loadKDString("提示付款待签收","NoteStatusUtils_36",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130218", ResManager.loadKDString("回购式转贴现已逾赎回截止日","NoteStatusUtils_37",BANK_DC_ABC,new Object[0]));
        // Codes are not grouped by prefix in this block. Entries from different series, such as
        // 18xxxx and 13xxxx, are interleaved, so search by code rather than by position when
        // changing one.
        noteStatusMap.put("180020", ResManager.loadKDString("质押已至票据到期日","NoteStatusUtils_38",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130216", ResManager.loadKDString("回购式转贴现已至赎回开放日","NoteStatusUtils_39",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("250006", ResManager.loadKDString("央行卖票已签收","NoteStatusUtils_40",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("250005", ResManager.loadKDString("央行卖票已签收已排队","NoteStatusUtils_41",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("250003", ResManager.loadKDString("央行卖票已签收待清算","NoteStatusUtils_42",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("250001", ResManager.loadKDString("央行卖票待签收","NoteStatusUtils_43",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("140006", ResManager.loadKDString("回购式转贴现赎回已签收","NoteStatusUtils_44",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("140005", ResManager.loadKDString("回购式转贴现赎回已签收已排队","NoteStatusUtils_45",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("140003", ResManager.loadKDString("回购式转贴现赎回已签收待清算","NoteStatusUtils_46",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("140001", ResManager.loadKDString("回购式转贴现赎回待签收","NoteStatusUtils_47",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("030006", ResManager.loadKDString("提示收票已签收","NoteStatusUtils_48",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("030001", ResManager.loadKDString("提示收票待签收","NoteStatusUtils_49",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("190006", ResManager.loadKDString("质押解除已签收","NoteStatusUtils_50",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("190001", ResManager.loadKDString("质押解除待签收","NoteStatusUtils_51",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("230706", ResManager.loadKDString("非拒付追索同意清偿已签收","NoteStatusUtils_52",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130206", ResManager.loadKDString("回购式转贴现已签收","NoteStatusUtils_53",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130205", ResManager.loadKDString("回购式转贴现已签收已排队","NoteStatusUtils_54",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130203", ResManager.loadKDString("回购式转贴现已签收待清算","NoteStatusUtils_55",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("230701", ResManager.loadKDString("非拒付追索同意清偿待签收","NoteStatusUtils_56",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130201", ResManager.loadKDString("回购式转贴现待签收","NoteStatusUtils_57",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("230606", ResManager.loadKDString("拒付追索同意清偿已签收","NoteStatusUtils_58",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130106", ResManager.loadKDString("买断式转贴现已签收","NoteStatusUtils_59",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130105", ResManager.loadKDString("买断式转贴现已签收已排队","NoteStatusUtils_60",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130103", ResManager.loadKDString("买断式转贴现已签收待清算","NoteStatusUtils_61",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("230601", ResManager.loadKDString("拒付追索同意清偿待签收","NoteStatusUtils_62",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("220710", ResManager.loadKDString("非拒付追索已撤销","NoteStatusUtils_63",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("130101", ResManager.loadKDString("买断式转贴现待签收","NoteStatusUtils_64",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("020006", ResManager.loadKDString("提示承兑已签收","NoteStatusUtils_65",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("180006", ResManager.loadKDString("质押已签收","NoteStatusUtils_66",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("020001", ResManager.loadKDString("提示承兑待签收","NoteStatusUtils_67",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("180001", ResManager.loadKDString("质押待签收","NoteStatusUtils_68",BANK_DC_ABC,new Object[0]));
        // A six-character key like every other entry, so the padding rule noted for 000002 applies
        // here too.
        noteStatusMap.put("000026", ResManager.loadKDString("已逾票据权利失效日","NoteStatusUtils_69",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("220707", ResManager.loadKDString("非拒付追索待清偿","NoteStatusUtils_70",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110218", ResManager.loadKDString("回购式贴现已逾赎回截止日","NoteStatusUtils_71",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("220607", ResManager.loadKDString("拒付追索待清偿","NoteStatusUtils_72",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("110216", ResManager.loadKDString("回购式贴现已至赎回开放日","NoteStatusUtils_73",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("120006", ResManager.loadKDString("回购式贴现赎回已签收","NoteStatusUtils_74",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("120005", ResManager.loadKDString("回购式贴现赎回已签收已排队","NoteStatusUtils_75",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("120003", ResManager.loadKDString("回购式贴现赎回已签收待清算","NoteStatusUtils_76",BANK_DC_ABC,new Object[0]));
        noteStatusMap.put("120001", ResManager.loadKDString("回购式贴现赎回待签收","NoteStatusUtils_77",BANK_DC_ABC,new Object[0]));
        // Last entry: the block registers 80 codes under 79 resource keys, because 210412 and
        // 210312 share one. If the same code were put twice, put would replace the earlier value
        // and only the later text would remain.
        noteStatusMap.put("010004", ResManager.loadKDString("出票已登记","NoteStatusUtils_78",BANK_DC_ABC,new Object[0]));
    }

    /**
     * Returns the description for an exact, case-sensitive match of code, with no trimming or
     * padding. For example, "100006" yields the 背书已签收 text. A code absent from the table, such as
     * "999999", yields null, so callers must handle null. Passing null itself throws
     * NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static String getNoteStatusMsg(String code)
    {
        // No lock is taken here. Every entry was written during class initialization, which the
        // JVM completes before any static method of the class can run, so every caller sees the
        // full table.
        return noteStatusMap.get(code);
    }
}
