package kd.ebg.note.formplugin.plugin.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.note.formplugin.exception.EBBizException;

/**
 * Exports codeless schemes (entity "ebg_code_less") as a ksql script that recreates them elsewhere:
 * per scheme a delete and an insert of its row (table ebg_code_less), then of the rows of each of its
 * entries (table ebg_code_less_&lt;entry key&gt;, the scheme's id in column parent_id). A reference to
 * other data is written as that data's id. The script is written to a file named after the bank
 * version and handed to the user as a download.
 */
public class ExportKsqlUtils {

    private static final String ENTITY = "ebg_code_less";

    public static void exportKsql(List<Long> ids, IFormView view, String bankVersionNumber) {
        // The first line of the script is a comment naming the bank version.
        StringBuilder script = new StringBuilder("-- codeless schemes of bank version " + bankVersionNumber + "\n");
        for (DynamicObject scheme : BusinessDataServiceHelper.load(ENTITY, null, new QFilter("id", "in", ids).toArray())) {
            Object id = scheme.getPkValue();
            // Each scheme is deleted before it is inserted, so running the script twice leaves one
            // copy.
            script.append("DELETE FROM ").append(ENTITY).append(" WHERE id = ").append(id).append(";\n");
            insert(script, ENTITY, null, scheme);
            for (String key : scheme.getPropertyNames()) {
                // Every collection-valued property is treated as an entry, with its table named
                // after the key, e.g. ebg_code_less_bodyentryentity.
                if (scheme.get(key) instanceof Collection) {
                    String table = ENTITY + "_" + key;
                    // Entry rows are cleared by parent_id before they are reinserted.
                    script.append("DELETE FROM ").append(table).append(" WHERE parent_id = ").append(id).append(";\n");
                    for (Object row : (Collection<?>) scheme.get(key)) {
                        insert(script, table, id, (DynamicObject) row);
                    }
                }
            }
        }
        try {
            // The prefix includes "_codeless_", so it always meets createTempFile's
            // three-character minimum.
            Path file = Files.createTempFile(bankVersionNumber + "_codeless_", ".ksql");
            Files.write(file, script.toString().getBytes(StandardCharsets.UTF_8));
            view.download(file.toUri().toString());
        } catch (IOException e) {
            // I/O failure is reported as a business exception carrying the cause.
            throw new EBBizException("ksql export failed: " + e.getMessage(), e);
        }
    }

    /** One insert of the object's plain fields (entries left out); parentId, when given, first as parent_id. */
    private static void insert(StringBuilder script, String table, Object parentId, DynamicObject obj) {
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // parent_id always comes first, ahead of the row's own columns.
        if (parentId != null) {
            columns.add("parent_id");
            values.add(parentId.toString());
        }
        for (String key : obj.getPropertyNames()) {
            Object value = obj.get(key);
            // Collections inside a row are skipped, so sub-entries of entry rows are not exported.
            if (!(value instanceof Collection)) {
                columns.add(key);
                values.add(literal(value));
            }
        }
        script.append("INSERT INTO ").append(table).append(" (").append(String.join(", ", columns))
                .append(") VALUES (").append(String.join(", ", values)).append(");\n");
    }

    /**
     * References become their id. Booleans become '1' or '0' and numbers stay bare. Anything else
     * is quoted via toString with quotes doubled, so O'Hara becomes 'O''Hara'.
     */
    private static String literal(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "'1'" : "'0'";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
