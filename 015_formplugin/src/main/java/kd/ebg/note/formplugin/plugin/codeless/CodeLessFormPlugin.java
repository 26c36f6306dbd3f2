/*
 * Form plugin that keeps the record number, lookup filters and combo lists in step with the chosen
 * group and business type, and previews entry rows as formatted data. It also imports an XML
 * sample into the request or response entry as a parent-child tree of rows. State passes between
 * pages through the page cache: a "new" or "save" operation stores the current group id, and
 * afterCreateNewData on the next page reads it to prefill the group. closedCallBack takes two
 * kinds of return data: selected rows from a field picker, whose action id carries the target row
 * index, or a JSON string from the import page.
 */
package kd.ebg.note.formplugin.plugin.codeless;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.form.util.FormOpener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.formplugin.plugin.common.NoteCodeLessCommonFormPlugin;
import kd.ebg.note.formplugin.plugin.util.DataToJsonFormatUtils;
import kd.ebg.note.formplugin.plugin.util.DataToXmlFormatUtils;
import kd.ebg.note.formplugin.plugin.util.EBGParamUtils;
import kd.ebg.note.formplugin.plugin.util.ShowPageUtil;
import kd.ebg.note.formplugin.service.model.EbgParam;

import org.jdom2.Element;

public class CodeLessFormPlugin  extends NoteCodeLessCommonFormPlugin implements CellClickListener, BeforeF7SelectListener {

    public void afterCopyData(EventObject e) {
        // setNewNumber writes only when the number is empty, so a copy that still carries a number
        // keeps it.
        setNewNumber();

    }

    public void afterCreateNewData(EventObject e) {
        // The group is set before the number because the number embeds the first segment of the
        // group's long number.
        setBankVersion();

        setNewNumber();
    }

    private void setBankVersion() {
        // The flag and groupID are put into the cache together by newDataSetPageCache; any
        // non-empty flag value triggers the prefill.
        String isFromOldPage = this.getView().getPageCache().get("isFromOldPage");
        if (StringUtils.isNotEmpty(isFromOldPage)) {
            String groupID = this.getView().getPageCache().get("groupID");
            // Long.valueOf throws if groupID is null or not numeric, so this relies on groupID
            // having been cached alongside the flag.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("note_bank_app_list", new QFilter[]{QFilter.of("id = ?", new Object[]{Long.valueOf(groupID)})});
            if (dynamicObject != null) {
                this.getModel().setValue("group", dynamicObject);
            }
        }
    }


    private void setNewNumber() {
        // Example: group long number "1001.02" gives "EBGCODELESS-1001-" followed by an
        // upper-cased 14-character sequence. With no group the middle part is empty, giving
        // "EBGCODELESS--...".
        String number = (String) getModel().getValue("number");
        if (StringUtils.isEmpty(number)) {
            String bankVersionID = getBankVersionID();
            number = "EBGCODELESS-" + bankVersionID + "-" + Sequence.gen14Sequence().toUpperCase();
            getModel().setValue("number", number);
        }
    }


    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Both combo lists depend on the loaded business type, so they are rebuilt after each
        // load.
        changeRspEbgParam(getBizType());
        changeRspMatch(getBizType());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //请求报文明文  添加事件
        EntryGrid entryGrid = this.getControl("bodyentryentity");
        // cellClick picks the action by the clicked field key, so the same listener serves every
        // grid registered here.
        entryGrid.addCellClickListener(this);

        //请求报文密文  添加事件
        EntryGrid entryGrid2 = this.getControl("bodyfileentryentity");
        entryGrid2.addCellClickListener(this);
        EntryGrid entryGrid3 = this.getControl("bodyfilenameentity");
        entryGrid3.addCellClickListener(this);
        EntryGrid entryGrid4 = this.getControl("bodyfilecontentity");
        entryGrid4.addCellClickListener(this);

        EntryGrid entryGrid6 = this.getControl("rspcode_outentity");
        entryGrid6.addCellClickListener(this);

        EntryGrid entryGrid7 = this.getControl("rspcode_innerentity");
        entryGrid7.addCellClickListener(this);

        //银行型单据
        BasedataEdit basedataEdit = this.getView().getControl("judging_conditions");
        // beforeF7Select tells these fields apart by property name and applies a filter for each.
        basedataEdit.addBeforeF7SelectListener(this);
        BasedataEdit basedataEdit3 = this.getView().getControl("judging_conditions3");
        basedataEdit3.addBeforeF7SelectListener(this);
        BasedataEdit basedataEdit2 = this.getView().getControl("judging_conditions2");
        basedataEdit2.addBeforeF7SelectListener(this);

