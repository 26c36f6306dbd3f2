/*
 * Builds two fixed lookup tables that turn localized display labels for note receivable data into
 * field names. One table covers request fields and the other covers response fields. The static
 * initializer fills both maps once, when the class is first loaded. Every key is fetched through
 * ResManager.loadKDString, so the keys are whatever text the resource lookup returns at that
 * moment. The response table holds a subset of the request table's labels, each with the same
 * field name. Callers reach the tables only through the two static getters, which hand out the
 * shared maps themselves.
 */
package kd.ebg.note.business.BaseData;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * Has no instance state; all data lives in the two static maps and is read through the static
 * getters.
 */
public class NoteReceivableBaseDataUtil {

    /**
     * Request table whose key is the loaded label text and whose value is the field name. Several
     * labels share one value (reserved1 to reserved4 each have two labels), so inverting the map
     * would lose labels. As a HashMap, its iteration order does not follow the order of the put
     * calls below.
     */
    private static Map<String, String> receivableBaseDataRequest = new HashMap<>();
    /**
     * Response table with the same key-to-field-name convention; every entry here also appears in
     * the request table, mapped to the same field name.
     */
    private static Map<String, String> receivableBaseDataResponse = new HashMap<>();

    static {
        receivableBaseDataRequest.put(ResManager.loadKDString("业务批次号", "NoteReceivableBaseDataUtil_0", "ebg-note-business"), "batchSeqId");
        receivableBaseDataRequest.put(ResManager.loadKDString("批次总金额", "NoteReceivableBaseDataUtil_1", "ebg-note-business"), "totalAmount");
        receivableBaseDataRequest.put(ResManager.loadKDString("批次总数量", "NoteReceivableBaseDataUtil_2", "ebg-note-business"), "totalCount");
        receivableBaseDataRequest.put(ResManager.loadKDString("业务明细号", "NoteReceivableBaseDataUtil_3", "ebg-note-business"), "detailSeqId");
        receivableBaseDataRequest.put(ResManager.loadKDString("票号", "NoteReceivableBaseDataUtil_4", "ebg-note-business"), "billNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("票据金额", "NoteReceivableBaseDataUtil_5", "ebg-note-business"), "amount");
        receivableBaseDataRequest.put(ResManager.loadKDString("票据种类", "NoteReceivableBaseDataUtil_6", "ebg-note-business"), "draftType");
        receivableBaseDataRequest.put(ResManager.loadKDString("能否转让标识", "NoteReceivableBaseDataUtil_7", "ebg-note-business"), "transferFlag");
        receivableBaseDataRequest.put(ResManager.loadKDString("贴现利率", "NoteReceivableBaseDataUtil_8", "ebg-note-business"), "disCountRate");
        receivableBaseDataRequest.put(ResManager.loadKDString("实际贴现金额", "NoteReceivableBaseDataUtil_9", "ebg-note-business"), "disCountAmount");
        receivableBaseDataRequest.put(ResManager.loadKDString("贴现付息方式", "NoteReceivableBaseDataUtil_10", "ebg-note-business"), "discountType");
        receivableBaseDataRequest.put(ResManager.loadKDString("付息人账号", "NoteReceivableBaseDataUtil_11", "ebg-note-business"), "discountAccNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("付息人名称", "NoteReceivableBaseDataUtil_12", "ebg-note-business"), "discountAccName");
        // One label covers two meanings, reply flag or clearing type, and both go to otherInfo;
        // the separate clearType entry further down has its own label and field.
        receivableBaseDataRequest.put(ResManager.loadKDString("回复标记/清算类型", "NoteReceivableBaseDataUtil_13", "ebg-note-business"), "otherInfo");
        receivableBaseDataRequest.put(ResManager.loadKDString("交易类型", "NoteReceivableBaseDataUtil_14", "ebg-note-business"), "operationCode");
        receivableBaseDataRequest.put(ResManager.loadKDString("币别", "NoteReceivableBaseDataUtil_15", "ebg-note-business"), "currency");
        receivableBaseDataRequest.put(ResManager.loadKDString("协议编号", "NoteReceivableBaseDataUtil_16", "ebg-note-business"), "contractNo");
        // The label itself documents the values: 0 for online and 1 for offline clearing, kept in
        // the autoAccept field.
        receivableBaseDataRequest.put(ResManager.loadKDString("清算标识（0线上，1线下）", "NoteReceivableBaseDataUtil_17", "ebg-note-business"), "autoAccept");
        receivableBaseDataRequest.put(ResManager.loadKDString("票据到期时间", "NoteReceivableBaseDataUtil_18", "ebg-note-business"), "dueDate");
        receivableBaseDataRequest.put(ResManager.loadKDString("出票日期", "NoteReceivableBaseDataUtil_19", "ebg-note-business"), "issueDate");
        receivableBaseDataRequest.put(ResManager.loadKDString("票据状态", "NoteReceivableBaseDataUtil_20", "ebg-note-business"), "noteStatus");
        receivableBaseDataRequest.put(ResManager.loadKDString("备注", "NoteReceivableBaseDataUtil_21", "ebg-note-business"), "explanation");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人账号", "NoteReceivableBaseDataUtil_22", "ebg-note-business"), "drawerAccNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人户名", "NoteReceivableBaseDataUtil_23", "ebg-note-business"), "drawerAccName");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人行联行号", "NoteReceivableBaseDataUtil_24", "ebg-note-business"), "drawerBankCnaps");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人行名", "NoteReceivableBaseDataUtil_25", "ebg-note-business"), "drawerBankName");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人账户开户行地址", "NoteReceivableBaseDataUtil_26", "ebg-note-business"), "drawerBankAddress");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人国家", "NoteReceivableBaseDataUtil_27", "ebg-note-business"), "drawerAccCountry");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人省份", "NoteReceivableBaseDataUtil_28", "ebg-note-business"), "drawerAccProvince");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人城市", "NoteReceivableBaseDataUtil_29", "ebg-note-business"), "drawerAccCity");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人信用等级", "NoteReceivableBaseDataUtil_30", "ebg-note-business"), "drawerCreditRatings");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人信用等级评级机构", "NoteReceivableBaseDataUtil_31", "ebg-note-business"), "drawerCreditRatingsAgency");
        receivableBaseDataRequest.put(ResManager.loadKDString("申请人信用等级评级到期日期", "NoteReceivableBaseDataUtil_32", "ebg-note-business"), "drawerCreditRatingsDueDate");
        // From here through the city entry, each label names both the acceptor and the receiving
        // account, and both readings map to the same acceptor-prefixed field. The city label pairs
        // with the receiving account's institution number.
        receivableBaseDataRequest.put(ResManager.loadKDString("承兑人账号/入账账号", "NoteReceivableBaseDataUtil_33", "ebg-note-business"), "acceptorAccNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("承兑人户名/入账账户名", "NoteReceivableBaseDataUtil_34", "ebg-note-business"), "acceptorAccName");
        receivableBaseDataRequest.put(ResManager.loadKDString("承兑人行号/入账账户行号", "NoteReceivableBaseDataUtil_35", "ebg-note-business"), "acceptorBankCnaps");
        receivableBaseDataRequest.put(ResManager.loadKDString("承兑人行名/入账账户行名", "NoteReceivableBaseDataUtil_36", "ebg-note-business"), "acceptorBankName");
        receivableBaseDataRequest.put(ResManager.loadKDString("承兑人开户行地址/入账账户地址", "NoteReceivableBaseDataUtil_37", "ebg-note-business"), "acceptorBankAddress");
        receivableBaseDataRequest.put(ResManager.loadKDString("承兑人国家/入账账户国家", "NoteReceivableBaseDataUtil_38", "ebg-note-business"), "acceptorAccCountry");
        receivableBaseDataRequest.put(ResManager.loadKDString("承兑人省份/入账账户省份", "NoteReceivableBaseDataUtil_39", "ebg-note-business"), "acceptorAccProvince");
        receivableBaseDataRequest.put(ResManager.loadKDString("承兑人城市/入账账户机构号", "NoteReceivableBaseDataUtil_40", "ebg-note-business"), "acceptorAccCity");
        receivableBaseDataRequest.put(ResManager.loadKDString("对手方账号", "NoteReceivableBaseDataUtil_41", "ebg-note-business"), "payeeAccNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("对手方账户名", "NoteReceivableBaseDataUtil_42", "ebg-note-business"), "payeeAccName");
        receivableBaseDataRequest.put(ResManager.loadKDString("对手方行号", "NoteReceivableBaseDataUtil_43", "ebg-note-business"), "payeeBankCnaps");
        receivableBaseDataRequest.put(ResManager.loadKDString("对手方行名", "NoteReceivableBaseDataUtil_44", "ebg-note-business"), "payeeBankName");
        receivableBaseDataRequest.put(ResManager.loadKDString("对手方开户行地址", "NoteReceivableBaseDataUtil_45", "ebg-note-business"), "payeeBankAddress");
        receivableBaseDataRequest.put(ResManager.loadKDString("对手方开户行国家", "NoteReceivableBaseDataUtil_46", "ebg-note-business"), "payeeCountry");
        receivableBaseDataRequest.put(ResManager.loadKDString("对手方开户行省份", "NoteReceivableBaseDataUtil_47", "ebg-note-business"), "payeeProvince");
        receivableBaseDataRequest.put(ResManager.loadKDString("对手方开户行城市", "NoteReceivableBaseDataUtil_48", "ebg-note-business"), "payeeCity");
        receivableBaseDataRequest.put(ResManager.loadKDString("银行业务参考号", "NoteReceivableBaseDataUtil_49", "ebg-note-business"), "bankRefKey");
        receivableBaseDataRequest.put(ResManager.loadKDString("银行业务日期", "NoteReceivableBaseDataUtil_50", "ebg-note-business"), "bankRefDate");
        receivableBaseDataRequest.put(ResManager.loadKDString("银行批次流水号", "NoteReceivableBaseDataUtil_51", "ebg-note-business"), "bankBatchSeqId");
        receivableBaseDataRequest.put(ResManager.loadKDString("银行明细流水号", "NoteReceivableBaseDataUtil_52", "ebg-note-business"), "bankDetailSeqId");
        receivableBaseDataRequest.put(ResManager.loadKDString("成功提交银行请求的时间", "NoteReceivableBaseDataUtil_53", "ebg-note-business"), "submitSuccessTime");
        // Generic labels for reserved1 to reserved3; the same field names receive second, specific
        // labels further down.
        receivableBaseDataRequest.put(ResManager.loadKDString("备用字段1", "NoteReceivableBaseDataUtil_54", "ebg-note-business"), "reserved1");
        receivableBaseDataRequest.put(ResManager.loadKDString("备用字段2", "NoteReceivableBaseDataUtil_55", "ebg-note-business"), "reserved2");
        receivableBaseDataRequest.put(ResManager.loadKDString("备用字段3", "NoteReceivableBaseDataUtil_56", "ebg-note-business"), "reserved3");
        receivableBaseDataRequest.put(ResManager.loadKDString("银企请求流水号", "NoteReceivableBaseDataUtil_57", "ebg-note-business"), "rqstSerialNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("银行响应流水号", "NoteReceivableBaseDataUtil_58", "ebg-note-business"), "rspSerialNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("备用字段4", "NoteReceivableBaseDataUtil_59", "ebg-note-business"), "reserved4");
        receivableBaseDataRequest.put(ResManager.loadKDString("批次序号（从1开始）", "NoteReceivableBaseDataUtil_60", "ebg-note-business"), "bankSerialNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("出票人账号", "NoteReceivableBaseDataUtil_61", "ebg-note-business"), "registerAcno");
        receivableBaseDataRequest.put(ResManager.loadKDString("出票人名称", "NoteReceivableBaseDataUtil_62", "ebg-note-business"), "registerNmae");
        receivableBaseDataRequest.put(ResManager.loadKDString("出票人银行", "NoteReceivableBaseDataUtil_63", "ebg-note-business"), "registerBankName");
        receivableBaseDataRequest.put(ResManager.loadKDString("业务类型", "NoteReceivableBaseDataUtil_64", "ebg-note-business"), "subBizType");
        // Same label text and resource ID as the issue date entry above. The put replaces the
        // stored value with an identical one, so the map still holds one issueDate entry for this
        // label.
        receivableBaseDataRequest.put(ResManager.loadKDString("出票日期", "NoteReceivableBaseDataUtil_19", "ebg-note-business"), "issueDate");
        receivableBaseDataRequest.put(ResManager.loadKDString("对方是否同行", "NoteReceivableBaseDataUtil_65", "ebg-note-business"), "isPayeeSameBank");
        // Kept apart from the counterparty same-bank flag just above; this one marks whether the
        // receiving side is at the same bank and has its own field.
        receivableBaseDataRequest.put(ResManager.loadKDString("入账方是否同行", "NoteReceivableBaseDataUtil_82", "ebg-note-business"), "isAcceptSameBank");
        receivableBaseDataRequest.put(ResManager.loadKDString("新系统出票标志", "NoteReceivableBaseDataUtil_66", "ebg-note-business"), "isNewECDS");
        receivableBaseDataRequest.put(ResManager.loadKDString("票据分包流转允许标志", "NoteReceivableBaseDataUtil_67", "ebg-note-business"), "grdBag");
        receivableBaseDataRequest.put(ResManager.loadKDString("子票区间开始序号", "NoteReceivableBaseDataUtil_68", "ebg-note-business"), "startNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("子票区间结束序号", "NoteReceivableBaseDataUtil_69", "ebg-note-business"), "endNo");
        receivableBaseDataRequest.put(ResManager.loadKDString("票据流通标志", "NoteReceivableBaseDataUtil_70", "ebg-note-business"), "cirStatus");
        receivableBaseDataRequest.put(ResManager.loadKDString("协商加填数", "NoteReceivableBaseDataUtil_71", "ebg-note-business"), "addDay");
        // The four labels from here reuse reserved1 to reserved4, which already have generic
        // labels above. A lookup by either label finds the same field. A reverse lookup from
        // reserved2, for example, meets both the generic label and the pledgee-category label.
        receivableBaseDataRequest.put(ResManager.loadKDString("提示付款是否逾期", "NoteReceivableBaseDataUtil_72", "ebg-note-business"), "reserved1");
        // The default text ends with a space, and the key is stored exactly as loaded. If the
        // loaded text keeps that trailing space, a caller matching this label must include it too.
        receivableBaseDataRequest.put(ResManager.loadKDString("质权人类别：1银行 2非银行 ", "NoteReceivableBaseDataUtil_73", "ebg-note-business"), "reserved2");
        receivableBaseDataRequest.put(ResManager.loadKDString("质权人开户机构/贴入行的机构号", "NoteReceivableBaseDataUtil_74", "ebg-note-business"), "reserved3");
        receivableBaseDataRequest.put(ResManager.loadKDString("质权银行机构名称", "NoteReceivableBaseDataUtil_75", "ebg-note-business"), "reserved4");
        receivableBaseDataRequest.put(ResManager.loadKDString("贴现利息", "NoteReceivableBaseDataUtil_76", "ebg-note-business"), "interest");
        // Holds the whole sub-note range as one field, next to the separate startNo and endNo
        // entries above; the table keeps both forms as distinct fields.
        receivableBaseDataRequest.put(ResManager.loadKDString("子票区间", "NoteReceivableBaseDataUtil_77", "ebg-note-business"), "subRange");
        receivableBaseDataRequest.put(ResManager.loadKDString("付息比例", "NoteReceivableBaseDataUtil_78", "ebg-note-business"), "disRedRate");
        receivableBaseDataRequest.put(ResManager.loadKDString("结算方式", "NoteReceivableBaseDataUtil_79", "ebg-note-business"), "settleWay");
        receivableBaseDataRequest.put(ResManager.loadKDString("清算类型", "NoteReceivableBaseDataUtil_80", "ebg-note-business"), "clearType");
        receivableBaseDataRequest.put(ResManager.loadKDString("票据包完整金额", "NoteReceivableBaseDataUtil_81", "ebg-note-business"), "draftAmount");

        // Response entries use the same resource IDs as their matching request entries. So, for a
        // given language, both maps share identical label text for a shared field, and a label
        // found in one map resolves the same way in the other.
        receivableBaseDataResponse.put(ResManager.loadKDString("银行业务日期", "NoteReceivableBaseDataUtil_50", "ebg-note-business"), "bankRefDate");
        receivableBaseDataResponse.put(ResManager.loadKDString("银行业务参考号", "NoteReceivableBaseDataUtil_49", "ebg-note-business"), "bankRefKey");
        receivableBaseDataResponse.put(ResManager.loadKDString("票号", "NoteReceivableBaseDataUtil_4", "ebg-note-business"), "billNo");
        receivableBaseDataResponse.put(ResManager.loadKDString("子票区间开始序号", "NoteReceivableBaseDataUtil_68", "ebg-note-business"), "startNo");
        receivableBaseDataResponse.put(ResManager.loadKDString("子票区间结束序号", "NoteReceivableBaseDataUtil_69", "ebg-note-business"), "endNo");
        receivableBaseDataResponse.put(ResManager.loadKDString("票据流通标志", "NoteReceivableBaseDataUtil_70", "ebg-note-business"), "cirStatus");
        receivableBaseDataResponse.put(ResManager.loadKDString("票据状态", "NoteReceivableBaseDataUtil_20", "ebg-note-business"), "noteStatus");
        receivableBaseDataResponse.put(ResManager.loadKDString("银企请求流水号", "NoteReceivableBaseDataUtil_57", "ebg-note-business"), "rqstSerialNo");
        receivableBaseDataResponse.put(ResManager.loadKDString("银行响应流水号", "NoteReceivableBaseDataUtil_58", "ebg-note-business"), "rspSerialNo");
        receivableBaseDataResponse.put(ResManager.loadKDString("备用字段1", "NoteReceivableBaseDataUtil_54", "ebg-note-business"), "reserved1");
        receivableBaseDataResponse.put(ResManager.loadKDString("备用字段2", "NoteReceivableBaseDataUtil_55", "ebg-note-business"), "reserved2");
        receivableBaseDataResponse.put(ResManager.loadKDString("备用字段3", "NoteReceivableBaseDataUtil_56", "ebg-note-business"), "reserved3");
        receivableBaseDataResponse.put(ResManager.loadKDString("备用字段4", "NoteReceivableBaseDataUtil_59", "ebg-note-business"), "reserved4");
        receivableBaseDataResponse.put(ResManager.loadKDString("子票区间", "NoteReceivableBaseDataUtil_77", "ebg-note-business"), "subRange");
    }

    /**
     * Returns the static map itself, not a copy. A put or remove by any caller changes what every
     * later caller of this getter sees, and the class never rebuilds the map.
     */
    public static Map<String, String> getreceivableBaseDataRequest() {
        return receivableBaseDataRequest;
    }

    /**
     * Returns the shared response map itself in the same way, so changes made through it persist
     * for all later callers.
     */
    public static Map<String, String> getreceivableBaseDataResponse() {
        return receivableBaseDataResponse;
    }
}
