/*
 * Builds the codeless scheme form in memory for the tests to drive. open sets up a MapDataModel
 * with its entries and defaults, attaches grid, base-data and combo controls, adds the two form
 * plug-ins and opens the view. store and group save base data through the service helpers, and
 * addRow adds entry rows through the model. Every control and plug-in is attached before open is
 * called, and tests then work on the returned view.
 */
package kd.ebg.note.formplugin;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.MapDataModel;
import kd.bos.form.RecordingFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.note.formplugin.plugin.codeless.CodeLessFormPlugin;
import kd.ebg.note.formplugin.plugin.codeless.CodeLessFormValidPlugin;

/** The host's part for the tests: the codeless scheme form (its entries, controls and plug-ins) and stored base data. */
final class SchemeForms {

    /**
     * Entry keys that open gives an EntryGrid control, one each.
     */
    static final String[] GRIDS = {"bodyentryentity", "bodyfileentryentity", "bodyfilenameentity", "bodyfilecontentity",
            "rspcode_outentity", "rspcode_innerentity"};

    /** Opens the scheme form: new data in the group when pkId is null, else the stored scheme. */
    static RecordingFormView open(DynamicObject group, Object pkId) {
        // Each addEntry call names an entry and the fields of its rows; the same form id is set on
        // the show parameter below.
        MapDataModel model = new MapDataModel("ebg_code_less");
        model.addEntry("bodyentryentity", "pid", "paramname", "paramdes", "paramnode", "ebgparam_source", "ebg_field",
                "ebgparam", "example", "must", "judging_conditions");
        model.addEntry("bodyfileentryentity", "ebg_field1");
        model.addEntry("bodyfilenameentity", "ebgparam_source3", "ebg_field3", "ebgparam3", "example3", "judging_conditions3");
        model.addEntry("bodyfilecontentity", "ebgparam_source2", "ebg_field2", "ebgparam2", "example2", "judging_conditions2");
        model.addEntry("rspbody_entryentity", "rsp_paramname", "rsp_paramdes", "rsp_paramnode", "rsp_code_field",
                "rsp_ebgparam", "rsp_match");
        model.addEntry("rspcode_outentity", "rsp_out_judgings");
        model.addEntry("rspcode_innerentity", "rsp_inner_judgings");
        // These defaults fill new data: the scheme lands in the given group with file upload off.
        model.setDefaultValue("group", group);
        model.setDefaultValue("is_fileupload", false);
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("ebg_code_less");
        parameter.setPkId(pkId);
        RecordingFormView view = new RecordingFormView(parameter, model);
        for (String grid : GRIDS) {
            view.addControl(new EntryGrid(grid));
        }
        // The condition fields of the body, file-content and file-name entries all pick from the
        // same base data, ebg_judging_conditions.
        for (String key : new String[]{"judging_conditions", "judging_conditions2", "judging_conditions3"}) {
            view.addControl(new BasedataEdit(key, "ebg_judging_conditions"));
        }
        view.addControl(new BasedataEdit("rsp_out_judgings", "ebg_code_judgings"));
        view.addControl(new BasedataEdit("rsp_inner_judgings", "ebg_code_judgings"));
        view.addControl(new ComboEdit("rsp_ebgparam"));
        view.addControl(new ComboEdit("rsp_match"));
        view.addPlugin(new CodeLessFormPlugin());
        view.addPlugin(new CodeLessFormValidPlugin());
        view.open();
        return view;
    }

    /**
     * Creates an object of the entity, sets fields from alternating key/value arguments and saves
     * it; store("e", "name", "x", "no", 1) sets name to "x" and no to 1. An odd number of
     * arguments throws ArrayIndexOutOfBoundsException, and a key that is not a String throws
     * ClassCastException.
     */
    static DynamicObject store(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Saves a group whose long number also serves as its name.
     */
    static DynamicObject group(String longNumber) {
        return store("note_bank_app_list", "longnumber", longNumber, "name", longNumber);
    }

    /** A new row of the entry, with the given fields, added as the user would; returns its index. */
    static int addRow(RecordingFormView view, String entryKey, Object... keyValues) {
        // The row takes the entry's own dynamic object type, and its fields are set from the same
        // key/value pairs that store uses.
        DynamicObject row = new DynamicObject(view.getModel().getEntryEntity(entryKey).getDynamicObjectType());
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        // createNewEntryRow's return value is passed straight back as the row index.
        return view.getModel().createNewEntryRow(entryKey, row);
    }

    private SchemeForms() {
    }
}
