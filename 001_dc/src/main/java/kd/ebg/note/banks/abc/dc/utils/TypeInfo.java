/*
 * Plain mutable holder for one operation's type data. Each setter stores its argument unchecked
 * and each getter returns it, so a field stays null until it is set. No method reads another
 * field, so the four values can be filled in any order.
 */
package kd.ebg.note.banks.abc.dc.utils;

/**
 * 农行电票业务类型信息：农行票据交易类型(ResTyp/TransCode)、交易码(CCTransCode)、报文类型和业务类型
 */
public class TypeInfo {

    private String ABCNoteType;

    private String transCode;

    private String msgType;

    private String bizType;

    public String getABCNoteType() {
        return ABCNoteType;
    }

    public void setABCNoteType(String ABCNoteType) {
        this.ABCNoteType = ABCNoteType;
    }

    public String getTransCode() {
        return transCode;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}
