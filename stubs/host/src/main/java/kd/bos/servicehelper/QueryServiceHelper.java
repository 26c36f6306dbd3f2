// Stand-in for the host platform (kd.bos): queries over the in-memory store (DataStore); rows hold the selected fields and id.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(DataStore.find(entityName, selectFields, filters));
        return rows;
    }

    /** The first matching row, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = DataStore.find(entityName, selectFields, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether an object with this id is stored (false for a null id). */
    public static boolean exists(String entityName, Object id) {
        return DataStore.exists(entityName, id);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.find(entityName, "id", filters).isEmpty();
    }

    /** The matching rows as a DataSet; algoKey and orderBys are not used. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return new DataSet(DataStore.find(entityName, selectFields, filters));
    }
}
