// Replacement for the gateway framework (kd.ebg.egf): a set of value rules (store entity "ebg_judging_conditions"): rule groups tried in order, and the value used when none holds.
package kd.ebg.egf.common.model.codeless;

import java.util.ArrayList;
import java.util.List;

public class JudgingConditions {
    private String number;
    private String name;
    private List<JudgingCondition1> judgingConditionList = new ArrayList<>();
    private JudgingConditionValue notValidValue;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<JudgingCondition1> getJudgingConditionList() { return judgingConditionList; }
    public void setJudgingConditionList(List<JudgingCondition1> judgingConditionList) { this.judgingConditionList = judgingConditionList; }
    public JudgingConditionValue getNotValidValue() { return notValidValue; }
    public void setNotValidValue(JudgingConditionValue notValidValue) { this.notValidValue = notValidValue; }
}
