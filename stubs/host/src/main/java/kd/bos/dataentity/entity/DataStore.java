// Stand-in for the host platform (kd.bos): the one in-memory store behind the service helpers: entity name -> id -> object.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.orm.query.QFilter;

public class DataStore {
    private static final Map<String, Map<Long, DynamicObject>> ENTITIES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    /**
     * Copies of the stored objects of the entity that match every filter (null filters match all),
     * in insertion order. With a select list ("a, b, c") only those fields and "id" are kept; a
     * blank list keeps all.
     */
    public static synchronized List<DynamicObject> find(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : table(entityName).values()) {
            if (matches(obj, filters)) {
                result.add(project(obj.copy(), selectFields));
            }
        }
        return result;
    }

    public static synchronized boolean exists(String entityName, Object id) {
        BigDecimal key = DynamicObject.toNumber(id);
        return key != null && table(entityName).containsKey(key.longValue());
    }

    /**
     * Stores copies of the objects under their entity name. An object without an id gets a new
     * generated long id in "id"; one whose id is stored already has its fields written over the
     * stored object's. Returns the given objects.
     */
    public static synchronized Object[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            Map<Long, DynamicObject> table = table(obj.getDynamicObjectType().getName());
            long id = obj.getLong("id");
            if (id == 0L) {
                do {
                    id = IDS.incrementAndGet();
                } while (table.containsKey(id));
                obj.set("id", id);
            }
            DynamicObject stored = table.get(id);
            if (stored == null) {
                stored = new DynamicObject(obj.getDynamicObjectType());
                table.put(id, stored);
            }
            stored.values.putAll(obj.copy().values);
            stored.values.put("id", id);
        }
        return objects;
    }

    /** Empties the store. */
    public static synchronized void clear() {
        ENTITIES.clear();
    }

    private static Map<Long, DynamicObject> table(String entityName) {
        return ENTITIES.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    private static boolean matches(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.matches(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static DynamicObject project(DynamicObject obj, String selectFields) {
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            return obj;
        }
        DynamicObject row = new DynamicObject(obj.getDynamicObjectType());
        row.set("id", obj.get("id"));
        for (String field : selectFields.split(",")) {
            field = field.trim();
            if (!field.isEmpty()) {
                row.set(field, obj.get(field));
            }
        }
        return row;
    }
}
