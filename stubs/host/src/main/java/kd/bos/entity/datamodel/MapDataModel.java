// Stand-in for the host platform (kd.bos): the data model of a form: a DynamicObject of the form's entity holding the
// header values and, under each entry key, the entry rows; the host part declares the entries, their fields and the
// default values a new data object starts with.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MapDataModel implements IDataModel {
    private final String entityName;
    /** field key -> the entry it belongs to */
    private final Map<String, String> entryOfField = new LinkedHashMap<>();
    private final List<String> entries = new ArrayList<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private DynamicObject data;

    public MapDataModel(String entityName) {
        this.entityName = entityName;
        this.data = new DynamicObject(new DynamicObjectType(entityName));
    }

    /** Declares an entry of the form and the keys of its fields. */
    public void addEntry(String entryKey, String... fieldKeys) {
        entries.add(entryKey);
        for (String field : fieldKeys) {
            entryOfField.putIfAbsent(field, entryKey);
        }
        addEntries(data);
    }

    /** The value a header field has in new data. */
    public void setDefaultValue(String key, Object value) {
        defaults.put(key, value);
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    /** Starts new data: the default values and empty entries (no change events). */
    public void createNewData() {
        data = new DynamicObject(new DynamicObjectType(entityName));
        defaults.forEach(data::set);
        addEntries(data);
    }

    /** Copies the current data as new data: the copy has no id and no number (no change events). */
    public void copyData() {
        data = data.copy();
        data.set("id", null);
        data.set("number", null);
    }

    /** Loads the stored data object with this id (no change events); false when none is stored. */
    public boolean load(Object pkId) {
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle(entityName, null, new QFilter("id", "=", pkId).toArray());
        if (loaded == null) {
            return false;
        }
        data = loaded;
        addEntries(data);
        return true;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        Object old = data.get(key);
        data.set(key, value);
        fireIfChanged(key, old, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entryKey = entryOfField.get(key);
        if (entryKey == null) {
            throw new IllegalArgumentException("No entry of " + entityName + " has the field " + key);
        }
        DynamicObject target = getEntryEntity(entryKey).get(row);
        Object old = target.get(key);
        target.set(key, value);
        fireIfChanged(key, old, value);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return (DynamicObjectCollection) data.get(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey, DynamicObject row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row.getLong("id") == 0L) {
            long max = 0L;
            for (DynamicObject r : rows) {
                max = Math.max(max, r.getLong("id"));
            }
            row.set("id", max + 1);
        }
        rows.add(row);
        return rows.size() - 1;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    private void addEntries(DynamicObject obj) {
        for (String entryKey : entries) {
            if (!(obj.get(entryKey) instanceof DynamicObjectCollection)) {
                obj.set(entryKey, new DynamicObjectCollection(new DynamicObjectType(entryKey)));
            }
        }
    }

    private void fireIfChanged(String key, Object old, Object value) {
        if (!Objects.equals(old, value)) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> key);
            for (IDataModelChangeListener listener : listeners) {
                listener.propertyChanged(args);
            }
        }
    }
}
