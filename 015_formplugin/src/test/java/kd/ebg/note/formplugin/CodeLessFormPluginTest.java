/*
 * Each test drives the scheme form plug-in through a RecordingFormView the way the host's form
 * would: it opens a scheme in a group, sets field values, invokes operations, fires F7 and
 * cell-click events, and closes shown forms with a result. It then reads back model values, combo
 * items, tips, errors and the forms the plug-in showed. The first test covers numbering, group
 * carry-over and field linkage. The second covers how the pickers are filtered by group and
 * business type, and how a cell click picks a field. The third covers importing samples into entry
 * rows and previewing them as XML and JSON.
 */
package kd.ebg.note.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.jupiter.api.Test;

/** Job 1: the scheme form plug-in as the host's form runs it. */
class CodeLessFormPluginTest {

    @Test
    void newSchemeNumberGroupAndFieldChanges() {
        // Each test makes its own group, so schemes and rules stored by one test never match
        // another test's filters. The part before the dot, here FORMS1A, is what appears in the
        // scheme number and as the bank version.
        DynamicObject groupA = SchemeForms.group("FORMS1A.pay");
        DynamicObject groupB = SchemeForms.group("FORMS1B.pay");
        RecordingFormView view = SchemeForms.open(groupA, null);
        IDataModel model = view.getModel();
        String number = (String) model.getValue("number");
        // A scheme opened without data gets a generated number made of the fixed prefix, the
        // group's bank version and fourteen digits.
        assertTrue(number.matches("EBGCODELESS-FORMS1A-\\d{14}"), number);

        // the user moves the scheme to group B, then asks for a new one: it comes in group B
        model.setValue("group", groupB);
        // The new scheme takes the group now set on the current one (B), not the group the view
        // was opened with (A).
        assertTrue(view.invokeOperation("new"));
        assertEquals(groupB.getPkValue(), model.getDataEntity().getLong("group.id"));
        assertTrue(((String) model.getValue("number")).startsWith("EBGCODELESS-FORMS1B-"));

        // business type: both combos rebuilt from its parameters; a set number is kept
        String kept = (String) model.getValue("number");
        // Choosing a business type refills both response combos from that type's parameters.
        model.setValue("biz_type_number", "notePayable");
        assertTrue(values(view, "rsp_ebgparam").containsAll(List.of("bankRefKey", "bankStatus", "billNo")));
        assertTrue(values(view, "rsp_match").containsAll(List.of("date8", "billNo", "amount")));
        model.setValue("biz_type_number", "queryNoteDetail");
        assertTrue(values(view, "rsp_match").contains("accno"));
        // After the switch, bankStatus is gone from rsp_ebgparam, so the combo items are replaced
        // rather than added to.
        assertTrue(values(view, "rsp_ebgparam").contains("cirStatus") && !values(view, "rsp_ebgparam").contains("bankStatus"));
        model.setValue("trans_code", "Q01");
        // Changing the transaction code does not regenerate the number; only a new or copied
        // scheme gets a fresh one.
        assertEquals(kept, model.getValue("number"));

        // a saved scheme copied: the copy keeps its fields and gets its own number
        assertTrue(view.invokeOperation("save"));
        assertTrue(view.invokeOperation("copy"));
        // The copy gets a number that is new but still carries the group B prefix, while its other
        // fields, such as trans_code, come over unchanged.
        assertTrue(((String) model.getValue("number")).matches("EBGCODELESS-FORMS1B-\\d{14}") && !kept.equals(model.getValue("number")));
        assertEquals("Q01", model.getValue("trans_code"));

        // file head: the tag is copied to the head (cut at 255) and the head back to the tag
        model.setValue("file_head_tag", "H".repeat(300));
        // A 300-character tag is cut to 255 characters on its way to file_head, and the tag itself
        // is rewritten to the cut value.
        assertEquals("H".repeat(255), model.getValue("file_head"));
        assertEquals("H".repeat(255), model.getValue("file_head_tag"));
        model.setValue("file_head", "HEAD|");
        // The link also runs the other way: writing file_head updates the tag.
        assertEquals("HEAD|", model.getValue("file_head_tag"));
    }

