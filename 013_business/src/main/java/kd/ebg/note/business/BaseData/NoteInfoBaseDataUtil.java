/*
 * Keeps two label-to-field-name tables for note information: a request table covering the note's
 * number, amounts, dates, discount interest terms and sub-note range, and a smaller response
 * table. Both are built once in a static initializer from labels resolved through
 * ResManager.loadKDString, and the getters return the maps themselves.
 */
package kd.ebg.note.business.BaseData;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class NoteInfoBaseDataUtil {
    private static Map<String, String> noteInfoBaseDataRequest = new HashMap<>();
    private static Map<String, String> noteInfoBaseDataResponse = new HashMap<>();
    static {
        noteInfoBaseDataRequest.put(ResManager.loadKDString("票据号码","NoteInfoBaseDataUtil_0","ebg-note-business"),"noteNo");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("票据金额","NoteInfoBaseDataUtil_1","ebg-note-business"),"amount");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("票据类型","NoteInfoBaseDataUtil_2","ebg-note-business"),"draftType");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("出票日期","NoteInfoBaseDataUtil_3","ebg-note-business"),"issueDate");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("到期日","NoteInfoBaseDataUtil_4","ebg-note-business"),"dueDate");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("贴现实际金额","NoteInfoBaseDataUtil_5","ebg-note-business"),"discountAmount");
        // The label itself spells out the payRateType codes: 1 buyer pays interest, 2 seller pays
        // interest, 3 interest by agreement.
        noteInfoBaseDataRequest.put(ResManager.loadKDString("付息类型 1买方付息2卖方付息3协议付息","NoteInfoBaseDataUtil_6","ebg-note-business"),"payRateType");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("贴现买方付息百分比","NoteInfoBaseDataUtil_7","ebg-note-business"),"increaseRate");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("子票区间开始序号","NoteInfoBaseDataUtil_8","ebg-note-business"),"startNo");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("子票区间结束序号","NoteInfoBaseDataUtil_9","ebg-note-business"),"endNo");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("利息调整天数","NoteInfoBaseDataUtil_10","ebg-note-business"),"intDaysAdjust");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("计息天数","NoteInfoBaseDataUtil_11","ebg-note-business"),"intDays");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("应收利息","NoteInfoBaseDataUtil_12","ebg-note-business"),"recInt");
        noteInfoBaseDataRequest.put(ResManager.loadKDString("子票区间","NoteInfoBaseDataUtil_13","ebg-note-business"),"subRange");

        // The response table holds just four of the request entries, discountAmount,
        // intDaysAdjust, intDays and recInt, under the same resource IDs, so a label resolves to
        // the same field name in both.
        noteInfoBaseDataResponse.put(ResManager.loadKDString("贴现实际金额","NoteInfoBaseDataUtil_5","ebg-note-business"),"discountAmount");
        noteInfoBaseDataResponse.put(ResManager.loadKDString("利息调整天数","NoteInfoBaseDataUtil_10","ebg-note-business"),"intDaysAdjust");
        noteInfoBaseDataResponse.put(ResManager.loadKDString("计息天数","NoteInfoBaseDataUtil_11","ebg-note-business"),"intDays");
        noteInfoBaseDataResponse.put(ResManager.loadKDString("应收利息","NoteInfoBaseDataUtil_12","ebg-note-business"),"recInt");

    }

    /**
     * Shared mutable map; an entry a caller adds or removes is visible to all later callers.
     */
    public static Map<String, String> getInfoBaseDataRequest() {
        return noteInfoBaseDataRequest;
    }

    /**
     * Looking up a label that is only in the request table, such as the note-number label, returns
     * null here.
     */
    public static Map<String, String> getInfoBaseDataResponse() {
        return noteInfoBaseDataResponse;
    }
}