        //企业型单据
        BasedataEdit rsp_out_judgings = this.getView().getControl("rsp_out_judgings");
        rsp_out_judgings.addBeforeF7SelectListener(this);
        BasedataEdit rsp_inner_judgings = this.getView().getControl("rsp_inner_judgings");
        rsp_inner_judgings.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        // The three bank-side condition lookups are filtered by business type, so the lookup is
        // cancelled until one is chosen.
        if (StringUtils.equals(fieldKey, "judging_conditions") || StringUtils.equals(fieldKey, "judging_conditions3") || StringUtils.equals(fieldKey, "judging_conditions2")) {
            String bizType = getBizType();
            if (StringUtils.isEmpty(bizType)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择业务类型。", "CodeLessFormPlugin_0", "ebg-note-formplugin"));
                e.setCancel(true);
            } else {
                setJudgingConditionsFilters(e, bizType);
            }
        } else if (StringUtils.equals(fieldKey, "rsp_out_judgings")) {
            setCodeJudgingConditionsFilters(e, "out_stat");
        } else if (StringUtils.equals(fieldKey, "rsp_inner_judgings")) {
            setCodeJudgingConditionsFilters(e, "inner_stat");
        }
    }

    private void setJudgingConditionsFilters(BeforeF7SelectEvent e, String bizType) {
        // The lookup list shows only conditions with the same business type number and the same
        // group as the current record.
        QFilter qFilter = QFilter.of("biz_type_number=? and group.id=?", new Object[]{bizType, this.getModel().getDataEntity().getLong("group.id")});
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    private void setCodeJudgingConditionsFilters(BeforeF7SelectEvent e, String type) {
        // Response-code lookups are filtered by group only, plus the type "out_stat" for the outer
        // field or "inner_stat" for the inner one.
        QFilter qFilter = QFilter.of("group.id=? and type = ?", new Object[]{this.getModel().getDataEntity().getLong("group.id"), type});
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qFilter);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();

        if (StringUtils.equals("trans_code", fieldKey)) {
            // setNewNumber does nothing when a number already exists, so changing the transaction
            // code only matters while the number is still empty.
            setNewNumber();
        } else if (StringUtils.equals("biz_type_number", fieldKey)) {
            // A new business type changes which metadata parameters apply, so both response combo
            // lists are rebuilt.
            changeRspEbgParam(getBizType());
            changeRspMatch(getBizType());
            setNewNumber();
        } else if (StringUtils.equals("file_head_tag", fieldKey)) {
            String tagValue = (String) this.getModel().getValue("file_head_tag");
            // Caps the copy at 255 characters; a null tag value is copied as is.
            if (tagValue != null && tagValue.length() > 255) {
                tagValue = tagValue.substring(0, 255);
            }
            // file_head_tag and file_head mirror each other; only this direction caps the length.
            getModel().setValue("file_head", tagValue);

        } else if (StringUtils.equals("file_head", fieldKey)) {
            // This direction copies the value back without a length cap.
            getModel().setValue("file_head_tag", getModel().getValue("file_head"));
        }
    }


    public void changeRspEbgParam(String bizType) {
        // Null or empty metadata leaves the list empty, and setComboItems then clears any items
        // the combo had.
        List<EbgParam> params = EBGParamUtils.getNoteRspMetaParamByBizType(bizType);
        ComboEdit comboEdit = this.getControl("rsp_ebgparam");
        List<ComboItem> dats = new ArrayList<>(16);
        if (params != null && params.size() > 0) {
            for (EbgParam param : params) {
                dats.add(new ComboItem(new LocaleString(param.getName()), param.getKey()));
            }
        }
        comboEdit.setComboItems(dats);
    }

    public void changeRspMatch(String bizType) {
        // The response match combo is filled from the request-side metadata for the business type,
        // not the response-side one.
        List<EbgParam> params = EBGParamUtils.getNoteReqMetaParamByBizType(bizType);
        ComboEdit comboEdit = this.getControl("rsp_match");
        List<ComboItem> dats = new ArrayList<>(16);
        if (params != null && params.size() > 0) {
            for (EbgParam param : params) {
                dats.add(new ComboItem(new LocaleString(param.getName()), param.getKey()));
            }
        }
        comboEdit.setComboItems(dats);
    }

    public String getBankVersionID() {
        // Example: "1001.02.03" gives "1001"; a value with no dot is returned whole; a null or
        // empty value gives "".
        String longNumber = getModel().getDataEntity().getString("group.longnumber");
        if (StringUtils.isEmpty(longNumber)) {
            return "";
        }
        return longNumber.split("\\.")[0];
    }

    public String getBizType() {
        return getModel().getDataEntity().getString("biz_type_number");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        // The cast assumes every operation on this form has an AbstractOperate as its source.
        AbstractOperate operate = (AbstractOperate) evt.getSource();
        String operateKey = operate.getOperateKey();
        if ("bodypreview".equals(operateKey)) {
            // The request preview takes values from the "example" column; the response preview
            // passes an empty value key.
            showDataPreview("bodyentryentity", "paramnode", "paramname", "example");
        } else if ("rspbody_preview".equals(operateKey)) {
            showDataPreview("rspbody_entryentity", "rsp_paramnode", "rsp_paramname", "");
        } else if ("import_request".equals(operateKey)) {
            DynamicObjectCollection requests = getModel().getEntryEntity("bodyentryentity");
            // Import is refused while the request entry has rows, because imported rows are
            // appended, not merged.
            if (requests != null && requests.size() > 0) {
                this.getView().showTipNotification(ResManager.loadKDString("当前请求单据体已存在记录，请删除后再导入", "CodeLessFormPlugin_1", "ebg-note-formplugin"));
            } else {
                showImportPage("request", "xml");
            }
        } else if ("import_response".equals(operateKey)) {
            DynamicObjectCollection responses = getModel().getEntryEntity("rspbody_entryentity");
            if (responses != null && responses.size() > 0) {
                this.getView().showTipNotification(ResManager.loadKDString("当前响应单据体已存在记录，请删除后再导入", "CodeLessFormPlugin_2", "ebg-note-formplugin"));
            } else {
                showImportPage("response", "xml");
            }

        }
        // 记住当前分组，供新建页面回填
        else if ("new".equals(operateKey) || "save".equals(operateKey)) {
            // Caching the group here lets afterCreateNewData prefill it on the page opened next.
            newDataSetPageCache();
        }
    }

    private void newDataSetPageCache() {
        String groupID = this.getModel().getDataEntity().getString("group.id");
        if (StringUtils.isEmpty(groupID)) {
            // With no group the flag is removed so the next new page is not prefilled; a
            // previously cached groupID is left in place.
            this.getView().getPageCache().remove("isFromOldPage");
            return;
        }
        this.getView().getPageCache().put("isFromOldPage", "true");
        this.getView().getPageCache().put("groupID", groupID);
    }

    private void showDataPreview(String entityKey, String typeKey, String nameKey, String valueKey) {
        DynamicObjectCollection responses = getModel().getEntryEntity(entityKey);
        // Preview needs at least one row and a chosen content type; each missing case shows a tip
        // and stops.
        if (CollectionUtils.isEmpty(responses)) {
            this.getView().showTipNotification(ResManager.loadKDString("单据体暂无数据，请录入。", "CodeLessFormPlugin_3", "ebg-note-formplugin"));
            return;
        }

        String contentType = (String) getModel().getValue("contenttype");
        if (StringUtils.isEmpty(contentType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择格式。", "CodeLessFormPlugin_4", "ebg-note-formplugin"));
            return;
        }
        // Rows are first gathered into a map by node type, name and value column, then rendered as
        // text in the chosen content type.
        String data = DataToXmlFormatUtils.objectToXml(DataToJsonFormatUtils.getFormatDataMap(responses, typeKey, nameKey, valueKey), contentType);
        showDataPreview(data);
    }

    private void showDataPreview(String previewData) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("note_param_priview");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The rendered text is handed to the modal preview form as a custom parameter.
        parameter.setCustomParam("previewData", previewData);
        getView().showForm(parameter);
    }

    private void showImportPage(String resource, String type) {
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("source", resource);
        customParams.put("type", type);
        // Passing this plugin as the callback target routes the import page's return data into
        // closedCallBack.
        ShowPageUtil.showFormPage("note_import_param", customParams, OperationStatus.ADDNEW, this.getView(), this);
    }


    public void cellClick(CellClickEvent evt) {

        // Each field key maps to its own request entry; the clicked row, business type and bank
        // version id go along to clickReqEbgField.
        if ("ebg_field".equals(evt.getFieldKey())) {
            clickReqEbgField("bodyentryentity", evt.getRow(), getBizType(), getBankVersionID());

        } else if ("ebg_field1".equals(evt.getFieldKey())) {
            clickReqEbgField("bodyfileentryentity", evt.getRow(), getBizType(), getBankVersionID());

        } else if ("ebg_field3".equals(evt.getFieldKey())) {
            clickReqEbgField("bodyfilenameentity", evt.getRow(), getBizType(), getBankVersionID());
        } else if ("ebg_field2".equals(evt.getFieldKey())) {
            clickReqEbgField("bodyfilecontentity", evt.getRow(), getBizType(), getBankVersionID());
        }

    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // Closing without return data is ignored.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        } else if (closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection selectCollections = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            String rowStr = closedCallBackEvent.getActionId();
            // The action id holds the target row index; Integer.parseInt throws if it is not
            // numeric.
            int row = Integer.parseInt(rowStr);
            for (ListSelectedRow selectedRow : selectCollections) {
                // Every selected row is applied to the same target row, in selection order.
                closedCallBackByEbgField(selectedRow, row);
            }
        } else {
            try {
                // The import page returns JSON with the XML text under "paramStr" and "request" or
                // another value under "source"; any other source value fills the response entry.
                String result = (String) closedCallBackEvent.getReturnData();
                JSONObject jsonObject = JSONObject.parseObject(result);
                String paramStr = jsonObject.getString("paramStr");
                String source = jsonObject.getString("source");
                // The XML text is parsed with the gb2312 encoding.
                Element element = JDomUtils.string2Root(paramStr, "gb2312");
                // A pid of 0 marks the root, so the root row gets no parent.
                transMapToBodyRows(element, 0, "request".equals(source));
            } catch (OpenApiException openApiException) {
                // OpenApiException messages are shown as they are; any other failure goes through
                // FormOpener's error display.
                this.getView().showErrorNotification(openApiException.getMessage());
            } catch (Exception exception) {
                FormOpener.showErrorMessage(getView(), exception);
            }

        }
    }

    /**
     * Depth-first walk: each element becomes one row, and a parent's row key becomes the pid of
     * its child rows. Example: <a><b>1</b><c/></a> gives row a with no pid marked as a structure
     * node, then row b with pid a and example "1", then row c with pid a.
     */
    private void transMapToBodyRows(Element element, long pid, boolean isRequest) {
        String entityKey = isRequest ? "bodyentryentity" : "rspbody_entryentity";
        DynamicObjectType type = this.getModel().getEntryEntity(entityKey).getDynamicObjectType();
        List<Element> list = element.getChildren();
        boolean isExitsChild = list.size() > 0;
        DynamicObject row = createRow(element, type, pid, isExitsChild, isRequest);
        if (isExitsChild) {
            // The new row's primary key is read so its children can point back to it.
            pid = (long) row.getPkValue();
            for (Element element1 : list) {
                transMapToBodyRows(element1, pid, isRequest);
            }
        }
    }

    private DynamicObject createRow(Element element, DynamicObjectType type, Long pid, boolean isExitsChild, boolean isRequest) {
        DynamicObject row = new DynamicObject(type);
        // Any pid of 0 or less means a top-level row, so the pid field is left unset.
        if (pid > 0) {
            row.set("pid", pid);
        }
        String paramNameKey;
        String paramDesKey;
        String entityKey;
        String paramNodeKey;
        if (isRequest) {
            paramNameKey = "paramname";
            paramDesKey = "paramdes";
            entityKey = "bodyentryentity";
            paramNodeKey = "paramnode";
        } else {
            paramNameKey = "rsp_paramname";
            paramDesKey = "rsp_paramdes";
            entityKey = "rspbody_entryentity";
            paramNodeKey = "rsp_paramnode";
        }

        // The element name serves as both the parameter name and its description.
        row.set(paramNameKey, element.getName());
        row.set(paramDesKey, element.getName());
        String value = element.getTextTrim();
        // Only request rows keep the trimmed element text, as the example value; response rows
        // store no value.
        if (isRequest) {
            if (StringUtils.isNotEmpty(value)) {
                row.set("example", value);
            }
        }
        // The index returned here is needed to set the node type on the row just added.
        int rowIndex = this.getModel().createNewEntryRow(entityKey, row);
        if (isExitsChild) {
            // Elements with children are marked "structure_node"; leaf rows keep the field's
            // default node type.
            this.getModel().setValue(paramNodeKey, "structure_node", rowIndex);
        }
        return row;
    }
}
