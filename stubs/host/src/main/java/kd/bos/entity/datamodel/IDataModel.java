// Stand-in for the host platform (kd.bos): the data of an open form: header values and entry rows (see MapDataModel).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String key);

    /** Sets a header field; a changed value is told to the change listeners (the form's plug-ins). */
    void setValue(String key, Object value);

    /** Sets a field of the entry row with this index (the entry the field belongs to). */
    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    /** Adds the row to the entry (a row without id gets the next id of the entry); returns its index. */
    int createNewEntryRow(String entryKey, DynamicObject row);

    DynamicObject getDataEntity();
}
