/*
 * A single test takes a new scheme through every save check in turn. At each step it fixes one
 * cause, and the next save or submit fails on the next check. Because each call adds exactly one
 * tip, the final tip list proves both the order of the checks and that every call stops at its
 * first failure. Once every cause is fixed, the scheme saves: the stored row and the switch to
 * edit status are checked, and then the duplicate-code check is re-run on the saved scheme.
 */
package kd.ebg.note.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.RecordingFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.jupiter.api.Test;

/** Job 2: save and submit run the scheme checks in order and stop at the first failure. */
class CodeLessFormValidPluginTest {

    @Test
    void checksRunInOrderThenTheSchemeSaves() {
        DynamicObject group = SchemeForms.group("FORMS2.pay");
        // A stored scheme with number CL-TAKEN and code T1 in the same group and business type
        // causes the first two failures.
        SchemeForms.store("ebg_code_less", "number", "CL-TAKEN", "group", group, "biz_type_number", "notePayable", "trans_code", "T1");
        RecordingFormView view = SchemeForms.open(group, null);
        IDataModel model = view.getModel();
        model.setValue("number", "CL-TAKEN");
        model.setValue("biz_type_number", "notePayable");
        model.setValue("trans_code", "T1");

        assertFalse(view.invokeOperation("save"));
        model.setValue("number", "CL-NEW");
        // Submit runs the same checks as save; with the number now free, it fails on the duplicate
        // interface code.
        assertFalse(view.invokeOperation("submit"));
        model.setValue("trans_code", "T2");
        // Turning on file upload makes the file name suffix, and then the content separator,
        // required.
        model.setValue("is_fileupload", true);
        assertFalse(view.invokeOperation("save"));
        model.setValue("filename_suffix", ".txt");
        assertFalse(view.invokeOperation("save"));
        model.setValue("file_split", "|");
        // A request row whose source is ebg_field but which has no bank-enterprise field set fails
        // the check.
        int row = SchemeForms.addRow(view, "bodyentryentity", "paramname", "BillNo", "ebgparam_source", "ebg_field");
        assertFalse(view.invokeOperation("save"));
        model.setValue("ebgparam_source", "default", row);
        SchemeForms.addRow(view, "bodyfilenameentity", "ebgparam_source3", "default");
        // The second filename row names judging_condition as its source but has no conditions, so
        // the tip reports row 2.
        SchemeForms.addRow(view, "bodyfilenameentity", "ebgparam_source3", "judging_condition");
        assertFalse(view.invokeOperation("save"));
        model.setValue("ebgparam_source3", "default", 1);
        SchemeForms.addRow(view, "bodyfilecontentity", "ebgparam_source2", "ebg_field");
        assertFalse(view.invokeOperation("save"));
        model.setValue("ebgparam_source2", "default", 0);
        // The response entry needs exactly one out_code row: first there is none, then row RetMsg
        // adds a second one.
        SchemeForms.addRow(view, "rspbody_entryentity", "rsp_paramname", "RetCode");
        assertFalse(view.invokeOperation("save"));
        model.setValue("rsp_code_field", "out_code", 0);
        int msg = SchemeForms.addRow(view, "rspbody_entryentity", "rsp_paramname", "RetMsg", "rsp_code_field", "out_code");
        assertFalse(view.invokeOperation("save"));
        // Nine failed calls leave nine tips, one each, in the order the checks ran.
        assertEquals(List.of("方案编码CL-TAKEN已存在。", "当前银行版本-业务类型已经存在接口代码T1，请勿重复新增。", "请选择文件名后缀。",
                "请填写文件内容分隔符。", "请求体第1行，银行字段取值来源选择银企属性，此行的银企属性不能设置为空。",
                "文件名组成第2行，文件名取值来源选择匹配规则集合，此行的匹配规则集合不能设置为空。",
                "文件上传内容第1行，文件内容取值来源选择银企属性，此行的银企属性不能设置为空。",
                "响应字段类型-外层状态码字段不能为空。", "响应字段类型-外层状态码字段只能设置一个。"), view.getTips());
        // None of the failed calls wrote the scheme.
        assertFalse(QueryServiceHelper.exists("ebg_code_less", new QFilter("number", "=", "CL-NEW").toArray()));

        // With RetMsg moved to out_msg, exactly one out_code row remains and the save passes.
        model.setValue("rsp_code_field", "out_msg", msg);
        assertTrue(view.invokeOperation("save"));
        BaseShowParameter shown = (BaseShowParameter) view.getFormShowParameter();
        // After the first successful save, the form shows the scheme in edit status.
        assertEquals(OperationStatus.EDIT, shown.getBillStatus());
        DynamicObject stored = QueryServiceHelper.queryOne("ebg_code_less", "trans_code, group", new QFilter("number", "=", "CL-NEW").toArray());
        assertEquals("T2", stored.getString("trans_code"));
        assertEquals(group.getPkValue(), stored.getLong("group.id"));

        // saved again as an edit, it is not its own duplicate; another scheme's code still is
        assertTrue(view.invokeOperation("submit"));
        model.setValue("trans_code", "T1");
        assertFalse(view.invokeOperation("save"));
        // When editing, the duplicate tip uses the wording that asks for a change, unlike the
        // new-scheme wording in the earlier tip list.
        assertEquals("当前银行版本-业务类型已经存在接口代码T1，请重新修改。", view.getTips().get(9));
    }
}
