// Stand-in for the host platform (kd.bos): rows of a query result, over the in-memory store.
package kd.bos.algo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet {
    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    /** Rows whose field is not null, as SQL count(field); with distinct, the distinct such values. */
    public long count(String field, boolean distinct) {
        Set<Object> seen = new HashSet<>();
        long n = 0;
        for (DynamicObject row : rows) {
            Object v = row.get(field);
            if (v != null && (!distinct || seen.add(v))) {
                n++;
            }
        }
        return n;
    }

    /** The rows are held in memory, so there is no cursor to release. */
    public void close() {
    }
}
