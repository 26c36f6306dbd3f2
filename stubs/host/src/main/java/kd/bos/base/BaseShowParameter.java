// Stand-in for the host platform (kd.bos): how a base-data form is opened: its bill status (new or edit) and the id of the data it shows.
package kd.bos.base;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private OperationStatus billStatus = OperationStatus.ADDNEW;
    private Object pkId;

    public OperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(OperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
