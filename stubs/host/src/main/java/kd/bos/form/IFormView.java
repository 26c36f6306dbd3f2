// Stand-in for the host platform (kd.bos): an open form (or list) as its plug-ins see it (see RecordingFormView).
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    /** Opens another form. */
    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    /** Hands the file at this url to the user. */
    void download(String url);
}
