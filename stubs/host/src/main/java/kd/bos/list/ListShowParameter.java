// Stand-in for the host platform (kd.bos): how a list is opened: the entity it lists, whether it is a picker, its filter.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    public String toString() {
        return super.toString() + " listing " + billFormId + (listFilterParameter.getFilter() == null ? "" : " where " + listFilterParameter.getFilter());
    }
}
