// Replacement for the gateway framework (kd.ebg.egf): the description of one bank login setting a bank plug-in asks for (key, name, help text, default, options, how it is entered).
package kd.ebg.egf.common.model.bank.login;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

public class BankLoginConfig {

    private String key;
    private String type;
    private String name;
    private String desc;
    private String defaultValue;
    private List<String> options;
    private MultiLangEnumBridge mlName;
    private MultiLangEnumBridge mlDesc;
    private List<MultiLangEnumBridge> mlDescs;
    private List<MultiLangEnumBridge> mlOptionNames;
    private boolean readOnly;
    private boolean nullable;
    private boolean password;
    private String inputType = "text";
    private Integer minValueNum;
    private Integer maxValueNum;
    private ShowByFieldAndVal showByFieldAndVal;

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public BankLoginConfig set2Nullable() {
        this.nullable = true;
        return this;
    }

    public BankLoginConfig set2password() {
        this.password = true;
        return this;
    }

    public BankLoginConfig set2Integer() {
        this.inputType = "integer";
        return this;
    }

    public BankLoginConfig set2InputType(String inputType) {
        this.inputType = inputType;
        return this;
    }

    public BankLoginConfig set2MinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
        return this;
    }

    public BankLoginConfig set2MaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
        return this;
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
    public List<String> getOptions() { return options; }
    public void setOptions(List<String> options) { this.options = options; }
    public MultiLangEnumBridge getMlName() { return mlName; }
    public void setMlName(MultiLangEnumBridge mlName) { this.mlName = mlName; }
    public MultiLangEnumBridge getMlDesc() { return mlDesc; }
    public void setMlDesc(MultiLangEnumBridge mlDesc) { this.mlDesc = mlDesc; }
    public List<MultiLangEnumBridge> getMlDescs() { return mlDescs; }
    public void setMlDescs(List<MultiLangEnumBridge> mlDescs) { this.mlDescs = mlDescs; }
    public List<MultiLangEnumBridge> getMlOptionNames() { return mlOptionNames; }
    public void setMlOptionNames(List<MultiLangEnumBridge> mlOptionNames) { this.mlOptionNames = mlOptionNames; }
    public boolean isReadOnly() { return readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public boolean isNullable() { return nullable; }
    public void setNullable(boolean nullable) { this.nullable = nullable; }
    public boolean isPassword() { return password; }
    public void setPassword(boolean password) { this.password = password; }
    public String getInputType() { return inputType; }
    public void setInputType(String inputType) { this.inputType = inputType; }
    public Integer getMinValueNum() { return minValueNum; }
    public void setMinValueNum(Integer minValueNum) { this.minValueNum = minValueNum; }
    public Integer getMaxValueNum() { return maxValueNum; }
    public void setMaxValueNum(Integer maxValueNum) { this.maxValueNum = maxValueNum; }
    public ShowByFieldAndVal getShowByFieldAndVal() { return showByFieldAndVal; }
    public void setShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) { this.showByFieldAndVal = showByFieldAndVal; }
}
