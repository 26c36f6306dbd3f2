// Replacement for the gateway framework (kd.ebg.egf): one field of a line of the uploaded file in a codeless config (entry "bodyfilecontentity") and where its value comes from.
package kd.ebg.egf.common.model.codeless;

public class CodeLessRequestFileCont {
    private String ebgParamSource;
    private String ebgFieldType;
    private String ebgParam;
    private String example;
    private JudgingConditions judgingCondition;

    public String getEbgParamSource() { return ebgParamSource; }
    public void setEbgParamSource(String ebgParamSource) { this.ebgParamSource = ebgParamSource; }
    public String getEbgFieldType() { return ebgFieldType; }
    public void setEbgFieldType(String ebgFieldType) { this.ebgFieldType = ebgFieldType; }
    public String getEbgParam() { return ebgParam; }
    public void setEbgParam(String ebgParam) { this.ebgParam = ebgParam; }
    public String getExample() { return example; }
    public void setExample(String example) { this.example = example; }
    public JudgingConditions getJudgingCondition() { return judgingCondition; }
    public void setJudgingCondition(JudgingConditions judgingCondition) { this.judgingCondition = judgingCondition; }
}
