// Replacement for the bank front-end file-transfer SDK (netbank.firm): the SDK's error codes.
package netbank.firm.exception;

public enum ExceptionCode {
    B001("B001", "connection failed"),
    B214("B214", "file transfer failed"),
    C002("C002", "file download failed"),
    C004("C004", "bad transfer setting");

    private final String code;
    private final String message;

    ExceptionCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
