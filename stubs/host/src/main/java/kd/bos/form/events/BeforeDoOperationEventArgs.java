// Stand-in for the host platform (kd.bos): an operation about to run (its source is the operation); a plug-in may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends EventObject {
    private final ListSelectedRowCollection listSelectedData;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object operate, ListSelectedRowCollection listSelectedData) {
        super(operate);
        this.listSelectedData = listSelectedData;
    }

    /** The rows selected in the list the operation runs on (null on a form). */
    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
