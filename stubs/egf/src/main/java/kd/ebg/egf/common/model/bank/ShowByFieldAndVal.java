// Replacement for the gateway framework (kd.ebg.egf): a bank login setting is shown only when the named field has the given value.
package kd.ebg.egf.common.model.bank;

public class ShowByFieldAndVal {
    private String field;
    private String val;

    public ShowByFieldAndVal(String field, String val) {
        this.field = field;
        this.val = val;
    }

    public String getField() { return field; }
    public void setField(String field) { this.field = field; }
    public String getVal() { return val; }
    public void setVal(String val) { this.val = val; }
}
