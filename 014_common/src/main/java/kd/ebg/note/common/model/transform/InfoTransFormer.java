package kd.ebg.note.common.model.transform;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Column-to-field mapping between a note record class and the rows of its entity. Every column maps
 * to the field of the same name without underscores, case ignored (bill_no -> billNo,
 * isnewecds -> isNewECDS); columns named otherwise are given as aliases. The record class must have
 * the fields "id" (Long) and "version" (Integer, for optimistic locking).
 */
public class InfoTransFormer<T> {

    private final String entity;
    private final Supplier<T> factory;
    // column -> field, in column order
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private final Field idField;
    private final Field versionField;

    protected InfoTransFormer(String entity, Class<T> type, Supplier<T> factory, String columnList, Map<String, String> aliases) {
        this.entity = entity;
        this.factory = factory;
        Map<String, Field> byName = new HashMap<>();
        // getDeclaredFields returns only the class's own fields, so fields inherited from a
        // superclass can't be mapped.
        for (Field field : type.getDeclaredFields()) {
            // Opened so private fields can be read and written.
            field.setAccessible(true);
            byName.put(field.getName().toLowerCase(), field);
        }
        // Split on plain commas with no trimming, so the column list must contain no spaces.
        for (String column : columnList.split(",")) {
            // Alias keys are exact column names, and alias values are lowercased too. Example:
            // drawer_ratings -> drawerCreditRatings -> drawercreditratings.
            String name = aliases.getOrDefault(column, column.replace("_", "")).toLowerCase();
            Field field = byName.get(name);
            if (field == null) {
                // An unmapped column fails at construction, so a wrong name in a column list
                // breaks creation of that transformer.
                throw new IllegalStateException(type.getSimpleName() + " has no field for column " + column);
            }
            columns.put(column, field);
        }
        // These are looked up only for updateWithVersion. Nothing else needs id or version fields.
        idField = byName.get("id");
        versionField = byName.get("version");
    }

    protected T pack(DynamicObject dynamicObject) {
        // Each call builds a new record from the factory.
        T info = factory.get();
        try {
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                Object value = read(dynamicObject, entry.getKey(), entry.getValue().getType());
                // A missing value leaves the field at its default (null, or 0 for int fields).
                if (value != null) {
                    entry.getValue().set(info, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return info;
    }

    protected DynamicObject trans(T info) {
        return trans(BusinessDataServiceHelper.newDynamicObject(entity), info);
    }

    /**
     * Writes every column of the record into the given object, nulls included, and returns it.
     */
    protected DynamicObject trans(DynamicObject dynamicObject, T info) {
        try {
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                dynamicObject.set(entry.getKey(), entry.getValue().get(info));
            }
        } catch (IllegalAccessException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return dynamicObject;
    }

    /**
     * Optimistic locking: each record is saved only when the stored row still has the record's
     * version (null counts as 0); the saved row and the record then carry version + 1. If any row
     * was changed or removed meanwhile, nothing is saved and a service exception is thrown.
     * dynamicObjects[i] must be the converted form of infos.get(i).
     */
    public synchronized void updateWithVersion(DynamicObject[] dynamicObjects, List<T> infos) {
        try {
            for (int i = 0; i < dynamicObjects.length; i++) {
                T info = infos.get(i);
                // The version field must hold an Integer; null is read as version 0.
                Integer stamp = (Integer) versionField.get(info);
                int version = stamp == null ? 0 : stamp;
                Object id = idField.get(info);
                // The stored version is re-read here, not taken from the record.
                DynamicObject stored = QueryServiceHelper.queryOne(entity, "id,version", new QFilter("id", "=", id).toArray());
                if (stored == null || stored.getInt("version") != version) {
                    throw EBExceiptionUtil.serviceException(String.format("票据记录(id=%s)已被并发修改，版本 %s 已失效，请重新查询后再更新", id, version));
                }
                // The bump is made on the object to be saved only. Records change after the save
                // succeeds.
                dynamicObjects[i].set("version", version + 1);
            }
            // One save for all rows, reached only after every check passed, so a conflict throws
            // before anything is written.
            SaveServiceHelper.save(dynamicObjects);
            for (int i = 0; i < dynamicObjects.length; i++) {
                // Records take the saved version, e.g. 3 becomes 4, only once the save has
                // returned.
                versionField.set(infos.get(i), dynamicObjects[i].getInt("version"));
            }
        } catch (IllegalAccessException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private static Object read(DynamicObject obj, String column, Class<?> type) {
        Object value = obj.get(column);
        // Null or an already matching value is returned as is, so the conversions below run only
        // on mismatched types.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == Long.class || type == long.class) {
            return obj.getLong(column);
        }
        if (type == Integer.class || type == int.class) {
            return obj.getInt(column);
        }
        if (type == BigDecimal.class) {
            return obj.getBigDecimal(column);
        }
        // This branch matches the wrapper class Boolean only.
        if (type == Boolean.class) {
            return obj.getBoolean(column);
        }
        if (type == String.class) {
            // Any other value becomes its text, e.g. a number 12 becomes "12".
            return value.toString();
        }
        if (value instanceof Date) {
            // dates read back as java.util.Date become LocalDate / LocalDateTime in the local zone
            LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(((Date) value).getTime()), ZoneId.systemDefault());
            return type == LocalDate.class ? time.toLocalDate() : time;
        }
        // Values with no conversion are returned unchanged for Field.set to take as they are.
        return value;
    }
}
