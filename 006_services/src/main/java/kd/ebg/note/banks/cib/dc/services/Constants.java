/*
 * Holds the fixed codes and labels used by this commercial-draft bank channel: string codes for
 * the draft operations and the two party roles, a lookup table from draft-status codes to display
 * text, and two enums for the processing status of outgoing and incoming business. Callers look a
 * status code up in BILLSTATUSMAP to get its label. Callers use the enums to turn a two-digit
 * processing code into a label or back. Display text is read through ResManager or
 * MultiLangEnumBridge with a resource key and the "ebg-note-banks-cib-dc" project, so the Chinese
 * literals are the default text for those keys.
 */
package kd.ebg.note.banks.cib.dc.services;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Only static constants and nested enums; nothing here keeps mutable state of its own apart from
 * the map below.
 */
public final class Constants {

    /**
     * Operation codes are plain two-character strings, as the inline comments show (register,
     * accept, sign for receipt, cancel, discount, endorse, present for payment, overdue
     * presentment, pledge, release pledge); they must match the bank's codes exactly, including
     * the leading zero.
     */
    public final static String REGISTER = "02";       //登记

    public final static String ACCEPT = "03";         //承兑

    public final static String RECIVE = "05";         //签收

    public final static String REVOCATION = "06";         //注销

    public final static String DISCOUNT = "09";         //贴现

    public final static String ENDORSE = "07";     //背书

    public final static String PAYMENT = "17";     //提示付款

    public final static String LATEPAYMENT = "18";     //逾期提示付款

    public final static String PLEDGE = "15";     //质押

    public final static String REPLEDGE = "16";     //解除质押

    /**
     * Party-role codes, requesting side and receiving side; they share the same string space as
     * the operation codes above, so a bare "02" means nothing without knowing which field it came
     * from.
     */
    public final static String INITIATOR = "01";    //请求方

    public final static String RECEIVER = "02";    //接收方


