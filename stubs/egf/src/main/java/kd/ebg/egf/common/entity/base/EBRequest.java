// Replacement for the gateway framework (kd.ebg.egf): base of every client request; subclasses add their body.
package kd.ebg.egf.common.entity.base;

public class EBRequest {
    private EBHeader header;

    public EBHeader getHeader() { return header; }
    public void setHeader(EBHeader header) { this.header = header; }
}
