package kd.ebg.note.formplugin.plugin.util;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Opens a form as a modal page from a plug-in; the plug-in's closedCallBack is told when it closes,
 * with the form id as action id.
 */
public class ShowPageUtil {

    /**
     * customParams may be null.
     */
    public static void showFormPage(String formId, Map<String, Object> customParams, OperationStatus status, IFormView view, IFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        if (customParams != null) {
            customParams.forEach(parameter::setCustomParam);
        }
        // The action id is the form id, so two pages of the same form opened by one plug-in share
        // an action id.
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(parameter);
    }
}
