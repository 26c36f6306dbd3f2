// Stand-in for the host platform (kd.bos): saves data objects into the in-memory store (DataStore).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    /**
     * Inserts objects without an id (a generated long id is set in "id") and updates those whose
     * id is stored already. Returns the given objects in the same order.
     */
    public static Object[] save(DynamicObject[] dataEntities) {
        return DataStore.save(dataEntities);
    }
}
