/*
 * Builds two fixed lookup tables that turn a localized field label into a camelCase field
 * identifier, one for request fields and one for response fields. A static initializer fills both
 * HashMaps once, when the class is first initialized, by resolving each label through
 * ResManager.loadKDString with a resource key and the ebg-note-business project. The keys are
 * therefore whatever text those calls return at that moment. The two getters hand out the maps
 * themselves, and lookups match the exact label text, so a label in another language or with
 * different spacing finds nothing and get returns null.
 */
package kd.ebg.note.business.BaseData;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds only static state and static accessors, with no instance members, so callers use it
 * through the class and never need an object of it.
 */
public class NoteSideBaseDataUtil {
    /**
     * Request-side table whose key is the resolved label text and whose value is the identifier. A
     * HashMap keeps one value per key, so if two puts below resolve to the same label text the
     * later put replaces the earlier one. Several labels may share one value, as subRange does.
     */
    private static Map<String,String> sideBaseDataRequest = new HashMap<String,String>();
    /**
     * Response-side table, kept apart from the request table so the same identifier can appear in
     * both without the entries interfering; remark is a value in each, under different labels and
     * resource keys.
     */
    private static Map<String,String> sideBaseDataResponse = new HashMap<String,String>();
    static {
        // Each entry passes the default Chinese text, a resource key and the project name.
        // ResManager resolves it during class initialization, so the keys reflect the language in
        // effect then and stay the same if the language changes later. Iterating the HashMap does
        // not follow this insertion order.
        sideBaseDataRequest.put(ResManager.loadKDString("账号", "NoteSideBaseDataUtil_52",
                "ebg-note-business", new Object[0]),"accno");
        sideBaseDataRequest.put(ResManager.loadKDString("票据号", "NoteSideBaseDataUtil_0",
                "ebg-note-business", new Object[0]),"noteNo");
        sideBaseDataRequest.put(ResManager.loadKDString("子区间号", "NoteSideBaseDataUtil_1",
                "ebg-note-business", new Object[0]),"subRange");
        sideBaseDataRequest.put(ResManager.loadKDString("金额", "NoteSideBaseDataUtil_2",
                "ebg-note-business", new Object[0]),"amount");
        sideBaseDataRequest.put(ResManager.loadKDString("票据类型", "NoteSideBaseDataUtil_3",
                "ebg-note-business", new Object[0]),"draftType");
        sideBaseDataRequest.put(ResManager.loadKDString("申请人名称", "NoteSideBaseDataUtil_4",
                "ebg-note-business", new Object[0]),"applicantAcName");
        sideBaseDataRequest.put(ResManager.loadKDString("申请人账号", "NoteSideBaseDataUtil_5",
                "ebg-note-business", new Object[0]),"applicantAcNo");
        sideBaseDataRequest.put(ResManager.loadKDString("申请人银行名称", "NoteSideBaseDataUtil_6",
                "ebg-note-business", new Object[0]),"applicantBankName");
        sideBaseDataRequest.put(ResManager.loadKDString("申请人行号", "NoteSideBaseDataUtil_7",
                "ebg-note-business", new Object[0]),"applicantBankCnaps");
        sideBaseDataRequest.put(ResManager.loadKDString("处理机构", "NoteSideBaseDataUtil_8",
                "ebg-note-business", new Object[0]),"disposeORG");
        sideBaseDataRequest.put(ResManager.loadKDString("申请日期", "NoteSideBaseDataUtil_9",
                "ebg-note-business", new Object[0]),"applicationDate");
        sideBaseDataRequest.put(ResManager.loadKDString("业务编码", "NoteSideBaseDataUtil_10",
                "ebg-note-business", new Object[0]),"businessCode");
        sideBaseDataRequest.put(ResManager.loadKDString("银行参考号", "NoteSideBaseDataUtil_11",
                "ebg-note-business", new Object[0]),"bankRefKey");
        sideBaseDataRequest.put(ResManager.loadKDString("银行参考日期", "NoteSideBaseDataUtil_12",
                "ebg-note-business", new Object[0]),"bankRefDate");
        sideBaseDataRequest.put(ResManager.loadKDString("币别", "NoteSideBaseDataUtil_13",
                "ebg-note-business", new Object[0]),"currency");
        sideBaseDataRequest.put(ResManager.loadKDString("票据出票日期", "NoteSideBaseDataUtil_14",
                "ebg-note-business", new Object[0]),"issueDate");
        sideBaseDataRequest.put(ResManager.loadKDString("票据到期日期", "NoteSideBaseDataUtil_15",
                "ebg-note-business", new Object[0]),"dueDate");
        sideBaseDataRequest.put(ResManager.loadKDString("票据状态", "NoteSideBaseDataUtil_16",
                "ebg-note-business", new Object[0]),"noteStatus");
        sideBaseDataRequest.put(ResManager.loadKDString("转让标记", "NoteSideBaseDataUtil_17",
                "ebg-note-business", new Object[0]),"transferFlag");
        sideBaseDataRequest.put(ResManager.loadKDString("发票号码", "NoteSideBaseDataUtil_18",
                "ebg-note-business", new Object[0]),"invoiceNumer");
        sideBaseDataRequest.put(ResManager.loadKDString("协议号码", "NoteSideBaseDataUtil_19",
                "ebg-note-business", new Object[0]),"contractNumber");
        sideBaseDataRequest.put(ResManager.loadKDString("摘要", "NoteSideBaseDataUtil_20",
                "ebg-note-business", new Object[0]),"explain");
        sideBaseDataRequest.put(ResManager.loadKDString("备注", "NoteSideBaseDataUtil_21",
                "ebg-note-business", new Object[0]),"remark");
        sideBaseDataRequest.put(ResManager.loadKDString("上一持票人名称", "NoteSideBaseDataUtil_22",
                "ebg-note-business", new Object[0]),"preHolderName");
        sideBaseDataRequest.put(ResManager.loadKDString("出票人账号", "NoteSideBaseDataUtil_23",
                "ebg-note-business", new Object[0]),"drawerAccNo");
        sideBaseDataRequest.put(ResManager.loadKDString("出票人户名", "NoteSideBaseDataUtil_24",
                "ebg-note-business", new Object[0]),"drawerAccName");
        sideBaseDataRequest.put(ResManager.loadKDString("出票人银行名", "NoteSideBaseDataUtil_25",
                "ebg-note-business", new Object[0]),"drawerBankName");
        sideBaseDataRequest.put(ResManager.loadKDString("出票人行号", "NoteSideBaseDataUtil_26",
                "ebg-note-business", new Object[0]),"drawerCnapsCode");
        sideBaseDataRequest.put(ResManager.loadKDString("承兑人账号", "NoteSideBaseDataUtil_27",
                "ebg-note-business", new Object[0]),"acceptorAccNo");
        sideBaseDataRequest.put(ResManager.loadKDString("承兑人户名", "NoteSideBaseDataUtil_28",
                "ebg-note-business", new Object[0]),"acceptorAccName");
        sideBaseDataRequest.put(ResManager.loadKDString("承兑人银行名", "NoteSideBaseDataUtil_29",
                "ebg-note-business", new Object[0]),"acceptorBankName");
        sideBaseDataRequest.put(ResManager.loadKDString("承兑人行号", "NoteSideBaseDataUtil_30",
                "ebg-note-business", new Object[0]),"acceptorCnapsCode");
        sideBaseDataRequest.put(ResManager.loadKDString("收款人账号", "NoteSideBaseDataUtil_31",
                "ebg-note-business", new Object[0]),"payeeAccNo");
        sideBaseDataRequest.put(ResManager.loadKDString("收款人户名", "NoteSideBaseDataUtil_32",
                "ebg-note-business", new Object[0]),"payeeAccName");
        sideBaseDataRequest.put(ResManager.loadKDString("收款人银行名", "NoteSideBaseDataUtil_33",
                "ebg-note-business", new Object[0]),"payeeBankName");
        sideBaseDataRequest.put(ResManager.loadKDString("收款人行号", "NoteSideBaseDataUtil_34",
                "ebg-note-business", new Object[0]),"payeeCnapsCode");
        sideBaseDataRequest.put(ResManager.loadKDString("持票人账号", "NoteSideBaseDataUtil_35",
                "ebg-note-business", new Object[0]),"holderAccNo");
        sideBaseDataRequest.put(ResManager.loadKDString("持票人银行名", "NoteSideBaseDataUtil_36",
                "ebg-note-business", new Object[0]),"holderBankName");
        sideBaseDataRequest.put(ResManager.loadKDString("持票人行号", "NoteSideBaseDataUtil_37",
                "ebg-note-business", new Object[0]),"holderCnapsCode");
        sideBaseDataRequest.put(ResManager.loadKDString("票据分包流转允许标志", "NoteSideBaseDataUtil_38",
                "ebg-note-business", new Object[0]),"grdBag");
        sideBaseDataRequest.put(ResManager.loadKDString("子票区间开始序号", "NoteSideBaseDataUtil_39",
                "ebg-note-business", new Object[0]),"startNo");
        sideBaseDataRequest.put(ResManager.loadKDString("子票区间结束序号", "NoteSideBaseDataUtil_40",
                "ebg-note-business", new Object[0]),"endNo");
        sideBaseDataRequest.put(ResManager.loadKDString("票据流通标志", "NoteSideBaseDataUtil_41",
                "ebg-note-business", new Object[0]),"cirStatus");
        sideBaseDataRequest.put(ResManager.loadKDString("预留字段1", "NoteSideBaseDataUtil_42",
                "ebg-note-business", new Object[0]),"reserved1");
        sideBaseDataRequest.put(ResManager.loadKDString("预留字段2", "NoteSideBaseDataUtil_43",
                "ebg-note-business", new Object[0]),"reserved2");
        sideBaseDataRequest.put(ResManager.loadKDString("预留字段3", "NoteSideBaseDataUtil_44",
                "ebg-note-business", new Object[0]),"reserved3");
        // Uses a resource key from the NoteDetailBaseDataUtil numbering rather than this class's
        // own. It adds a second label for subRange beside the 子区间号 entry above, so either label
        // yields the same identifier.
        sideBaseDataRequest.put(ResManager.loadKDString("子票区间", "NoteDetailBaseDataUtil_8",
                "ebg-note-business", new Object[0]),"subRange");


        // Response entries start here; their resource keys continue after the request block's _44,
        // from _45 to _51, while _52 is used by the first request entry.
        sideBaseDataResponse.put(ResManager.loadKDString("发起方名称", "NoteSideBaseDataUtil_45",
                "ebg-note-business", new Object[0]),"initiatorName");
        sideBaseDataResponse.put(ResManager.loadKDString("发起方行号", "NoteSideBaseDataUtil_46",
                "ebg-note-business", new Object[0]),"initiatorBankCnaps");
        sideBaseDataResponse.put(ResManager.loadKDString("发起方账号", "NoteSideBaseDataUtil_47",
                "ebg-note-business", new Object[0]),"initiatorAcNo");
        sideBaseDataResponse.put(ResManager.loadKDString("对手方名称", "NoteSideBaseDataUtil_48",
                "ebg-note-business", new Object[0]),"opponentName");
        sideBaseDataResponse.put(ResManager.loadKDString("对手方账号", "NoteSideBaseDataUtil_49",
                "ebg-note-business", new Object[0]),"opponentBankCnaps");
        sideBaseDataResponse.put(ResManager.loadKDString("签收日期", "NoteSideBaseDataUtil_50",
                "ebg-note-business", new Object[0]),"signDate");
        // Because the two tables are separate maps, this 备注信息 label and the request table's 备注
        // label both map to remark without either overwriting the other.
        sideBaseDataResponse.put(ResManager.loadKDString("备注信息", "NoteSideBaseDataUtil_51",
                "ebg-note-business", new Object[0]),"remark");
    }
    /**
     * Returns the shared map itself rather than a copy, so a put or remove by any caller changes
     * what every later caller sees for the rest of the class's life.
     */
    public static Map<String,String> getsideBaseDataRequest(){return sideBaseDataRequest;}
    /**
     * Returns the live response map in the same way, and a label that is not in it gives null from
     * get.
     */
    public static Map<String,String> getSideBaseDataResponse(){return sideBaseDataResponse;}
}
