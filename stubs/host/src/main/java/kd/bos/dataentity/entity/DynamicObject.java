// Stand-in for the host platform (kd.bos): a schemaless data object of one entity: values by field name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /**
     * The value of a field. "a.b" is the key "a.b" if set, else field b of the DynamicObject in a;
     * when a holds a plain value (a reference kept as its id), "a.id" is that value.
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = values.get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return "id".equals(rest) ? head : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** The names of the fields set on this object, in the order they were first set. */
    public java.util.Set<String> getPropertyNames() {
        return java.util.Collections.unmodifiableSet(values.keySet());
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    /** 0 when empty; a DynamicObject value gives its id. */
    public long getLong(String name) {
        BigDecimal v = toNumber(get(name));
        return v == null ? 0L : v.longValue();
    }

    public int getInt(String name) {
        BigDecimal v = toNumber(get(name));
        return v == null ? 0 : v.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return toNumber(get(name));
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return (Date) v;
    }

    /** true for Boolean.TRUE, "true", "1" or a non-zero number. */
    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
    }

    /** Null for null or blank; numbers, numeric text and DynamicObjects (their id) as BigDecimal. */
    static BigDecimal toNumber(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(v.toString().trim());
    }

    /** A deep copy: nested DynamicObjects and collections of them are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            copy.values.put(e.getKey(), copyValue(e.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection c = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType());
            for (DynamicObject o : (DynamicObjectCollection) v) {
                c.add(o.copy());
            }
            return c;
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        return v;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
