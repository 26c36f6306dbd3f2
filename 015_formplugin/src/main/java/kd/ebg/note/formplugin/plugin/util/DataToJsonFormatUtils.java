package kd.ebg.note.formplugin.plugin.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Turns the tree of a scheme's message entry rows (each row has "id" and its parent's "pid", 0 for a
 * root) into nested maps for a preview: a structure node (or any row with children) becomes a map of
 * its children, a repeat node a list holding one such map, a value node its sample value.
 */
public class DataToJsonFormatUtils {

    /**
     * @param typeKey  the field holding the node type (structure_node, repeat_node, business_node)
     * @param nameKey  the field holding the tag name
     * @param valueKey the field holding the sample value; empty for no values
     */
    public static Map<String, Object> getFormatDataMap(DynamicObjectCollection rows, String typeKey, String nameKey, String valueKey) {
        // Roots are the rows with pid 0.
        return children(rows, 0L, typeKey, nameKey, valueKey);
    }

    /**
     * Keys follow row order. Siblings sharing a tag name keep the first one's position and the
     * last one's value. Every level rescans all rows.
     */
    private static Map<String, Object> children(DynamicObjectCollection rows, long pid, String typeKey, String nameKey, String valueKey) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            if (row.getLong("pid") != pid) {
                continue;
            }
            long id = row.getLong("id");
            String type = row.getString(typeKey);
            // A row listing itself as parent is not counted as having children, so a value row
            // with id == pid does not recurse into itself.
            boolean hasChildren = id != pid && rows.stream().anyMatch(r -> r.getLong("pid") == id);
            Object value;
            // A repeat node is shown with one sample item: a list holding one map, which is empty
            // when the node has no children.
            if ("repeat_node".equals(type)) {
                List<Object> list = new ArrayList<>();
                list.add(children(rows, id, typeKey, nameKey, valueKey));
                value = list;
            } else if ("structure_node".equals(type) || hasChildren) {
                value = children(rows, id, typeKey, nameKey, valueKey);
            } else {
                // With an empty valueKey every value node becomes "".
                String sample = StringUtils.isEmpty(valueKey) ? null : row.getString(valueKey);
                value = sample == null ? "" : sample;
            }
            map.put(row.getString(nameKey), value);
        }
        return map;
    }
}
