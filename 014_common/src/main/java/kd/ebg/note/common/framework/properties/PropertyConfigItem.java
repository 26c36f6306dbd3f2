package kd.ebg.note.common.framework.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One configurable property. The item keeps its own values in process: one list for the item as a
 * whole and, for items set per account (isAccNo), one list per object id. Whatever was not set
 * falls back to the default values.
 */
public class PropertyConfigItem {

    private String key;
    private String name;
    private String desc;
    private String type;
    private List<String> sourceNames;
    private List<String> sourceValues;
    private List<String> defaultValues;
    /**
     * Raw checker types. Each one is called with String values.
     */
    private List<? extends PropertyChecker> checkers;
    private int minValueNum;
    /**
     * 0 means no count limit, and then minValueNum is not checked either.
     */
    private int maxValueNum;
    private boolean mustInput;
    private boolean isAccNo;

    /**
     * Volatile, so a list set on one thread is seen whole by readers on others. It only ever holds
     * an unmodifiable copy.
     */
    private volatile List<String> currentValues;
    /**
     * ConcurrentHashMap rejects null keys.
     */
    private final Map<String, List<String>> objectValues = new ConcurrentHashMap<>();

    public static Builder builder() {
        return new Builder();
    }

    public String getKey() {
        return key;
    }

    public List<String> getDefaultValues() {
        // The builder's list is returned as given, not copied. Without defaults, a new empty list
        // is returned on each call.
        return defaultValues == null ? new ArrayList<>() : defaultValues;
    }

    /**
     * The stored values, or the defaults when nothing was stored; never null.
     */
    public List<String> getCurrentValues() {
        // Read once, so the null check and the returned list refer to the same value.
        List<String> values = currentValues;
        return values != null ? values : getDefaultValues();
    }

    /**
     * The first current value, or null when there is none.
     */
    public String getCurrentValue() {
        List<String> values = getCurrentValues();
        // A stored empty list gives null here. It does not fall back to the defaults.
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * "true" and "on" (any case) are true, everything else false.
     */
    public boolean getCurrentValueAsBoolean() {
        String value = getCurrentValue();
        // Trimmed first, so " ON " counts as true.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "on".equalsIgnoreCase(value.trim()));
    }

    public int getCurrentValueAsInt() {
        // Throws NullPointerException when there is no value, and NumberFormatException for
        // non-numbers or values beyond int range.
        return Integer.parseInt(getCurrentValue().trim());
    }

    /**
     * The first value stored for this object id (an account number), else the item's current value.
     */
    public String getCurrentValueWithObjectID(String objectID) {
        // A null object id skips the lookup, since the map rejects null keys.
        List<String> values = objectID == null ? null : objectValues.get(objectID);
        // An empty list stored for the object falls back as if nothing were stored.
        if (values != null && !values.isEmpty()) {
            return values.get(0);
        }
        return getCurrentValue();
    }

    /**
     * Stores the item's values; null goes back to the defaults.
     */
    public void setCurrentValues(List<String> values) {
        // Null skips the checks, even for items with mustInput.
        if (values == null) {
            this.currentValues = null;
            return;
        }
        // Checks before storing, so rejected values leave the earlier ones in place.
        check(values);
        // The copy keeps later changes to the caller's list out. The wrapper makes the handed-out
        // list read-only.
        this.currentValues = Collections.unmodifiableList(new ArrayList<>(values));
    }

    /**
     * Stores values for one object id (an account number); null removes them.
     */
    public void setCurrentValuesWithObjectID(String objectID, List<String> values) {
        if (values == null) {
            // A null objectID throws here, since the map rejects null keys.
            objectValues.remove(objectID);
            return;
        }
        check(values);
        objectValues.put(objectID, Collections.unmodifiableList(new ArrayList<>(values)));
    }

    /**
     * A value list must fit the item's declaration: a value when mustInput, at most maxValueNum
     * values (when set) and at least minValueNum, only the declared source values (when there are
     * any), and every checker must accept each value.
     */
    @SuppressWarnings("unchecked")
    private void check(List<String> values) {
        int size = values == null ? 0 : values.size();
        if (mustInput && size == 0) {
            throw new IllegalArgumentException("property " + key + ": a value is required");
        }
        // With min 1 and max 1, both 0 and 2 values are rejected. With max 0, any count passes.
        if (maxValueNum > 0 && (size < minValueNum || size > maxValueNum)) {
            throw new IllegalArgumentException("property " + key + ": " + size + " values, allowed " + minValueNum + " to " + maxValueNum);
        }
        if (values == null) {
            return;
        }
        for (String value : values) {
            // Exact match: no trimming, no case folding.
            if (sourceValues != null && !sourceValues.isEmpty() && !sourceValues.contains(value)) {
                throw new IllegalArgumentException("property " + key + ": value not among " + sourceValues + ": " + value);
            }
            if (checkers != null) {
                // Every checker must accept every value.
                for (PropertyChecker checker : checkers) {
                    if (!checker.check(value)) {
                        throw new IllegalArgumentException("property " + key + ": value not allowed: " + value);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "PropertyConfigItem{key=" + key + ", name=" + name + ", type=" + type + ", values=" + getCurrentValues() + "}";
    }

    public static class Builder {
        /**
         * build() returns this same instance, so builder calls made after build change the built
         * item.
         */
        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Builder desc(String desc) {
            item.desc = desc;
            return this;
        }

        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public Builder sourceNames(List<String> sourceNames) {
            item.sourceNames = sourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder checkers(List<? extends PropertyChecker> checkers) {
            item.checkers = checkers;
            return this;
        }

        public Builder minValueNum(int minValueNum) {
            item.minValueNum = minValueNum;
            return this;
        }

        public Builder maxValueNum(int maxValueNum) {
            item.maxValueNum = maxValueNum;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder isAccNo(boolean isAccNo) {
            item.isAccNo = isAccNo;
            return this;
        }

        public PropertyConfigItem build() {
            return item;
        }
    }
}
