/*
 * Builds two lookup tables that turn a field label for opening a payable note into the field name
 * used in request or response data. Each key is the text that ResManager.loadKDString returns for
 * a resource key in the "ebg-note-business" project, and each value is a plain field name such as
 * "billNo". The two static initializers fill both tables once, when the class is first loaded: the
 * request table gets 64 entries and the response table gets 13. Each of the 13 response entries
 * repeats a request entry with the same resource key and field name. Callers reach the tables only
 * through the two static getters, which return the shared maps themselves, so all callers see the
 * same entries.
 */
package kd.ebg.note.business.BaseData;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应付票据开立
 */
public class NotePayableBaseDataUtil {
    /**
     * Request table, from label text to field name. A lookup such as get on the text loaded for
     * "NotePayableBaseDataUtil_4" gives "billNo", and a label that was never put gives null. It is
     * static and is filled only by the first static block, so it is empty until class
     * initialization has finished.
     */
    private static Map<String, String> payableBaseDataRequest = new HashMap<>();
    /**
     * Response table, from label text to field name, holding only the 13 fields that the second
     * static block puts in. A label that exists only in the request table, such as the one for
     * "amount", gives null here.
     */
    private static Map<String, String> payableBaseDataResponse = new HashMap<>();

    static {
        // Runs once, at class initialization, so each key is the text ResManager returned at that
        // moment and stays that text for the life of the class. If two resource keys ever resolve
        // to the same text, the later put replaces the earlier field name and the table holds
        // fewer than 64 entries.
        payableBaseDataRequest.put(ResManager.loadKDString("业务批次号", "NotePayableBaseDataUtil_0", "ebg-note-business", new Object[0]), "batchSeqId");
        payableBaseDataRequest.put(ResManager.loadKDString("批次总金额", "NotePayableBaseDataUtil_1", "ebg-note-business", new Object[0]), "batchTotalAmount");
        payableBaseDataRequest.put(ResManager.loadKDString("批次总数量", "NotePayableBaseDataUtil_2", "ebg-note-business", new Object[0]), "totalSize");
        payableBaseDataRequest.put(ResManager.loadKDString("业务明细号", "NotePayableBaseDataUtil_3", "ebg-note-business", new Object[0]), "detailSeqId");
        payableBaseDataRequest.put(ResManager.loadKDString("票号", "NotePayableBaseDataUtil_4", "ebg-note-business", new Object[0]), "billNo");
        payableBaseDataRequest.put(ResManager.loadKDString("票据金额", "NotePayableBaseDataUtil_5", "ebg-note-business", new Object[0]), "amount");
        // The key is the whole returned text, so a lookup must match it exactly, including the
        // bracketed part. With the default text, "票据种类" alone would not find "draftType".
        payableBaseDataRequest.put(ResManager.loadKDString("票据种类（银票、商票）", "NotePayableBaseDataUtil_6", "ebg-note-business", new Object[0]), "draftType");
        payableBaseDataRequest.put(ResManager.loadKDString("能否转让标识", "NotePayableBaseDataUtil_7", "ebg-note-business", new Object[0]), "transferFlag");
        payableBaseDataRequest.put(ResManager.loadKDString("托管标识", "NotePayableBaseDataUtil_8", "ebg-note-business", new Object[0]), "keepFlag");
        payableBaseDataRequest.put(ResManager.loadKDString("交易类型", "NotePayableBaseDataUtil_9", "ebg-note-business", new Object[0]), "operationCode");
        // The drawer group runs from here to the credit-rating due date and maps to field names
        // that all start with "drawer". The acceptor and payee groups below follow the same
        // pattern with "acceptor" and "payee".
        payableBaseDataRequest.put(ResManager.loadKDString("申请人账号", "NotePayableBaseDataUtil_10", "ebg-note-business", new Object[0]), "drawerAccNo");
        payableBaseDataRequest.put(ResManager.loadKDString("申请人户名", "NotePayableBaseDataUtil_11", "ebg-note-business", new Object[0]), "drawerAccName");
        payableBaseDataRequest.put(ResManager.loadKDString("申请人行名", "NotePayableBaseDataUtil_12", "ebg-note-business", new Object[0]), "drawerBankName");
        payableBaseDataRequest.put(ResManager.loadKDString("申请人行号", "NotePayableBaseDataUtil_13", "ebg-note-business", new Object[0]), "drawerBankCnaps");
        payableBaseDataRequest.put(ResManager.loadKDString("申请人账户开户行地址", "NotePayableBaseDataUtil_14", "ebg-note-business", new Object[0]), "drawerBankAddress");
        payableBaseDataRequest.put(ResManager.loadKDString("申请人国家", "NotePayableBaseDataUtil_15", "ebg-note-business", new Object[0]), "drawerAccCountry");
        payableBaseDataRequest.put(ResManager.loadKDString("申请人省份", "NotePayableBaseDataUtil_16", "ebg-note-business", new Object[0]), "drawerAccProvince");
        payableBaseDataRequest.put(ResManager.loadKDString("申请人城市", "NotePayableBaseDataUtil_17", "ebg-note-business", new Object[0]), "drawerAccCity");
        payableBaseDataRequest.put(ResManager.loadKDString("申请人信用等级", "NotePayableBaseDataUtil_18", "ebg-note-business", new Object[0]), "drawerCreditRatings");
        payableBaseDataRequest.put(ResManager.loadKDString("申请人信用等级评级机构", "NotePayableBaseDataUtil_19", "ebg-note-business", new Object[0]), "drawerCreditRatingsAgency");
        // Three credit-rating fields for the drawer; the acceptor and payee groups have no
        // matching entries in this table.
        payableBaseDataRequest.put(ResManager.loadKDString("申请人信用等级评级到期日期", "NotePayableBaseDataUtil_20", "ebg-note-business", new Object[0]), "drawerCreditRatingsDueDate");
        payableBaseDataRequest.put(ResManager.loadKDString("承兑人账号", "NotePayableBaseDataUtil_21", "ebg-note-business", new Object[0]), "acceptorAccNo");
        payableBaseDataRequest.put(ResManager.loadKDString("承兑人户名", "NotePayableBaseDataUtil_22", "ebg-note-business", new Object[0]), "acceptorAccName");
        payableBaseDataRequest.put(ResManager.loadKDString("承兑人行号", "NotePayableBaseDataUtil_23", "ebg-note-business", new Object[0]), "acceptorBankCnaps");
        payableBaseDataRequest.put(ResManager.loadKDString("承兑人行名", "NotePayableBaseDataUtil_24", "ebg-note-business", new Object[0]), "acceptorBankName");
        payableBaseDataRequest.put(ResManager.loadKDString("承兑人开户行地址", "NotePayableBaseDataUtil_25", "ebg-note-business", new Object[0]), "acceptorBankAddress");
        payableBaseDataRequest.put(ResManager.loadKDString("承兑人国家", "NotePayableBaseDataUtil_26", "ebg-note-business", new Object[0]), "acceptorAccCountry");
        payableBaseDataRequest.put(ResManager.loadKDString("承兑人省份", "NotePayableBaseDataUtil_27", "ebg-note-business", new Object[0]), "acceptorAccProvince");
        payableBaseDataRequest.put(ResManager.loadKDString("承兑人城市", "NotePayableBaseDataUtil_28", "ebg-note-business", new Object[0]), "acceptorAccCity");
        payableBaseDataRequest.put(ResManager.loadKDString("收票人账号", "NotePayableBaseDataUtil_29", "ebg-note-business", new Object[0]), "payeeAccNo");
        payableBaseDataRequest.put(ResManager.loadKDString("收票人户名", "NotePayableBaseDataUtil_30", "ebg-note-business", new Object[0]), "payeeAccName");
        payableBaseDataRequest.put(ResManager.loadKDString("收票人行名", "NotePayableBaseDataUtil_31", "ebg-note-business", new Object[0]), "payeeBankName");
        payableBaseDataRequest.put(ResManager.loadKDString("收票人行号", "NotePayableBaseDataUtil_32", "ebg-note-business", new Object[0]), "payeeBankCnaps");
        // The payee address field is "payeeBankAddr" and the payee location fields have no "Acc"
        // part, unlike the drawer and acceptor groups. Callers must use these exact value strings.
        payableBaseDataRequest.put(ResManager.loadKDString("收票方开户行地址", "NotePayableBaseDataUtil_33", "ebg-note-business", new Object[0]), "payeeBankAddr");
        payableBaseDataRequest.put(ResManager.loadKDString("收票方国家", "NotePayableBaseDataUtil_34", "ebg-note-business", new Object[0]), "payeeCountry");
        payableBaseDataRequest.put(ResManager.loadKDString("收票方省份", "NotePayableBaseDataUtil_35", "ebg-note-business", new Object[0]), "payeeProvince");
        payableBaseDataRequest.put(ResManager.loadKDString("收票方城市", "NotePayableBaseDataUtil_36", "ebg-note-business", new Object[0]), "payeeCity");
        payableBaseDataRequest.put(ResManager.loadKDString("是否自动提示承兑", "NotePayableBaseDataUtil_37", "ebg-note-business", new Object[0]), "autoAccept");
        payableBaseDataRequest.put(ResManager.loadKDString("是否自动提示收票", "NotePayableBaseDataUtil_38", "ebg-note-business", new Object[0]), "autoReceive");
        // This resource key does not follow the numbering order of its neighbours; a lookup
        // depends only on the returned text and the field name, not on the key's suffix.
        payableBaseDataRequest.put(ResManager.loadKDString("出票日期", "NotePayableBaseDataUtil_64", "ebg-note-business", new Object[0]), "bookingDate");
        payableBaseDataRequest.put(ResManager.loadKDString("票据到期日期", "NotePayableBaseDataUtil_40", "ebg-note-business", new Object[0]), "dueDate");
        payableBaseDataRequest.put(ResManager.loadKDString("备注、摘要", "NotePayableBaseDataUtil_41", "ebg-note-business", new Object[0]), "explanation");
        payableBaseDataRequest.put(ResManager.loadKDString("合同号", "NotePayableBaseDataUtil_42", "ebg-note-business", new Object[0]), "contractNo");
        payableBaseDataRequest.put(ResManager.loadKDString("新系统出票标志", "NotePayableBaseDataUtil_43", "ebg-note-business", new Object[0]), "isNewECDS");
        payableBaseDataRequest.put(ResManager.loadKDString("票据分包流转允许标志", "NotePayableBaseDataUtil_44", "ebg-note-business", new Object[0]), "grdBag");
        // The start and end numbers of the sub-note range and the combined "subRange" entry are
        // all kept. All three also appear in the response table, so a caller can read the range
        // either way.
        payableBaseDataRequest.put(ResManager.loadKDString("子票区间开始序号", "NotePayableBaseDataUtil_45", "ebg-note-business", new Object[0]), "startNo");
        payableBaseDataRequest.put(ResManager.loadKDString("子票区间结束序号", "NotePayableBaseDataUtil_46", "ebg-note-business", new Object[0]), "endNo");
        payableBaseDataRequest.put(ResManager.loadKDString("票据流通标志", "NotePayableBaseDataUtil_47", "ebg-note-business", new Object[0]), "cirStatus");
        payableBaseDataRequest.put(ResManager.loadKDString("银行业务日期", "NotePayableBaseDataUtil_48", "ebg-note-business", new Object[0]), "bankRefDate");
        payableBaseDataRequest.put(ResManager.loadKDString("银行业务参考号", "NotePayableBaseDataUtil_49", "ebg-note-business", new Object[0]), "bankRefKey");
        payableBaseDataRequest.put(ResManager.loadKDString("银行批次流水号", "NotePayableBaseDataUtil_50", "ebg-note-business", new Object[0]), "bankBatchSeqId");
        payableBaseDataRequest.put(ResManager.loadKDString("银行明细流水号", "NotePayableBaseDataUtil_51", "ebg-note-business", new Object[0]), "bankDetailSeqId");
        // "submitSuccessTime" is in the request table only. A response label for it would not be
        // found in the response table.
        payableBaseDataRequest.put(ResManager.loadKDString("成功提交银行请求的时间", "NotePayableBaseDataUtil_52", "ebg-note-business", new Object[0]), "submitSuccessTime");
        payableBaseDataRequest.put(ResManager.loadKDString("承兑人是否同行", "NotePayableBaseDataUtil_53", "ebg-note-business", new Object[0]), "isAcceptSameBank");
        payableBaseDataRequest.put(ResManager.loadKDString("收票人是否同行", "NotePayableBaseDataUtil_54", "ebg-note-business", new Object[0]), "isPayeeSameBank");
        payableBaseDataRequest.put(ResManager.loadKDString("子票区间", "NotePayableBaseDataUtil_55", "ebg-note-business", new Object[0]), "subRange");
        // The three reserved fields map to "reserved1", "reserved2" and "reserved3", both here and
        // in the response table.
        payableBaseDataRequest.put(ResManager.loadKDString("备用字段1", "NotePayableBaseDataUtil_56", "ebg-note-business", new Object[0]), "reserved1");
        payableBaseDataRequest.put(ResManager.loadKDString("备用字段2", "NotePayableBaseDataUtil_57", "ebg-note-business", new Object[0]), "reserved2");
        payableBaseDataRequest.put(ResManager.loadKDString("备用字段3", "NotePayableBaseDataUtil_58", "ebg-note-business", new Object[0]), "reserved3");
        payableBaseDataRequest.put(ResManager.loadKDString("银企请求流水号", "NotePayableBaseDataUtil_59", "ebg-note-business", new Object[0]), "rqstSerialNo");
        payableBaseDataRequest.put(ResManager.loadKDString("银行响应流水号", "NotePayableBaseDataUtil_60", "ebg-note-business", new Object[0]), "rspSerialNo");
        // As with the note-type label, the bracketed "从1开始" is part of the key text, so a caller's
        // label must include it exactly.
        payableBaseDataRequest.put(ResManager.loadKDString("批次序号（从1开始）", "NotePayableBaseDataUtil_61", "ebg-note-business", new Object[0]), "bankSerialNo");
        payableBaseDataRequest.put(ResManager.loadKDString("票据状态", "NotePayableBaseDataUtil_62", "ebg-note-business", new Object[0]), "noteStatus");
        // Last request entry; after this put the table holds 64 entries, assuming no two labels
        // resolve to the same text.
        payableBaseDataRequest.put(ResManager.loadKDString("业务类型", "NotePayableBaseDataUtil_63", "ebg-note-business", new Object[0]), "subBizType");
    }

