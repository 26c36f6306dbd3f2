// Stand-in for the host platform (kd.bos): a field that picks base data of an entity from a list (F7); tells its
// listeners before the picker list opens.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final String baseEntityId;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, String baseEntityId) {
        super(key);
        this.baseEntityId = baseEntityId;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The user opens the picker: the list of the base entity is prepared and the listeners told; the event says whether it was cancelled and with which filter it opens. */
    public BeforeF7SelectEvent fireBeforeF7Select() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(baseEntityId);
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, () -> getKey(), parameter);
        listeners.forEach(l -> l.beforeF7Select(event));
        return event;
    }
}