    @Test
    void pickersAreFilteredByGroupAndCellClickPicksTheField() {
        DynamicObject group = SchemeForms.group("FORMS1C.pay");
        DynamicObject other = SchemeForms.group("FORMS1D.pay");
        // Only JC1 matches both the group and notePayable. JC2 is in the other group and JC3 has
        // another business type, so the condition picker must list JC1 alone.
        DynamicObject mine = SchemeForms.store("ebg_judging_conditions", "number", "JC1", "group", group.getPkValue(), "biz_type_number", "notePayable");
        SchemeForms.store("ebg_judging_conditions", "number", "JC2", "group", other.getPkValue(), "biz_type_number", "notePayable");
        SchemeForms.store("ebg_judging_conditions", "number", "JC3", "group", group.getPkValue(), "biz_type_number", "noteReceivable");
        DynamicObject out = SchemeForms.store("ebg_code_judgings", "code", "0000", "type", "out_stat", "group", group.getPkValue());
        // Two code rules share the group but differ in type, so the out-status picker must skip
        // the inner_stat one.
        SchemeForms.store("ebg_code_judgings", "code", "00", "type", "inner_stat", "group", group.getPkValue());
        RecordingFormView view = SchemeForms.open(group, null);

        BasedataEdit conditions = view.getControl("judging_conditions");
        BeforeF7SelectEvent noType = conditions.fireBeforeF7Select();
        // Without a business type the picker is cancelled and a tip is shown instead of a list.
        assertTrue(noType.isCancel());
        assertEquals(List.of("请先选择业务类型。"), view.getTips());
        view.getModel().setValue("biz_type_number", "notePayable");
        assertEquals(List.of(mine.getPkValue()), listed(conditions.fireBeforeF7Select(), "ebg_judging_conditions"));
        BasedataEdit outRules = view.getControl("rsp_out_judgings");
        assertEquals(List.of(out.getPkValue()), listed(outRules.fireBeforeF7Select(), "ebg_code_judgings"));

        // a click on a row's bank-enterprise field opens the request parameter picker for that row
        SchemeForms.addRow(view, "bodyentryentity", "paramname", "BillNo");
        SchemeForms.addRow(view, "bodyentryentity", "paramname", "Amount");
        ((EntryGrid) view.getControl("bodyentryentity")).fireCellClick("ebg_field", 1);
        ListShowParameter picker = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("ebg_field", picker.getBillFormId());
        // The picker gets the group's bank version, the text before the dot in FORMS1C.pay, as its
        // bankVersionID custom parameter.
        assertEquals("FORMS1C", picker.getCustomParam("bankVersionID"));
        // Querying with the picker's own filter proves that the amount parameter is among the
        // choices it offers.
        DynamicObject amount = QueryServiceHelper.query("ebg_field", "number", new QFilter[]{picker.getListFilterParameter().getFilter()})
                .stream().filter(p -> "amount".equals(p.getString("number"))).findFirst().get();
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(amount.getPkValue()));
        // Closing the picker with one selected row writes that bank-enterprise field into the
        // clicked row; row 0 stays empty.
        view.closeForm(picker, picked);
        DynamicObjectCollection rows = view.getModel().getEntryEntity("bodyentryentity");
        assertEquals("amount", rows.get(1).getString("ebg_field.number"));
        assertEquals("NOTE_METADATA", rows.get(1).getString("ebg_field.type"));
        assertEquals(null, rows.get(0).get("ebg_field"));
    }

    @Test
    void previewsAndImport() {
        RecordingFormView view = SchemeForms.open(SchemeForms.group("FORMS1E.pay"), null);
        IDataModel model = view.getModel();
        assertTrue(view.invokeOperation("bodypreview"));
        // Previewing with no entry rows only gives a tip and shows no form.
        assertEquals(List.of("单据体暂无数据，请录入。"), view.getTips());

        // import a request sample: the import page opens, its answer becomes entry rows
        assertTrue(view.invokeOperation("import_request"));
        FormShowParameter importPage = view.getShownForms().get(0);
        assertEquals("note_import_param", importPage.getFormId());
        assertEquals("request", importPage.getCustomParam("source"));
        // The import page answers with JSON whose paramStr is the XML sample; here the Amt value
        // is padded with spaces.
        view.closeForm(importPage, "{\"source\":\"request\",\"paramStr\":\"<Req><Head><Code>A1</Code></Head><Body><Item><No>7</No><Amt> 1.50 </Amt></Item></Body></Req>\"}");
        DynamicObjectCollection rows = model.getEntryEntity("bodyentryentity");
        // Nodes become rows depth-first in document order, one row per element.
        assertEquals("Req,Head,Code,Body,Item,No,Amt", rows.stream().map(r -> r.getString("paramname")).collect(Collectors.joining(",")));
        // pid is the 1-based position of the parent row, and 0 marks the root. For example, Item
        // is the 5th row, so No and Amt get pid 5, and Body is the 4th row, so Item gets pid 4.
        assertEquals("0,1,2,1,4,5,5", rows.stream().map(r -> String.valueOf(r.getLong("pid"))).collect(Collectors.joining(",")));
        assertEquals("structure_node,structure_node,null,structure_node,structure_node,null,null",
                rows.stream().map(r -> String.valueOf(r.get("paramnode"))).collect(Collectors.joining(",")));
        // The example value is trimmed of the spaces around 1.50.
        assertEquals("1.50", rows.get(6).getString("example"));
        // Marking Item (row index 4) as a repeat node is what makes the JSON preview below render
        // Item as an array.
        model.setValue("paramnode", "repeat_node", 4);

        // a second import is refused; a broken sample is told as an error
        view.invokeOperation("import_request");
        // The tip at index 0 is the empty-body tip from the first preview, so this is the second
        // tip.
        assertEquals("当前请求单据体已存在记录，请删除后再导入", view.getTips().get(1));
        view.invokeOperation("import_response");
        // An unclosed response sample is reported as a single error, and no response rows are
        // created.
        view.closeForm(view.getShownForms().get(1), "{\"source\":\"response\",\"paramStr\":\"<Rsp><Code>\"}");
        assertEquals(1, view.getErrors().size());
        assertTrue(model.getEntryEntity("rspbody_entryentity").isEmpty());

        view.invokeOperation("bodypreview");
        // Rows now exist, but without a content type the preview stops with a tip.
        assertEquals("请先选择格式。", view.getTips().get(2));
        model.setValue("contenttype", "xml");
        view.invokeOperation("bodypreview");
        // Shown form index 2 follows the two import pages opened earlier.
        FormShowParameter preview = view.getShownForms().get(2);
        assertEquals("note_param_priview", preview.getFormId());
        // XML is pretty-printed with two-space indents, CRLF line ends, a UTF-8 declaration and a
        // trailing line end.
        assertEquals(String.join("\r\n", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<Req>", "  <Head>", "    <Code>A1</Code>",
                "  </Head>", "  <Body>", "    <Item>", "      <No>7</No>", "      <Amt>1.50</Amt>", "    </Item>", "  </Body>", "</Req>", ""),
                preview.getCustomParam("previewData"));
        model.setValue("contenttype", "json");
        view.invokeOperation("bodypreview");
        // Leaf values come out as JSON strings, including the number 7, and Item is an array of
        // one object; whitespace is removed before comparing.
        assertEquals("{\"Req\":{\"Head\":{\"Code\":\"A1\"},\"Body\":{\"Item\":[{\"No\":\"7\",\"Amt\":\"1.50\"}]}}}",
                ((String) view.getShownForms().get(3).getCustomParam("previewData")).replaceAll("\\s", ""));
    }

    private static List<String> values(RecordingFormView view, String combo) {
        // Combo item values are the parameter keys, not their display names.
        return ((ComboEdit) view.getControl(combo)).getComboItems().stream().map(i -> i.getValue()).collect(Collectors.toList());
    }

    /** The ids the picker's list shows: the stored objects its filter lets through. */
    private static List<Object> listed(BeforeF7SelectEvent event, String entity) {
        assertFalse(event.isCancel());
        ListShowParameter list = (ListShowParameter) event.getFormShowParameter();
        // Lists the ids a picker would show, by querying the stored entity with the filter the F7
        // event placed on the list parameter.
        return QueryServiceHelper.query(entity, "id", new QFilter[]{list.getListFilterParameter().getFilter()})
                .stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
