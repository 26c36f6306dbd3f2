/*
 * Maps seven two-digit type codes to localized labels held in a static map that is filled once at
 * class load and read through a single shared instance.
 */
package kd.ebg.note.business.noteDetail.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class NoteDetailUtil {

    /**
     * The map is filled only in the static block, and no method adds or removes entries
     * afterwards.
     */
    private static final Map<String, String> queryCancleTypeMap = new HashMap<>();

    static {
        queryCancleTypeMap.put("02",ResManager.loadKDString("提示承兑待签收","NoteDetailUtil_0","ebg-note-business", new Object[0]));
        queryCancleTypeMap.put("03",ResManager.loadKDString("提示收票待签收","NoteDetailUtil_1","ebg-note-business", new Object[0]));
        queryCancleTypeMap.put("10",ResManager.loadKDString("背书待签收","NoteDetailUtil_2","ebg-note-business", new Object[0]));
        queryCancleTypeMap.put("11",ResManager.loadKDString("贴现待签收","NoteDetailUtil_3","ebg-note-business", new Object[0]));
        queryCancleTypeMap.put("18",ResManager.loadKDString("质押待签收","NoteDetailUtil_4","ebg-note-business", new Object[0]));
        queryCancleTypeMap.put("19",ResManager.loadKDString("解质押待签收","NoteDetailUtil_5","ebg-note-business", new Object[0]));
        queryCancleTypeMap.put("20",ResManager.loadKDString("提示付款待签收","NoteDetailUtil_6","ebg-note-business", new Object[0]));
    }

    public static final NoteDetailUtil INSTANCE = new NoteDetailUtil();

    private NoteDetailUtil() {
    }

    /**
     * Returns the label, not a bank code; for example "11" gives the text loaded under
     * NoteDetailUtil_3, while an unknown code or null gives null.
     */
    public String convert2Bank(String ebgTypeCode) {
        return queryCancleTypeMap.get(ebgTypeCode);
    }
}
