/*
 * Defines two payment error codes, a signature verification failure and a repeated submission,
 * each with a numeric id, an English key and a MultiLangEnumBridge that supplies its display text.
 */
package kd.ebg.note.common.entity.biz.status;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 付款解析过程中步骤错误
 */
public enum PaymentExceptionEnum {
    VERIFY_SIGN_ERROR(1, "verifySignError", new MultiLangEnumBridge("付款信息签名验证失败", "PaymentExceptionEnum_0", "ebg-note-common")),
    REPEAT_COMMIT_ERROR(2, "repeatCommitError", new MultiLangEnumBridge("重复提交付款信息", "PaymentExceptionEnum_1", "ebg-note-common"));

    //枚举数据类型
    private int id;
    //枚举英文描述
    private String enName;
    private String cnName;
    //枚举中文描述
    private MultiLangEnumBridge bridge;

    PaymentExceptionEnum(int id, String enName, MultiLangEnumBridge bridge) {
        this.id = id;
        this.enName = enName;
        this.bridge = bridge;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the same text as getName, taken from the bridge on each call.
     */
    public String getCnName() {
        return getName();
    }

    public String getEnName() {
        return enName;
    }
}
