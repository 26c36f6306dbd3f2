// Stand-in for the host platform (kd.bos): an open form or list: holds its show parameter, data model, controls, page
// cache and plug-ins, fires the form events the host fires (open, operations, closed child forms), and records what it
// was told to show, open, notify or download.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.MapDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class RecordingFormView implements IFormView {
    private final FormShowParameter showParameter;
    private final IDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private ListSelectedRowCollection selectedRows;
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<String> records = new ArrayList<>();

    /** model: null for a form without data (a list, a preview). */
    public RecordingFormView(FormShowParameter showParameter, IDataModel model) {
        this.showParameter = showParameter;
        this.model = model;
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    /** Attaches the plug-in to this view and makes it a listener of the model's changes. */
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        if (model instanceof MapDataModel) {
            ((MapDataModel) model).addDataModelChangeListener(plugin);
        }
    }

    /** The rows selected in a list, handed to the plug-ins with each operation. */
    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    /**
     * Opens the form: registerListener, then the stored data named by the BaseShowParameter's pkId is loaded
     * (afterLoadData), or new data is created (afterCreateNewData).
     */
    public void open() {
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.registerListener(e));
        Object pkId = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        if (pkId != null && model instanceof MapDataModel && ((MapDataModel) model).load(pkId)) {
            plugins.forEach(p -> p.afterLoadData(e));
        } else {
            newData(e);
        }
    }

    /**
     * Runs an operation: beforeDoOperation on every plug-in; unless one cancelled it, "save"/"submit" store the
     * model's data (the form is then in EDIT status), "new" starts new data and "copy" makes the data a new copy of
     * itself (afterCopyData). Returns false when cancelled.
     */
    public boolean invokeOperation(String operateKey) {
        records.add("operation " + operateKey);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(operateKey), selectedRows);
        plugins.forEach(p -> p.beforeDoOperation(args));
        if (args.isCancel()) {
            records.add("operation " + operateKey + " cancelled");
            return false;
        }
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            SaveServiceHelper.save(new DynamicObject[]{model.getDataEntity()});
            if (showParameter instanceof BaseShowParameter) {
                ((BaseShowParameter) showParameter).setBillStatus(OperationStatus.EDIT);
                ((BaseShowParameter) showParameter).setPkId(model.getDataEntity().getPkValue());
            }
        } else if ("new".equals(operateKey)) {
            if (showParameter instanceof BaseShowParameter) {
                ((BaseShowParameter) showParameter).setBillStatus(OperationStatus.ADDNEW);
                ((BaseShowParameter) showParameter).setPkId(null);
            }
            newData(new EventObject(this));
        } else if ("copy".equals(operateKey)) {
            if (showParameter instanceof BaseShowParameter) {
                ((BaseShowParameter) showParameter).setBillStatus(OperationStatus.ADDNEW);
                ((BaseShowParameter) showParameter).setPkId(null);
            }
            ((MapDataModel) model).copyData();
            plugins.forEach(p -> p.afterCopyData(new EventObject(this)));
        }
        return true;
    }

    /** A form this view opened closes with this return data: its close callback's plug-in is told. */
    public void closeForm(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    private void newData(EventObject e) {
        if (model instanceof MapDataModel) {
            ((MapDataModel) model).createNewData();
        }
        plugins.forEach(p -> p.afterCreateNewData(e));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }

            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        records.add("show " + parameter);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
        records.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
        records.add("error: " + message);
    }

    @Override
    public void download(String url) {
        downloads.add(url);
        records.add("download " + url);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    /** Everything told to this view and every operation run, in order. */
    public List<String> getRecords() {
        return records;
    }
}
