/*
 * Enumerates the states of a payment detail, from internal packaging and resend states through
 * submission, bank result and error states, each carrying an int id, an English name and a
 * MultiLangEnumBridge label. Three static lookups scan values() in declaration order and map an
 * id, an English name or a label back to a constant, returning ERROR when nothing matches.
 */
package kd.ebg.note.common.entity.biz.status;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 付款明细处状态
 */
public enum PaymentState {
    /* 内部状态---begin */
    INITIAL(0, "INITIAL", new MultiLangEnumBridge("尚未处理,还未打包", "PaymentState_0", "ebg-note-common")),
    SEND_FAIL_TO_RESEND(1, "SEND_FAIL_TO_RESEND", new MultiLangEnumBridge("发送失败,需要重发", "PaymentState_1", "ebg-note-common")),
    KNOWN_BANK_ERROR_TO_RESEND(2, "KNOWN_BANK_ERROR_TO_RESEND", new MultiLangEnumBridge("已知的银行处理出错的情况,需要重发", "PaymentState_2", "ebg-note-common")),
    MANUAL_CTRL_RESEND(3, "MANUAL_CTRL_RESEND", new MultiLangEnumBridge("人工干预,需要重发", "PaymentState_3", "ebg-note-common")),

    /**
     * Ids are not contiguous (4 to 6 and 8 are unused, ERROR is -1 and MIDDLE is 99), so look
     * constants up with getEnumById rather than by ordinal or array index.
     */
    PACKAGED(7, "PACKAGED", new MultiLangEnumBridge("完成打包,准备提交", "PaymentState_4", "ebg-note-common")),
    /* 内部状态---end */


    SUBMITTING(9, "SUBMITTING", new MultiLangEnumBridge("提交中", "PaymentState_5", "ebg-note-common")),
    SUBMITED(10, "SUBMITED", new MultiLangEnumBridge("银行处理中", "PaymentState_6", "ebg-note-common")),
    UNKNOWN(11, "UNKNOWN", new MultiLangEnumBridge("交易结果未知", "PaymentState_7", "ebg-note-common")),
    SUCCESS(12, "SUCCESS", new MultiLangEnumBridge("交易成功", "PaymentState_8", "ebg-note-common")),
    FAIL(13, "FAIL", new MultiLangEnumBridge("交易失败", "PaymentState_9", "ebg-note-common")),
    ERROR(-1, "ERROR", new MultiLangEnumBridge("程序出错了", "PaymentState_10", "ebg-note-common")),
    DETAIL_BIZ_NO_INVALIDATED(14, "DETAIL_BIZ_NO_INVALIDATED", new MultiLangEnumBridge("明细业务编号重复", "PaymentState_11", "ebg-note-common")),
    MIDDLE(99, "MIDDLE", new MultiLangEnumBridge("低代码平台处理中间状态", "PaymentState_12", "ebg-note-common"));

    //枚举数据类型
    private int id;
    //枚举英文描述
    private String enName;
    //枚举中文描述
    private MultiLangEnumBridge cnName;

    PaymentState(int id, String enName, MultiLangEnumBridge cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    public int getId() {
        return id;
    }

    public String getCnName() {
        return cnName.loadKDString();
    }

    public String getEnName() {
        return enName;
    }

    /**
     * ERROR is both a real state with id -1 and the fallback, so getEnumById(-1) and
     * getEnumById(5) both return ERROR and cannot be told apart.
     */
    public static PaymentState getEnumById(int id) {

        for (PaymentState state : PaymentState.values()) {
            if (state.getId() == id) {
                return state;
            }
        }

        return ERROR;
    }

    /**
     * A null enName matches no constant, since equals(null) is false, so it also returns ERROR.
     */
    public static PaymentState getEnumByEnName(String enName) {

        for (PaymentState state : PaymentState.values()) {
            if (state.getEnName().equals(enName)) {
                return state;
            }
        }

        return ERROR;
    }

    /**
     * Compares against getCnName, which loads the label through the bridge, so the argument must
     * match the exact text the bridge returns.
     */
    public static PaymentState getEnumByCnName(String cnName) {

        for (PaymentState state : PaymentState.values()) {
            if (state.getCnName().equals(cnName)) {
                return state;
            }
        }

        return ERROR;
    }
}
