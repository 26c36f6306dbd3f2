/*
 * Maps each kind of outcome from the note front API to a fixed code string and a localized
 * message. Callers read getResponseCode() for a stable value to compare and getResponseMessage()
 * for display text.
 */
package kd.ebg.note.common.front.api.biz;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum EBResponseCode {
    BIZ_SUCCESS("success", new MultiLangEnumBridge("业务处理成功","EBResponseCode_0","ebg-note-common")),
    SECURITY_ERROR("security_error",new MultiLangEnumBridge("安全组件异常","EBResponseCode_1","ebg-note-common")),
    DUBBO_ERROR("dubbo_error",new MultiLangEnumBridge("微服务调用异常","EBResponseCode_2","ebg-note-common")),
    BIZ_ERROR("biz_error",new MultiLangEnumBridge("业务处理异常","EBResponseCode_3","ebg-note-common")),
    BASE_ERROR("base_error",new MultiLangEnumBridge("前置处理异常","EBResponseCode_4","ebg-note-common")),;

    private String responseCode;
    private MultiLangEnumBridge responseMessage;

    EBResponseCode(String code, MultiLangEnumBridge biz_success) {
        responseCode = code;
        responseMessage = biz_success;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        // The message is loaded through MultiLangEnumBridge on each call, so the text returned
        // follows the current language rather than being fixed when the enum is created.
        return responseMessage.loadKDString();
    }
}
