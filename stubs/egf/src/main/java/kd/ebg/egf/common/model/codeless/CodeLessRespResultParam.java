// Replacement for the gateway framework (kd.ebg.egf): the codes of one answer to look up in a codeless config's code rules (CodeLessService.getResponseResult).
package kd.ebg.egf.common.model.codeless;

public class CodeLessRespResultParam {
    private String bankVersionID;
    private String interfaceCode;
    private String outCodeValue;
    private String innerCodeValue;
    private String innerCodeValue2;

    public String getBankVersionID() { return bankVersionID; }
    public void setBankVersionID(String bankVersionID) { this.bankVersionID = bankVersionID; }
    public String getInterfaceCode() { return interfaceCode; }
    public void setInterfaceCode(String interfaceCode) { this.interfaceCode = interfaceCode; }
    public String getOutCodeValue() { return outCodeValue; }
    public void setOutCodeValue(String outCodeValue) { this.outCodeValue = outCodeValue; }
    public String getInnerCodeValue() { return innerCodeValue; }
    public void setInnerCodeValue(String innerCodeValue) { this.innerCodeValue = innerCodeValue; }
    public String getInnerCodeValue2() { return innerCodeValue2; }
    public void setInnerCodeValue2(String innerCodeValue2) { this.innerCodeValue2 = innerCodeValue2; }
}