    /**
     * Built with double-brace initialisation, an anonymous HashMap subclass whose instance
     * initialiser runs every put once, when Constants is first loaded. The labels are therefore
     * fetched a single time and stored as strings. The enums below instead call loadKDString on
     * every getName. A code not in the table gives null from get, not an empty string.
     */
    public final static  Map<String ,String > BILLSTATUSMAP = new HashMap<String ,String >(){{
        put("10004", ResManager.loadKDString("出票已登记","Constants_0", "ebg-note-banks-cib-dc",new Object[0]) );
        put("20001", ResManager.loadKDString("提示承兑待签收","Constants_1", "ebg-note-banks-cib-dc",new Object[0]) );
        put("20006", ResManager.loadKDString("提示承兑已签收","Constants_2", "ebg-note-banks-cib-dc",new Object[0]) );
        put("30001", ResManager.loadKDString("提示收票待签收","Constants_3", "ebg-note-banks-cib-dc",new Object[0]) );
        put("30006", ResManager.loadKDString("提示收票已签收","Constants_4", "ebg-note-banks-cib-dc",new Object[0]) );
        // Keys are matched as exact strings, so short codes such as "2", "0" and "26" only match
        // when the bank sends them unpadded; "02" or "000000" would not find these entries.
        put("2", ResManager.loadKDString("票据已作废","Constants_5", "ebg-note-banks-cib-dc",new Object[0]) );
        put("100001", ResManager.loadKDString("背书待签收","Constants_6", "ebg-note-banks-cib-dc",new Object[0]) );
        put("100006", ResManager.loadKDString("背书已签收","Constants_7", "ebg-note-banks-cib-dc",new Object[0]) );
        // Within each six-digit family the labels pair the same ending with the same stage: for
        // example 110101, 130101 and 150101 are all "pending signature", and 110106, 130106 and
        // 150106 are all "signed". A new family code should follow the label text, not this
        // pattern, since some families use other endings such as 110216 or 180020.
        put("110101", ResManager.loadKDString("买断式贴现待签收","Constants_8", "ebg-note-banks-cib-dc",new Object[0]) );
        put("110103", ResManager.loadKDString("买断式贴现已签收待清算","Constants_9", "ebg-note-banks-cib-dc",new Object[0]) );
        put("110105", ResManager.loadKDString("买断式贴现已签收已排队","Constants_10", "ebg-note-banks-cib-dc",new Object[0]) );
        put("110106", ResManager.loadKDString("买断式贴现已签收","Constants_11", "ebg-note-banks-cib-dc",new Object[0]) );
        put("110201", ResManager.loadKDString("回购式贴现待签收","Constants_12", "ebg-note-banks-cib-dc",new Object[0]) );
        put("110203", ResManager.loadKDString("回购式贴现已签收待清算","Constants_13", "ebg-note-banks-cib-dc",new Object[0]) );
        put("110205", ResManager.loadKDString("回购式贴现已签收已排队","Constants_14", "ebg-note-banks-cib-dc",new Object[0]) );
        put("110206", ResManager.loadKDString("回购式贴现已签收","Constants_15", "ebg-note-banks-cib-dc",new Object[0]) );
        put("110216", ResManager.loadKDString("回购式贴现已至赎回开放日","Constants_16", "ebg-note-banks-cib-dc",new Object[0]) );
        put("110218", ResManager.loadKDString("回购式贴现已逾赎回截止日","Constants_17", "ebg-note-banks-cib-dc",new Object[0]) );
        put("120001", ResManager.loadKDString("回购式贴现赎回待签收","Constants_18", "ebg-note-banks-cib-dc",new Object[0]) );
        put("120003", ResManager.loadKDString("回购式贴现赎回已签收待清算","Constants_19", "ebg-note-banks-cib-dc",new Object[0]) );
        put("120005", ResManager.loadKDString("回购式贴现赎回已签收已排队","Constants_20", "ebg-note-banks-cib-dc",new Object[0]) );
        put("120006", ResManager.loadKDString("回购式贴现赎回已签收","Constants_21", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130101", ResManager.loadKDString("买断式转贴现待签收","Constants_22", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130103", ResManager.loadKDString("买断式转贴现已签收待清算","Constants_23", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130105", ResManager.loadKDString("买断式转贴现已签收已排队","Constants_24", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130106", ResManager.loadKDString("买断式转贴现已签收","Constants_25", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130201", ResManager.loadKDString("回购式转贴现待签收","Constants_26", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130203", ResManager.loadKDString("回购式转贴现已签收待清算","Constants_27", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130205", ResManager.loadKDString("回购式转贴现已签收已排队","Constants_28", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130206", ResManager.loadKDString("回购式转贴现已签收","Constants_29", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130216", ResManager.loadKDString("回购式转贴现已至赎回开放日","Constants_30", "ebg-note-banks-cib-dc",new Object[0]) );
        put("130218", ResManager.loadKDString("回购式转贴现已逾赎回截止日","Constants_31", "ebg-note-banks-cib-dc",new Object[0]) );
        put("140001", ResManager.loadKDString("回购式转贴现赎回待签收","Constants_32", "ebg-note-banks-cib-dc",new Object[0]) );
        put("140003", ResManager.loadKDString("回购式转贴现赎回已签收待清算","Constants_33", "ebg-note-banks-cib-dc",new Object[0]) );
        put("140005", ResManager.loadKDString("回购式转贴现赎回已签收已排队","Constants_34", "ebg-note-banks-cib-dc",new Object[0]) );
        put("140006", ResManager.loadKDString("回购式转贴现赎回已签收","Constants_35", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150101", ResManager.loadKDString("买断式再贴现待签收","Constants_36", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150103", ResManager.loadKDString("买断式再贴现已签收待清算","Constants_37", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150105", ResManager.loadKDString("买断式再贴现已签收已排队","Constants_38", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150106", ResManager.loadKDString("买断式再贴现已签收","Constants_39", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150201", ResManager.loadKDString("回购式再贴现待签收","Constants_40", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150203", ResManager.loadKDString("回购式再贴现已签收待清算","Constants_41", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150205", ResManager.loadKDString("回购式再贴现已签收已排队","Constants_42", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150206", ResManager.loadKDString("回购式再贴现已签收","Constants_43", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150216", ResManager.loadKDString("回购式再贴现已至赎回开放日","Constants_44", "ebg-note-banks-cib-dc",new Object[0]) );
        put("150218", ResManager.loadKDString("回购式再贴现已逾赎回截止日","Constants_45", "ebg-note-banks-cib-dc",new Object[0]) );
        put("160001", ResManager.loadKDString("回购式再贴现赎回待签收","Constants_46", "ebg-note-banks-cib-dc",new Object[0]) );
        put("160003", ResManager.loadKDString("回购式再贴现赎回已签收待清算","Constants_47", "ebg-note-banks-cib-dc",new Object[0]) );
        put("160005", ResManager.loadKDString("回购式再贴现赎回已签收已排队","Constants_48", "ebg-note-banks-cib-dc",new Object[0]) );
        put("160006", ResManager.loadKDString("回购式再贴现赎回已签收","Constants_49", "ebg-note-banks-cib-dc",new Object[0]) );
        put("180001", ResManager.loadKDString("质押待签收","Constants_50", "ebg-note-banks-cib-dc",new Object[0]) );
        put("180006", ResManager.loadKDString("质押已签收","Constants_51", "ebg-note-banks-cib-dc",new Object[0]) );
        put("180020", ResManager.loadKDString("质押已至票据到期日","Constants_52", "ebg-note-banks-cib-dc",new Object[0]) );
        put("190001", ResManager.loadKDString("质押解除待签收","Constants_53", "ebg-note-banks-cib-dc",new Object[0]) );
        put("190006", ResManager.loadKDString("质押解除已签收","Constants_54", "ebg-note-banks-cib-dc",new Object[0]) );
        put("170001", ResManager.loadKDString("保证待签收","Constants_55", "ebg-note-banks-cib-dc",new Object[0]) );
        put("200001", ResManager.loadKDString("提示付款待签收","Constants_56", "ebg-note-banks-cib-dc",new Object[0]) );
        put("200003", ResManager.loadKDString("提示付款已签收待清算","Constants_57", "ebg-note-banks-cib-dc",new Object[0]) );
        put("200005", ResManager.loadKDString("提示付款已签收已排队","Constants_58", "ebg-note-banks-cib-dc",new Object[0]) );
        // Key "0" is the settled state; it sits between the presentment entries but order is
        // irrelevant in a HashMap.
        put("0", ResManager.loadKDString("票据已结清","Constants_59", "ebg-note-banks-cib-dc",new Object[0]) );
        // The three dishonour codes differ only in whether recourse is allowed and against whom,
        // as the bracketed label text states; the overdue-presentment family below has only the
        // first two variants.
        put("200312", ResManager.loadKDString("提示付款已拒付（可拒付追索，只能追出票人，承兑人及其保证人）","Constants_60", "ebg-note-banks-cib-dc",new Object[0]) );
        put("200412", ResManager.loadKDString("提示付款已拒付（可拒付追索，可以追所有人）","Constants_61", "ebg-note-banks-cib-dc",new Object[0]) );
        put("200512", ResManager.loadKDString("提示付款已拒付（不可进行拒付追索）","Constants_62", "ebg-note-banks-cib-dc",new Object[0]) );
        put("210001", ResManager.loadKDString("逾期提示付款待签收","Constants_63", "ebg-note-banks-cib-dc",new Object[0]) );
        put("210003", ResManager.loadKDString("逾期提示付款已签收待清算","Constants_64", "ebg-note-banks-cib-dc",new Object[0]) );
        put("210005", ResManager.loadKDString("逾期提示付款已签收已排队","Constants_65", "ebg-note-banks-cib-dc",new Object[0]) );
        put("210312", ResManager.loadKDString("逾期提示付款已拒付（可拒付追索，只能追出票人，承兑人及其保证人）","Constants_66", "ebg-note-banks-cib-dc",new Object[0]) );
        put("210412", ResManager.loadKDString("逾期提示付款已拒付（可拒付追索，可以追所有人）","Constants_67", "ebg-note-banks-cib-dc",new Object[0]) );
        put("220607", ResManager.loadKDString("拒付追索待清偿","Constants_68", "ebg-note-banks-cib-dc",new Object[0]) );
        put("230601", ResManager.loadKDString("拒付追索同意清偿待签收","Constants_69", "ebg-note-banks-cib-dc",new Object[0]) );
        put("230606", ResManager.loadKDString("拒付追索同意清偿已签收","Constants_70", "ebg-note-banks-cib-dc",new Object[0]) );
        put("220707", ResManager.loadKDString("非拒付追索待清偿","Constants_71", "ebg-note-banks-cib-dc",new Object[0]) );
        put("220710", ResManager.loadKDString("非拒付追索已撤销","Constants_72", "ebg-note-banks-cib-dc",new Object[0]) );
        put("230701", ResManager.loadKDString("非拒付追索同意清偿待签收","Constants_73", "ebg-note-banks-cib-dc",new Object[0]) );
        put("230706", ResManager.loadKDString("非拒付追索同意清偿已签收","Constants_74", "ebg-note-banks-cib-dc",new Object[0]) );
        put("250001", ResManager.loadKDString("央行卖票待签收","Constants_75", "ebg-note-banks-cib-dc",new Object[0]) );
        put("250003", ResManager.loadKDString("央行卖票已签收待清算","Constants_76", "ebg-note-banks-cib-dc",new Object[0]) );
        put("250005", ResManager.loadKDString("央行卖票已签收已排队","Constants_77", "ebg-note-banks-cib-dc",new Object[0]) );
        put("250006", ResManager.loadKDString("央行卖票已签收","Constants_78", "ebg-note-banks-cib-dc",new Object[0]) );
        put("26", ResManager.loadKDString("已逾票据权利失效日","Constants_79", "ebg-note-banks-cib-dc",new Object[0])  );
        // Two non-numeric keys cover a draft still waiting for its number and an invalid draft, so
        // callers can see letter codes as well as digits.
        put("AAAAAA", ResManager.loadKDString("等待生成票据号码","Constants_80", "ebg-note-banks-cib-dc",new Object[0]) );
        put("BBBBBB", ResManager.loadKDString("无效","Constants_81", "ebg-note-banks-cib-dc",new Object[0]));
    }};


    /**
     * Processing status of business sent by this side, from entered through sent, confirmed,
     * signed or rejected, to cleared or clearing failed, each with a two-digit code and a
     * multilingual label.
     */
    public enum SendDealStatus {

        ENTERED("01", new MultiLangEnumBridge("已录入", "Constants_82", "ebg-note-banks-cib-dc")),
        SEND("02", new MultiLangEnumBridge("已发送", "Constants_83", "ebg-note-banks-cib-dc")),
        SENDCONFIRMED("03", new MultiLangEnumBridge("发送已确认", "Constants_84", "ebg-note-banks-cib-dc")),
        SENDCONFIRMEDFAIL("04", new MultiLangEnumBridge("发送已确认失败", "Constants_85", "ebg-note-banks-cib-dc")),
        SIGNED("05", new MultiLangEnumBridge("已签收", "Constants_86", "ebg-note-banks-cib-dc")),
        REJECTED("06", new MultiLangEnumBridge("已拒绝", "Constants_87", "ebg-note-banks-cib-dc")),
        LIQUIDATED("07", new MultiLangEnumBridge("已清算", "Constants_88", "ebg-note-banks-cib-dc")),
        LIQUIDATEDFAIL("08", new MultiLangEnumBridge("已清算失败", "Constants_89", "ebg-note-banks-cib-dc"));

        /**
         * Two-digit code carried in bank messages; unique within this enum but reused with a
         * different meaning in receiveDealStatus, so "02" is SEND here and SIGNED there.
         */
        private final String value;
        /**
         * Kept as the bridge object rather than a resolved string, so the text is looked up each
         * time getName runs.
         */
        private final MultiLangEnumBridge name;

        SendDealStatus(String value, MultiLangEnumBridge name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }
        /**
         * Returns the text from MultiLangEnumBridge.loadKDString at the moment of the call, not a
         * cached value.
         */
        public String getName() {
            return name.loadKDString();
        }

        /**
         * Linear scan comparing against each constant's current label text; the name must equal
         * that text exactly. Because every label in this enum is distinct, the first match is the
         * only one. No match, including a null name, returns "".
         */
        public static String getValueByName(String name) {
            for(SendDealStatus s:SendDealStatus.values()){
                if(s.getName().equals(name)){
                    return s.getValue();
                }
            }
            return "";
        }

        /**
         * Scans the constants for the code, e.g. "05" returns the SIGNED label, and an unknown
         * code such as "09" returns "". The argument is the receiver of equals, so a null value
         * throws NullPointerException rather than returning "".
         */
        public static String getNameByValue(String value) {
            for(SendDealStatus s:SendDealStatus.values()){
                if(value.equals(s.getValue())){
                    return s.getName();
                }
            }
            return "";
        }
    }

    /**
     * Processing status of business received by this side: not signed, signed, rejected,
     * confirmed, rejection confirmed, cleared, clearing failed and sorting failed, coded "01" to
     * "08".
     */
    public enum receiveDealStatus {

        NOTSIGNED("01",new MultiLangEnumBridge("未签收", "Constants_90", "ebg-note-banks-cib-dc")),
        /**
         * SIGNED, REJECTED, LIQUIDATED and LIQUIDATEDFAIL reuse the resource keys Constants_86 to
         * Constants_89 of SendDealStatus, so changing one translation changes both enums; their
         * codes still differ, e.g. LIQUIDATED is "07" when sending and "06" when receiving.
         */
        SIGNED("02",new MultiLangEnumBridge("已签收", "Constants_86", "ebg-note-banks-cib-dc")),
        REJECTED("03",new MultiLangEnumBridge("已拒绝", "Constants_87", "ebg-note-banks-cib-dc")),
        CONFIRMED("04",new MultiLangEnumBridge("已确认", "Constants_91", "ebg-note-banks-cib-dc")),
        REJECTIONCONFIRMED("05",new MultiLangEnumBridge("驳回已确认", "Constants_92", "ebg-note-banks-cib-dc")),
        LIQUIDATED("06",new MultiLangEnumBridge("已清算", "Constants_88", "ebg-note-banks-cib-dc")),
        LIQUIDATEDFAIL("07",new MultiLangEnumBridge("已清算失败", "Constants_89", "ebg-note-banks-cib-dc")),
        CLEAREDFAILED("08",new MultiLangEnumBridge("已清分失败", "Constants_93", "ebg-note-banks-cib-dc"));
        /**
         * Code and label fields work as in SendDealStatus: the code is fixed, and the label is
         * resolved from the bridge on each getName.
         */
        private final String value;
        private final MultiLangEnumBridge name;

        receiveDealStatus(String value, MultiLangEnumBridge name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name.loadKDString();
        }

        /**
         * Same label-to-code scan as in SendDealStatus; labels are distinct here too, and a name
         * that matches none, including null, returns "".
         */
        public static String getValueByName(String name) {
            for(receiveDealStatus s:receiveDealStatus.values()){
                if(s.getName().equals(name)){
                    return s.getValue();
                }
            }
            return "";
        }

        /**
         * Code-to-label scan; "08" gives the sorting-failed label, an unknown code gives "", and a
         * null value throws NullPointerException because value.equals is called on it.
         */
        public static String getNameByValue(String value) {
            for(receiveDealStatus s:receiveDealStatus.values()){
                if(value.equals(s.getValue())){
                    return s.getName();
                }
            }
            return "";
        }
    }


}
