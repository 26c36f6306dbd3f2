/*
 * Turns note business objects into flat String maps, handing every conversion to the
 * Spring-managed ObjectToMapUtilT bean. The list methods return one map per element, in input
 * order. The single-object methods wrap their argument in a one-element list and return its only
 * map. Every map also carries the date8 and dateNow entries that the utility adds.
 */
package kd.ebg.note.business.ObjectToMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class BussinessToMap {
    static EBGLogger logger = EBGLogger.getInstance().getLogger(BussinessToMap.class);

    /**
     * Each map holds the non-null supported fields of one payable record, with LocalDate and
     * LocalDateTime values rendered in the dateFormater pattern.
     */
    public static List<Map<String, String>> getMapListPayable(List<NotePayableInfo> notePayableInfoList, String dateFormater) {
        return ObjectToMapUtilT.getInstance().getMapListCommon(notePayableInfoList, dateFormater);
    }


    public static List<Map<String, String>> getMapListReceivable(List<NoteReceivableInfo> noteReceivableInfos, String dateFormater) {
        return ObjectToMapUtilT.getInstance().getMapListCommon(noteReceivableInfos, dateFormater);
    }

    /**
     * The singleton list yields exactly one map, so get(0) cannot go out of range; getMapNoteInfo
     * and getMapSide follow the same pattern.
     */
    public static Map<String, String> getMapNoteDetail(BankNoteDetailRequestBody noteDetailBody, String dateFormater) {
        List<BankNoteDetailRequestBody> bankNoteDetailRequestBodies = Collections.singletonList(noteDetailBody);
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(bankNoteDetailRequestBodies, dateFormater);
        return maps.get(0);
    }

    public static Map<String, String> getMapNoteInfo(BankNoteInfoBody noteInfoBody, String dateFormater) {
        List<BankNoteInfoBody> bankNoteDetailRequestBodies = Collections.singletonList(noteInfoBody);
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(bankNoteDetailRequestBodies, dateFormater);
        return maps.get(0);
    }

    public static Map<String, String> getMapSide(Detail detail, String dateFormater) {
        List<Detail> bankNoteDetailRequestBodies = Collections.singletonList(detail);
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(bankNoteDetailRequestBodies, dateFormater);
        return maps.get(0);
    }
}
