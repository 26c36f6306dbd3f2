// Replacement for the gateway framework (kd.ebg.egf): one rule group of a JudgingConditions: the conditions that must hold and the value it then gives.
package kd.ebg.egf.common.model.codeless;

import java.util.ArrayList;
import java.util.List;

public class JudgingCondition1 {
    private Long entryID;
    private String ebgParamSource;
    private String ebgFieldType;
    private String ebgParam;
    private String value;
    private List<JudgingConditionBody> judgingConditionBodys = new ArrayList<>();

    public Long getEntryID() { return entryID; }
    public void setEntryID(Long entryID) { this.entryID = entryID; }
    public String getEbgParamSource() { return ebgParamSource; }
    public void setEbgParamSource(String ebgParamSource) { this.ebgParamSource = ebgParamSource; }
    public String getEbgFieldType() { return ebgFieldType; }
    public void setEbgFieldType(String ebgFieldType) { this.ebgFieldType = ebgFieldType; }
    public String getEbgParam() { return ebgParam; }
    public void setEbgParam(String ebgParam) { this.ebgParam = ebgParam; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public List<JudgingConditionBody> getJudgingConditionBodys() { return judgingConditionBodys; }
    public void setJudgingConditionBodys(List<JudgingConditionBody> judgingConditionBodys) { this.judgingConditionBodys = judgingConditionBodys; }
}
