// Replacement for the gateway framework (kd.ebg.egf): the error part of a client response.
package kd.ebg.egf.common.entity.base;

public class EBException {
    private String errorCode;
    private String message;
    private String params;
    private String innerException;

    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
    public String getInnerException() { return innerException; }
    public void setInnerException(String innerException) { this.innerException = innerException; }
}
