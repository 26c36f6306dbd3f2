// Stand-in for the host platform (kd.bos): loads and creates data objects over the in-memory store (DataStore).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** Copies of the matching objects with the selected fields ("a, b, c") and id. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.find(entityName, selectProperties, filters).toArray(new DynamicObject[0]);
    }

    /** The first matching object, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = DataStore.find(entityName, selectProperties, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first matching object with all its fields, or null. */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    /** A new empty object of the entity (not stored until saved). */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }
}
