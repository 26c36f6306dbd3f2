// Stand-in for the host platform (kd.bos): a plug-in of a form, as a form it opened calls it back when closing.
package kd.bos.form.plugin;

import kd.bos.form.events.ClosedCallBackEvent;

public interface IFormPlugin {
    void closedCallBack(ClosedCallBackEvent e);
}
