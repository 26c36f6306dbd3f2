// Replacement for the bank's open-platform SDK (com.icbc.api): the common part of every answer: return_code (0 = success), return_msg, msg_id.
package com.icbc.api;

public class IcbcResponse {
    private int returnCode;
    private String returnMsg;
    private String msgId;

    public boolean isSuccess() {
        return returnCode == 0;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