    static {
        // Static initializers run in textual order, so this block runs after the request table is
        // filled. It reuses the same resource keys and field names as the matching request
        // entries, so a label found in both tables always yields the same field name: "票号" gives
        // "billNo" in each.
        payableBaseDataResponse.put(ResManager.loadKDString("银行业务日期", "NotePayableBaseDataUtil_48", "ebg-note-business", new Object[0]), "bankRefDate");
        payableBaseDataResponse.put(ResManager.loadKDString("银行业务参考号", "NotePayableBaseDataUtil_49", "ebg-note-business", new Object[0]), "bankRefKey");
        payableBaseDataResponse.put(ResManager.loadKDString("票号", "NotePayableBaseDataUtil_4", "ebg-note-business", new Object[0]), "billNo");
        payableBaseDataResponse.put(ResManager.loadKDString("子票区间开始序号", "NotePayableBaseDataUtil_45", "ebg-note-business", new Object[0]), "startNo");
        payableBaseDataResponse.put(ResManager.loadKDString("子票区间结束序号", "NotePayableBaseDataUtil_46", "ebg-note-business", new Object[0]), "endNo");
        payableBaseDataResponse.put(ResManager.loadKDString("票据流通标志", "NotePayableBaseDataUtil_47", "ebg-note-business", new Object[0]), "cirStatus");
        payableBaseDataResponse.put(ResManager.loadKDString("票据状态", "NotePayableBaseDataUtil_62", "ebg-note-business", new Object[0]), "noteStatus");
        // The request and response serial numbers appear in both tables, which lets a caller match
        // a bank response back to its request with the same field names.
        payableBaseDataResponse.put(ResManager.loadKDString("银企请求流水号", "NotePayableBaseDataUtil_59", "ebg-note-business", new Object[0]), "rqstSerialNo");
        payableBaseDataResponse.put(ResManager.loadKDString("银行响应流水号", "NotePayableBaseDataUtil_60", "ebg-note-business", new Object[0]), "rspSerialNo");
        payableBaseDataResponse.put(ResManager.loadKDString("备用字段1", "NotePayableBaseDataUtil_56", "ebg-note-business", new Object[0]), "reserved1");
        payableBaseDataResponse.put(ResManager.loadKDString("备用字段2", "NotePayableBaseDataUtil_57", "ebg-note-business", new Object[0]), "reserved2");
        payableBaseDataResponse.put(ResManager.loadKDString("备用字段3", "NotePayableBaseDataUtil_58", "ebg-note-business", new Object[0]), "reserved3");
        // Last response entry; with distinct label texts the table now holds 13 entries.
        payableBaseDataResponse.put(ResManager.loadKDString("子票区间", "NotePayableBaseDataUtil_55", "ebg-note-business", new Object[0]), "subRange");
    }

    /**
     * Returns the shared static map itself, so a put or remove by one caller is seen by every
     * later caller. Because it is a HashMap, iterating it gives no particular order, not the order
     * of the puts above.
     */
    public static Map<String, String> getPayableBaseDataRequest() {
        return payableBaseDataRequest;
    }

    /**
     * Same as the request getter: returns the shared 13-entry map itself, with no set iteration
     * order.
     */
    public static Map<String, String> getPayableBaseDataResponse() {
        return payableBaseDataResponse;
    }
}
