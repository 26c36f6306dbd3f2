/*
 * Holds two lookup tables that translate note-detail field labels into the field names used for a
 * detail query: one for request parameters and one for response fields. Both are filled once, in a
 * static initializer that runs when the class is first loaded, and the getters hand out those same
 * map objects afterwards. Each key is the label ResManager.loadKDString resolves from the Chinese
 * text and resource ID given, so the keys follow the language resources in effect at class
 * loading, while the values are fixed English identifiers.
 */
package kd.ebg.note.business.BaseData;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class NoteDetailBaseDataUtil {
    /**
     * Request-side table from label to parameter name, for example the business-type label to
     * tranType. As a HashMap it keeps no insertion order, so anything iterating it sees an
     * unspecified order.
     */
    private static Map<String, String> detailBaseDataRequest = new HashMap<>();
    /**
     * Response-side table from label to field name. draftType and subRange are keyed by the same
     * resource IDs in both tables, while noteNo uses a different resource ID in each.
     */
    private static Map<String, String> detailBaseDataResponse = new HashMap<>();
    static {
        // put replaces any earlier value for an equal key, so if two labels resolved to the same
        // text only the later mapping would remain.
        detailBaseDataRequest.put(ResManager.loadKDString("业务类型","NoteDetailBaseDataUtil_0","ebg-note-business")          ,"tranType");
        detailBaseDataRequest.put(ResManager.loadKDString("票据类型","NoteDetailBaseDataUtil_1","ebg-note-business")          ,"draftType");
        detailBaseDataRequest.put(ResManager.loadKDString("查询票据开票开始日期","NoteDetailBaseDataUtil_2","ebg-note-business")         ,"startIssueDate");
        detailBaseDataRequest.put(ResManager.loadKDString("查询票据开票结束日期","NoteDetailBaseDataUtil_3","ebg-note-business")         ,"endIssueDate");
        detailBaseDataRequest.put(ResManager.loadKDString("查询票据到期开始日期","NoteDetailBaseDataUtil_4","ebg-note-business")         ,"startDueDate");
        detailBaseDataRequest.put(ResManager.loadKDString("查询票据到期结束日期","NoteDetailBaseDataUtil_5","ebg-note-business")         ,"endDueDate");
        detailBaseDataRequest.put(ResManager.loadKDString("新系统出票标志","NoteDetailBaseDataUtil_7","ebg-note-business")          ,"isNewECDS");
        detailBaseDataRequest.put(ResManager.loadKDString("子票区间","NoteDetailBaseDataUtil_8","ebg-note-business")                  ,"subRange");
        detailBaseDataRequest.put(ResManager.loadKDString("账号","NoteDetailBaseDataUtil_54","ebg-note-business")                  ,"accno");
        // This entry takes its label from resource ID NotePayableBaseDataUtil_4 rather than an ID
        // of this class, so changing that resource changes this key too.
        detailBaseDataRequest.put(ResManager.loadKDString("票号","NotePayableBaseDataUtil_4","ebg-note-business")                  ,"noteNo");
        // Response entries start here; the note-number label maps to noteNo, the same value the
        // request table stores under its ticket-number label.
        detailBaseDataResponse.put(ResManager.loadKDString("票据号","NoteDetailBaseDataUtil_9","ebg-note-business"),"noteNo");
        detailBaseDataResponse.put(ResManager.loadKDString("金额","NoteDetailBaseDataUtil_10","ebg-note-business"),"amount");
        // Same resource ID as the request entry for draftType, so both tables share this key
        // string.
        detailBaseDataResponse.put(ResManager.loadKDString("票据类型","NoteDetailBaseDataUtil_1","ebg-note-business"),"draftType");
        detailBaseDataResponse.put(ResManager.loadKDString("申请人名称","NoteDetailBaseDataUtil_11","ebg-note-business"),"applicantAcName");
        detailBaseDataResponse.put(ResManager.loadKDString("申请人账号","NoteDetailBaseDataUtil_12","ebg-note-business"),"applicantAcNo");
        detailBaseDataResponse.put(ResManager.loadKDString("申请人银行名称","NoteDetailBaseDataUtil_13","ebg-note-business"),"applicantBankName");
        detailBaseDataResponse.put(ResManager.loadKDString("申请人行号","NoteDetailBaseDataUtil_14","ebg-note-business"),"applicantBankCnaps");
        detailBaseDataResponse.put(ResManager.loadKDString("处理机构","NoteDetailBaseDataUtil_15","ebg-note-business"),"disposeORG");
        detailBaseDataResponse.put(ResManager.loadKDString("申请日期","NoteDetailBaseDataUtil_16","ebg-note-business"),"applicationDate");
        detailBaseDataResponse.put(ResManager.loadKDString("业务编码","NoteDetailBaseDataUtil_17","ebg-note-business"),"businessCode");
        detailBaseDataResponse.put(ResManager.loadKDString("银行参考号","NoteDetailBaseDataUtil_18","ebg-note-business"),"bankRefKey");
        detailBaseDataResponse.put(ResManager.loadKDString("银行参考日期","NoteDetailBaseDataUtil_19","ebg-note-business"),"bankRefDate");
        detailBaseDataResponse.put(ResManager.loadKDString("币别","NoteDetailBaseDataUtil_20","ebg-note-business"),"currency");
        detailBaseDataResponse.put(ResManager.loadKDString("票据出票日期","NoteDetailBaseDataUtil_21","ebg-note-business"),"issueDate");
        detailBaseDataResponse.put(ResManager.loadKDString("票据到期日期","NoteDetailBaseDataUtil_22","ebg-note-business"),"dueDate");
        detailBaseDataResponse.put(ResManager.loadKDString("票据状态","NoteDetailBaseDataUtil_23","ebg-note-business"),"noteStatus");
        detailBaseDataResponse.put(ResManager.loadKDString("转让标记","NoteDetailBaseDataUtil_24","ebg-note-business"),"transferFlag");
        // The value is kept as invoiceNumer, and a caller matching on the field name must use this
        // exact spelling.
        detailBaseDataResponse.put(ResManager.loadKDString("发票号码","NoteDetailBaseDataUtil_25","ebg-note-business"),"invoiceNumer");
        detailBaseDataResponse.put(ResManager.loadKDString("协议号码","NoteDetailBaseDataUtil_26","ebg-note-business"),"contractNo");
        detailBaseDataResponse.put(ResManager.loadKDString("摘要","NoteDetailBaseDataUtil_27","ebg-note-business"),"explain");
        detailBaseDataResponse.put(ResManager.loadKDString("备注","NoteDetailBaseDataUtil_28","ebg-note-business"),"remark");
        detailBaseDataResponse.put(ResManager.loadKDString("持票人名称","NoteDetailBaseDataUtil_29","ebg-note-business"),"preHolderName");
        detailBaseDataResponse.put(ResManager.loadKDString("出票人账号","NoteDetailBaseDataUtil_30","ebg-note-business"),"drawerAccNo");
        detailBaseDataResponse.put(ResManager.loadKDString("出票人户名","NoteDetailBaseDataUtil_31","ebg-note-business"),"drawerAccName");
        detailBaseDataResponse.put(ResManager.loadKDString("出票人银行名","NoteDetailBaseDataUtil_32","ebg-note-business"),"drawerBankName");
        detailBaseDataResponse.put(ResManager.loadKDString("出票人行号","NoteDetailBaseDataUtil_33","ebg-note-business"),"drawerCnapsCode");
        detailBaseDataResponse.put(ResManager.loadKDString("承兑人账号","NoteDetailBaseDataUtil_34","ebg-note-business"),"acceptorAccNo");
        detailBaseDataResponse.put(ResManager.loadKDString("承兑人户名","NoteDetailBaseDataUtil_35","ebg-note-business"),"acceptorAccName");
        detailBaseDataResponse.put(ResManager.loadKDString("承兑人银行名","NoteDetailBaseDataUtil_36","ebg-note-business"),"acceptorBankName");
        detailBaseDataResponse.put(ResManager.loadKDString("承兑人行号","NoteDetailBaseDataUtil_37","ebg-note-business"),"acceptorCnapsCode");
        detailBaseDataResponse.put(ResManager.loadKDString("收款人账号","NoteDetailBaseDataUtil_38","ebg-note-business"),"payeeAccNo");
        detailBaseDataResponse.put(ResManager.loadKDString("收款人户名","NoteDetailBaseDataUtil_39","ebg-note-business"),"payeeAccName");
        detailBaseDataResponse.put(ResManager.loadKDString("收款人银行名","NoteDetailBaseDataUtil_40","ebg-note-business"),"payeeBankName");
        detailBaseDataResponse.put(ResManager.loadKDString("收款人行号","NoteDetailBaseDataUtil_41","ebg-note-business"),"payeeCnapsCode");
        detailBaseDataResponse.put(ResManager.loadKDString("持票人账号","NoteDetailBaseDataUtil_42","ebg-note-business"),"holderAccNo");
        detailBaseDataResponse.put(ResManager.loadKDString("持票人银行名","NoteDetailBaseDataUtil_43","ebg-note-business"),"holderBankName");
        detailBaseDataResponse.put(ResManager.loadKDString("持票人行号","NoteDetailBaseDataUtil_44","ebg-note-business"),"holderCnapsCode");
        // grdBag, startNo, endNo and cirStatus cover split-note handling: the flag allowing a note
        // to circulate in sub-packages, the first and last sequence numbers of the sub-note range,
        // and the circulation flag.
        detailBaseDataResponse.put(ResManager.loadKDString("票据分包流转允许标志","NoteDetailBaseDataUtil_45","ebg-note-business"),"grdBag");
        detailBaseDataResponse.put(ResManager.loadKDString("子票区间开始序号","NoteDetailBaseDataUtil_46","ebg-note-business"),"startNo");
        detailBaseDataResponse.put(ResManager.loadKDString("子票区间结束序号","NoteDetailBaseDataUtil_47","ebg-note-business"),"endNo");
        detailBaseDataResponse.put(ResManager.loadKDString("票据流通标志","NoteDetailBaseDataUtil_48","ebg-note-business"),"cirStatus");
        // The labels here are just reserved field 1 to 3, mapped to reserved1 to reserved3.
        detailBaseDataResponse.put(ResManager.loadKDString("预留字段1","NoteDetailBaseDataUtil_49","ebg-note-business"),"reserved1");
        detailBaseDataResponse.put(ResManager.loadKDString("预留字段2","NoteDetailBaseDataUtil_50","ebg-note-business"),"reserved2");
        detailBaseDataResponse.put(ResManager.loadKDString("预留字段3","NoteDetailBaseDataUtil_51","ebg-note-business"),"reserved3");
        // subRange reuses resource ID NoteDetailBaseDataUtil_8, the same label as the request
        // entry, alongside the separate startNo and endNo entries above.
        detailBaseDataResponse.put(ResManager.loadKDString("子票区间","NoteDetailBaseDataUtil_8","ebg-note-business"),"subRange");
        detailBaseDataResponse.put(ResManager.loadKDString("结算方式","NoteDetailBaseDataUtil_52","ebg-note-business"),"settleWay");
        detailBaseDataResponse.put(ResManager.loadKDString("清算类型","NoteDetailBaseDataUtil_53","ebg-note-business"),"clearType");

    }

    /**
     * Returns the map object itself, not a copy, so a caller that puts or removes entries changes
     * what every later caller of this getter sees.
     */
    public static Map<String, String> getDetailBaseDataRequest() {
        return detailBaseDataRequest;
    }

    /**
     * Returns the live response map; a lookup of a label absent from it gives null.
     */
    public static Map<String, String> getDetailBaseDataResponse() {
        return detailBaseDataResponse;
    }
}
