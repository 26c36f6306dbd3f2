/*
 * Scripted walk through the codeless scheme form on the host's recording form view. A bank-app
 * group is saved first and made the model's default group, and the model's entries and the view's
 * grids and fields are declared by hand. Opening the view runs the plug-ins. Field values,
 * operations, and closing child forms with a return value then play the user's steps. Child forms
 * are read back from getShownForms, where the newest is last.
 */
package kd.ebg.note.example.forms;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.MapDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.note.formplugin.plugin.codeless.CodeLessFormPlugin;
import kd.ebg.note.formplugin.plugin.codeless.CodeLessFormValidPlugin;
import kd.ebg.note.formplugin.plugin.codeless.DataPreviewPlugin;

/**
 * Does the host's part for the codeless configuration forms and no more: opens the scheme form
 * (ebg_code_less) with its plug-ins in the host's form stand-in, fills a scheme as a user would
 * (business type, interface code, format, a request sample imported and its nodes typed, two fields
 * picked), previews the request in the preview form, saves, and prints what the views were asked
 * to show.
 */
public class FormsExample {

    public static void main(String[] args) {
        // The opening print reads this longnumber back through group.longnumber.
        DynamicObject group = BusinessDataServiceHelper.newDynamicObject("note_bank_app_list");
        group.set("longnumber", "DEMO_DC.payable");
        SaveServiceHelper.save(new DynamicObject[]{group});

        MapDataModel model = new MapDataModel("ebg_code_less");
        // Only the parameter entry gets named columns, the ones later set per row; the other
        // entries are declared without columns.
        model.addEntry("bodyentryentity", "pid", "paramname", "paramdes", "paramnode", "ebgparam_source", "ebg_field",
                "ebgparam", "example", "must", "judging_conditions");
        for (String entry : new String[]{"bodyfileentryentity", "bodyfilenameentity", "bodyfilecontentity", "rspbody_entryentity",
                "rspcode_outentity", "rspcode_innerentity"}) {
            model.addEntry(entry);
        }
        model.setDefaultValue("group", group);
        model.setDefaultValue("is_fileupload", false);
        RecordingFormView view = new RecordingFormView(new BaseShowParameter(), model);
        for (String grid : new String[]{"bodyentryentity", "bodyfileentryentity", "bodyfilenameentity", "bodyfilecontentity",
                "rspcode_outentity", "rspcode_innerentity"}) {
            view.addControl(new EntryGrid(grid));
        }
        for (String field : new String[]{"judging_conditions", "judging_conditions2", "judging_conditions3"}) {
            view.addControl(new BasedataEdit(field, "ebg_judging_conditions"));
        }
        view.addControl(new BasedataEdit("rsp_out_judgings", "ebg_code_judgings"));
        view.addControl(new BasedataEdit("rsp_inner_judgings", "ebg_code_judgings"));
        view.addControl(new ComboEdit("rsp_ebgparam"));
        view.addControl(new ComboEdit("rsp_match"));
        view.addPlugin(new CodeLessFormPlugin());
        view.addPlugin(new CodeLessFormValidPlugin());
        // open runs the plug-ins' opening events, and number is read only afterwards, so it shows
        // anything they filled in.
        view.open();
        IDataModel data = view.getModel();
        System.out.println("new scheme " + data.getValue("number") + " in group " + data.getDataEntity().getString("group.longnumber"));

        data.setValue("name", "accept a note");
        data.setValue("biz_type_number", "notePayable");
        data.setValue("trans_code", "ACPT01");
        data.setValue("contenttype", "xml");
        // import_request opens a child form. Closing it with source "request" and a paramStr plays
        // the user pasting the XML sample.
        view.invokeOperation("import_request");
        view.closeForm(view.getShownForms().get(0), "{\"source\":\"request\",\"paramStr\":\"<Request><Head><TransCode>ACPT01</TransCode>"
                + "</Head><Body><Item><BillNo>5300001</BillNo><Amount>100.00</Amount></Item></Body></Request>\"}");
        // Row indexes refer to the parameter entry rows present after the import. Row 4 becomes
        // the repeating node, and rows 2, 5 and 6 become required business nodes.
        data.setValue("paramnode", "repeat_node", 4);
        for (int row : new int[]{2, 5, 6}) {
            data.setValue("paramnode", "business_node", row);
            data.setValue("must", 1, row);
            // Row 2 takes its value from a default; rows 5 and 6 take theirs from a
            // bank-enterprise field picked below.
            data.setValue("ebgparam_source", row == 2 ? "default" : "ebg_field", row);
        }
        pick(view, 5, "billNo");
        pick(view, 6, "amount");

        view.invokeOperation("bodypreview");
        // bodypreview opens the preview form. Its show parameter, the last one shown, is opened in
        // a second recording view with DataPreviewPlugin and a previewtap code editor.
        FormShowParameter previewShown = view.getShownForms().get(view.getShownForms().size() - 1);
        RecordingFormView preview = new RecordingFormView(previewShown, null);
        preview.addControl(new CodeEdit("previewtap"));
        preview.addPlugin(new DataPreviewPlugin());
        preview.open();

        // Saved last, then the scheme view's recorded calls, the preview text and the stored
        // number, trans_code and biz_type_number are printed.
        view.invokeOperation("save");
        System.out.println("scheme form was told:");
        view.getRecords().forEach(r -> System.out.println("  " + r));
        System.out.println("preview form shows:\n" + ((CodeEdit) preview.getControl("previewtap")).getText());
        System.out.println("stored: " + QueryServiceHelper.queryOne("ebg_code_less", "number, trans_code, biz_type_number",
                new QFilter("id", "=", data.getDataEntity().getPkValue()).toArray()));
    }

    /** The user clicks the row's bank-enterprise field and picks the parameter with this key. */
    private static void pick(RecordingFormView view, int row, String key) {
        ((EntryGrid) view.getControl("bodyentryentity")).fireCellClick("ebg_field", row);
        // The cell click opens a list picker. The newest shown form is taken as that picker, and
        // its list filter is reused so that only offered parameters can be picked.
        ListShowParameter picker = (ListShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
        QFilter listed = picker.getListFilterParameter().getFilter();
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        for (DynamicObject param : QueryServiceHelper.query("ebg_field", "id, number", listed.toArray())) {
            // Matches on number. No match closes the picker with an empty selection, and every
            // duplicate match is selected.
            if (key.equals(param.getString("number"))) {
                picked.add(new ListSelectedRow(param.get("id")));
            }
        }
        view.closeForm(picker, picked);
    }
}
