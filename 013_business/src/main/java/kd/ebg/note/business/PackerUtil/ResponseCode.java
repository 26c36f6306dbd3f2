package kd.ebg.note.business.PackerUtil;

/**
 * A response code read from a bank message by the codeless parsers: the code (two inner codes are
 * joined), the bank's message, and the result the codeless scheme maps the code to (SUCCESS, FAIL,
 * UNKNOWN, SUBMITED, MIDDLE, ERROR).
 */
public class ResponseCode {
    private String code;
    private String msg;
    /**
     * The result is kept as the scheme's result name in text, not as a PaymentState id.
     */
    private String result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
