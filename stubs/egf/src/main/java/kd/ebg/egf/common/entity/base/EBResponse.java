// Replacement for the gateway framework (kd.ebg.egf): base of every client response: the request header echoed back and the error, if any; subclasses add their body.
package kd.ebg.egf.common.entity.base;

public class EBResponse {
    private EBHeader header;
    private EBException exception;

    public EBHeader getHeader() { return header; }
    public void setHeader(EBHeader header) { this.header = header; }
    public EBException getException() { return exception; }
    public void setException(EBException exception) { this.exception = exception; }
}
