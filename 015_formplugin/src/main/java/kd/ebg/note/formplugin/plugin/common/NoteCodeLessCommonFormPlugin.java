package kd.ebg.note.formplugin.plugin.common;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.note.formplugin.plugin.util.EBGParamUtils;

/**
 * Base of the codeless scheme form plug-ins: picks the bank-enterprise field (parameter base data
 * "ebg_field") of a request entry row. A click on the row's field opens the picker list of the
 * business type's request parameters, with the row index as action id; the picked parameter is then
 * set on that row of the entry the click came from.
 */
public class NoteCodeLessCommonFormPlugin extends AbstractFormPlugin {

    /** Page cache key of the entry whose field is being picked. */
    private static final String CACHE_EBG_FIELD_ENTITY = "ebgFieldEntity";

    /** Request entries and their bank-enterprise field. */
    private static final Map<String, String> EBG_FIELDS = Map.of(
            "bodyentryentity", "ebg_field",
            "bodyfileentryentity", "ebg_field1",
            "bodyfilenameentity", "ebg_field3",
            "bodyfilecontentity", "ebg_field2");

    /**
     * Opens the picker of the request parameters of the business type for this row; the bank
     * version goes along as the custom parameter "bankVersionID".
     */
    protected void clickReqEbgField(String entityKey, int row, String bizType, String bankVersionID) {
        // The picker lists "ebg_field" base data, restricted to the request parameters of this
        // business type.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(EBGParamUtils.ENTITY);
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.getListFilterParameter().setFilter(QFilter.of("type = ? and biz_type_number = ? and direction = ?",
                EBGParamUtils.NOTE_METADATA, bizType, "request"));
        parameter.setCustomParam("bankVersionID", bankVersionID);
        // The action id carries only the row index. The entry key travels through the page cache.
        parameter.setCloseCallBack(new CloseCallBack(this, String.valueOf(row)));
        // Must be put before showForm. There is one cache slot, so a later click replaces the
        // entry key of an earlier, still open picker.
        this.getView().getPageCache().put(CACHE_EBG_FIELD_ENTITY, entityKey);
        this.getView().showForm(parameter);
    }

    /** Sets the picked parameter on the row of the entry the picker was opened for. */
    protected void closedCallBackByEbgField(ListSelectedRow selectedRow, int row) {
        // The entry key left by the last clickReqEbgField call.
        String entityKey = this.getView().getPageCache().get(CACHE_EBG_FIELD_ENTITY);
        DynamicObject ebgField = BusinessDataServiceHelper.loadSingle(EBGParamUtils.ENTITY, null,
                new QFilter("id", "=", selectedRow.getPrimaryKeyValue()).toArray());
        // A parameter that no longer loads, or an entry with no bank-enterprise field, leaves the
        // row as it was.
        if (ebgField != null && EBG_FIELDS.containsKey(entityKey)) {
            this.getModel().setValue(EBG_FIELDS.get(entityKey), ebgField, row);
        }
    }
}
