// Replacement for the gateway framework (kd.ebg.egf): one condition of a rule group: a value compared with a target and the link (&& or ||) to the next condition.
package kd.ebg.egf.common.model.codeless;

public class JudgingConditionBody {
    private String ebgParamSource;
    private String ebgFieldType;
    private String ebgParam;
    private String filterCompare;
    private String value;
    private String filterLink;

    public String getEbgParamSource() { return ebgParamSource; }
    public void setEbgParamSource(String ebgParamSource) { this.ebgParamSource = ebgParamSource; }
    public String getEbgFieldType() { return ebgFieldType; }
    public void setEbgFieldType(String ebgFieldType) { this.ebgFieldType = ebgFieldType; }
    public String getEbgParam() { return ebgParam; }
    public void setEbgParam(String ebgParam) { this.ebgParam = ebgParam; }
    public String getFilterCompare() { return filterCompare; }
    public void setFilterCompare(String filterCompare) { this.filterCompare = filterCompare; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getFilterLink() { return filterLink; }
    public void setFilterLink(String filterLink) { this.filterLink = filterLink; }
}
