/*
 * Entry points that turn each kind of bank note request into a list of string maps through
 * BussinessToMap. Each list goes to PackerCommon.packerCommon with a fixed business type code that
 * selects the interface configuration. Payable and receivable requests produce a list built from
 * the request's note list, so repeat nodes emit one element per entry. Detail, info and side
 * queries wrap a single map.
 */
package kd.ebg.note.business.PackerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.ObjectToMap.BussinessToMap;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

/**
 * 请求的入口
 */
public class PackerUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PackerUtil.class);

    private static final String SPLIT = " ";


    /**
     * 应付票据请求报文打包
     */
    public static String packerPayable(BankNotePayableRequest request, Map<String, String> map, String structId,String dateStr) {
        List<Map<String, String>> dataList = BussinessToMap.getMapListPayable(request.getNotePayableInfoList(),dateStr);
        return PackerCommon.packerCommon(dataList, map, structId, "notePayable");
    }


    /**
     * 应收票据请求报文打包
     */
    public static String packerReceivable(BankNoteReceivableRequest request, Map<String, String> map, String structId,String dateStr) {
        List<Map<String, String>> dataList = BussinessToMap.getMapListReceivable(request.getNoteReceivableInfos(),dateStr);
        return PackerCommon.packerCommon(dataList, map, structId, "noteReceivable");
    }

    /**
     * 票据明细查询请求报文打包
     */
    public static String packerDetail(BankNoteDetailRequest request, Map<String, String> map, String structId,String dateStr) {
        Map<String, String> sourceDate = BussinessToMap.getMapNoteDetail(request.getBody(),dateStr);
        // The account number is added to the row so nodes with the NOTE_METADATA source can read
        // "accno".
        sourceDate.put("accno", request.getAcnt().getAccNo());

        List<Map<String, String>> dataList = new ArrayList<>(1);
        dataList.add(sourceDate);
        return PackerCommon.packerCommon(dataList, map, structId, "queryNoteDetail");
    }

    public static String packerInfo(BankNoteInfoRequest request, Map<String, String> map, String structId, String dateStr) {
        Map<String, String> sourceDate = BussinessToMap.getMapNoteInfo(request.getBody(),dateStr);

        List<Map<String, String>> dataList = new ArrayList(1);
        dataList.add(sourceDate);
        return PackerCommon.packerCommon(dataList, map, structId, "queryNoteInfo");
    }

    /**
     * Packs a single Detail as a side query (queryNoteSide); accno comes from the caller because
     * the Detail carries none here.
     */
    public static String packerInfo(Detail detail, Map<String, String> map, String structId,String dateStr,String accno) {

        Map<String, String> sourceDate = BussinessToMap.getMapSide(detail,dateStr);
        sourceDate.put("accno", accno);

        List<Map<String, String>> dataList = new ArrayList<>(1);
        dataList.add(sourceDate);
        return PackerCommon.packerCommon(dataList, map, structId, "queryNoteSide");
    }



}
