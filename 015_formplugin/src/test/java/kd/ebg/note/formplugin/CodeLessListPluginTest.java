/*
 * The list plug-in exports the selected schemes as one ksql script and hands it over as a
 * download. The test checks the file name, and checks line by line the deletes and inserts for
 * schemes and for their entry rows. Selections that span two bank versions are refused with a tip.
 * An empty selection produces neither a download nor a tip.
 */
package kd.ebg.note.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.RecordingFormView;
import kd.bos.list.ListShowParameter;
import kd.ebg.note.common.utils.BeanFactory;
import kd.ebg.note.formplugin.plugin.codeless.CodeLessListPlugin;

import org.junit.jupiter.api.Test;

/** Job 3: the scheme list exports the ksql script of the selected schemes of one bank version. */
class CodeLessListPluginTest {

    @Test
    void exportKsqlOfSelectedSchemes() throws Exception {
        // The bean factory is initialised before the list plug-in runs its operation.
        BeanFactory.getInstance().init();
        DynamicObject groupA = SchemeForms.group("FORMS3A.pay");
        DynamicObject groupB = SchemeForms.group("FORMS3B.pay");
        // The entry row's name contains a single quote, so the expected insert shows the quote
        // doubled inside the SQL string literal.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DynamicObject row = new DynamicObject(null);
        row.set("id", 1L);
        row.set("paramname", "Req'1");
        rows.add(row);
        // a1 stores its group as an object and a2 as an id; both are expected to appear in the
        // script as the group's id. The false is_fileupload is expected to appear as '0'.
        DynamicObject a1 = SchemeForms.store("ebg_code_less", "number", "CL-A1", "group", groupA, "trans_code", "A1", "is_fileupload", false, "bodyentryentity", rows);
        DynamicObject a2 = SchemeForms.store("ebg_code_less", "number", "CL-A2", "group", groupA.getPkValue(), "trans_code", "A2");
        DynamicObject b1 = SchemeForms.store("ebg_code_less", "number", "CL-B1", "group", groupB, "trans_code", "B1");
        RecordingFormView list = new RecordingFormView(new ListShowParameter(), null);
        list.addPlugin(new CodeLessListPlugin());

        list.setSelectedRows(selected(a1, a2));
        assertTrue(list.invokeOperation("exportksql"));
        // The download is a file URI; the test reads the written file back from it.
        Path file = Path.of(URI.create(list.getDownloads().get(0)));
        // The file name starts with the bank version in lower case.
        assertTrue(file.getFileName().toString().startsWith("forms3a_codeless_"), file.toString());
        String a1Id = a1.getPkValue().toString();
        // a2 has no entry and no is_fileupload, so it gets only its own delete and insert. Entry
        // inserts start with parent_id, which holds the scheme's id.
        assertEquals(List.of("-- codeless schemes of bank version forms3a",
                "DELETE FROM ebg_code_less WHERE id = " + a1Id + ";",
                "INSERT INTO ebg_code_less (number, group, trans_code, is_fileupload, id) VALUES ('CL-A1', " + groupA.getPkValue() + ", 'A1', '0', " + a1Id + ");",
                "DELETE FROM ebg_code_less_bodyentryentity WHERE parent_id = " + a1Id + ";",
                "INSERT INTO ebg_code_less_bodyentryentity (parent_id, id, paramname) VALUES (" + a1Id + ", 1, 'Req''1');",
                "DELETE FROM ebg_code_less WHERE id = " + a2.getPkValue() + ";",
                "INSERT INTO ebg_code_less (number, group, trans_code, id) VALUES ('CL-A2', " + groupA.getPkValue() + ", 'A2', " + a2.getPkValue() + ");"),
                Files.readAllLines(file, StandardCharsets.UTF_8));
        Files.delete(file);

        list.setSelectedRows(selected(a1, b1));
        list.invokeOperation("exportksql");
        list.setSelectedRows(new ListSelectedRowCollection());
        list.invokeOperation("exportksql");
        // Only the first export produced a download: the mixed selection stops with a tip counting
        // 2 bank versions, and the empty one returns without any tip.
        assertEquals(1, list.getDownloads().size());
        assertEquals(List.of("单次仅允许导出某一个银行版本的ksql脚步，当前选择了2个银行版本。"), list.getTips());
    }

    private static ListSelectedRowCollection selected(DynamicObject... schemes) {
        // Wraps each scheme's primary key as a selected list row, which is all the export reads.
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject scheme : schemes) {
            rows.add(new ListSelectedRow(scheme.getPkValue()));
        }
        return rows;
    }
}
