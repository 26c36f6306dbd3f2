// Replacement for the gateway framework (kd.ebg.egf): the value a JudgingConditions gives when no rule group holds (source "error" makes packing fail).
package kd.ebg.egf.common.model.codeless;

public class JudgingConditionValue {
    private String ebgParamSource;
    private String ebgFieldType;
    private String ebgParam;
    private String value;

    public String getEbgParamSource() { return ebgParamSource; }
    public void setEbgParamSource(String ebgParamSource) { this.ebgParamSource = ebgParamSource; }
    public String getEbgFieldType() { return ebgFieldType; }
    public void setEbgFieldType(String ebgFieldType) { this.ebgFieldType = ebgFieldType; }
    public String getEbgParam() { return ebgParam; }
    public void setEbgParam(String ebgParam) { this.ebgParam = ebgParam; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
