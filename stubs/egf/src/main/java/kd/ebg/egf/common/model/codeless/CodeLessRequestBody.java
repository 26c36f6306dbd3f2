// Replacement for the gateway framework (kd.ebg.egf): one node of a codeless request message (entry "bodyentryentity"): its name, kind (structure_node, business_node, repeat_node), parent and where its value comes from.
package kd.ebg.egf.common.model.codeless;

public class CodeLessRequestBody {
    private Long entryID;
    private Long parentEntryID;
    private String paramName;
    private String paramNode;
    private String ebgParamSource;
    private String ebgFieldType;
    private String ebgParam;
    private String example;
    private int must;
    private JudgingConditions judgingCondition;

    public Long getEntryID() { return entryID; }
    public void setEntryID(Long entryID) { this.entryID = entryID; }
    public Long getParentEntryID() { return parentEntryID; }
    public void setParentEntryID(Long parentEntryID) { this.parentEntryID = parentEntryID; }
    public String getParamName() { return paramName; }
    public void setParamName(String paramName) { this.paramName = paramName; }
    public String getParamNode() { return paramNode; }
    public void setParamNode(String paramNode) { this.paramNode = paramNode; }
    public String getEbgParamSource() { return ebgParamSource; }
    public void setEbgParamSource(String ebgParamSource) { this.ebgParamSource = ebgParamSource; }
    public String getEbgFieldType() { return ebgFieldType; }
    public void setEbgFieldType(String ebgFieldType) { this.ebgFieldType = ebgFieldType; }
    public String getEbgParam() { return ebgParam; }
    public void setEbgParam(String ebgParam) { this.ebgParam = ebgParam; }
    public String getExample() { return example; }
    public void setExample(String example) { this.example = example; }
    public int getMust() { return must; }
    public void setMust(int must) { this.must = must; }
    public JudgingConditions getJudgingCondition() { return judgingCondition; }
    public void setJudgingCondition(JudgingConditions judgingCondition) { this.judgingCondition = judgingCondition; }
}
