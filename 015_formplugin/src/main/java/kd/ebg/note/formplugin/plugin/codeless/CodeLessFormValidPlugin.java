/*
 * Blocks saving or submitting a codeless scheme form when its data fails any of a chain of checks.
 * beforeDoOperation runs validSave only for the "save" and "submit" keys, and validSave calls five
 * checks in a fixed order, stopping at the first failure so the user sees a single tip
 * notification; a false result cancels the operation. The two uniqueness checks query the
 * ebg_code_less entity and, outside the ADDNEW status, count a match as a conflict only when it
 * belongs to another record. The remaining checks read only model fields and entry rows of the
 * form.
 */
package kd.ebg.note.formplugin.plugin.codeless;

import java.util.Iterator;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.formplugin.plugin.common.NoteCodeLessCommonFormPlugin;

public class CodeLessFormValidPlugin extends NoteCodeLessCommonFormPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        // The event source is cast to AbstractOperate so its operate key can tell which operation
        // fired.
        AbstractOperate operate = (AbstractOperate) evt.getSource();
        String operateKey = operate.getOperateKey();
        // Only save and submit are validated; any other operation passes through untouched.
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            boolean validResult = validSave();
            if (!validResult) {
                // The failing check has already shown its own notification, so cancelling is all
                // that is left to do here.
                evt.setCancel(true);
            }
        }
    }

    /**
     * 保存或提交前自定义校验
     */
    private boolean validSave() {
        //方案编码校验
        boolean validResult = this.validNumber();
        // Each check returns early on failure, so later checks never run and only one message is
        // shown per attempt.
        if(!validResult){
            return false;
        }
        //分组、交易类型、接口代码校验
        validResult = this.validTransCode();
        if(!validResult){
            return false;
        }
        //上传文件规则校验
        validResult = this.validUpload();
        if(!validResult){
            return false;
        }
        //请求校验
        validResult = this.validRequest();
        if(!validResult){
            return false;
        }

        //响应校验
        validResult = this.validResponse();
        if(!validResult){
            return false;
        }

        // Reached only when all five checks returned true.
        return true;
    }

    /**
     * 方案编码校验
     */
    private boolean validNumber() {
        String number = (String) this.getModel().getValue("number");//方案编码
        // The bill status enum's name is compared case-insensitively with "ADDNEW" to tell a new
        // record from an existing one.
        String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getBillStatus().name();
        if ("ADDNEW".equalsIgnoreCase(statusName)) { // 新增
            // A new record is not stored yet, so any stored row with this number is a duplicate.
            boolean exists = QueryServiceHelper.exists("ebg_code_less", new QFilter("number", "=", number).toArray());
            if (!exists) {
                return true;
            }
            this.getView().showTipNotification(String.format(ResManager.loadKDString("方案编码%s已存在。", "CodeLessFormValidPlugin_0", "ebg-note-formplugin", new Object[0]), number));
            return false;
        } else {
            // When editing, the stored row found may be this record itself, so its id is fetched
            // for comparison.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("ebg_code_less", "id, number, name", new QFilter("number", "=", number).toArray());
            Long myId = (Long) this.getModel().getValue("id");
            // Only a row with a different id is a conflict: editing id 5 with number X stored on
            // id 5 passes, while X stored on id 9 fails.
            if (dynamicObject != null && myId.longValue() != dynamicObject.getLong("id")) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("方案编码%s已存在。", "CodeLessFormValidPlugin_0", "ebg-note-formplugin", new Object[0]), number));
                return false;
            }

            return true;
        }
    }

    /**
     * 接口代码校验
     */
    private boolean validTransCode() {
        // The group is read by its id through the "group.id" property path.
        Long group = this.getModel().getDataEntity().getLong("group.id");//分组id
        String bizType = (String) this.getModel().getValue("biz_type_number");//业务类型
        String transCode = (String) this.getModel().getValue("trans_code");
        String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getBillStatus().name();

        // The combination of group, business type number and interface code must be unique; all
        // three values are bound as query parameters.
        QFilter[] qFilters = QFilter.of("group = ? and biz_type_number = ? and trans_code = ?",
                        new Object[]{group, bizType, transCode})
                .toArray();

        // Same new-versus-existing logic as validNumber, applied to the three-field combination.
        if ("ADDNEW".equalsIgnoreCase(statusName)) { // 新增
            boolean exists = QueryServiceHelper.exists("ebg_code_less", qFilters);
            if (!exists) {
                return true;
            }
            this.getView().showTipNotification(String.format(
                    ResManager.loadKDString("当前银行版本-业务类型已经存在接口代码%s，请勿重复新增。",
                            "CodeLessFormValidPlugin_1",
                            "ebg-note-formplugin", new Object[0]), transCode));

            return false;
        } else {
            // When editing, a match with the same id is this record itself and is allowed.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("ebg_code_less",
                    "id, number, name",
                    qFilters);
            Long myId = (Long) this.getModel().getValue("id");
            if (dynamicObject != null && myId.longValue() != dynamicObject.getLong("id")) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("当前银行版本-业务类型已经存在接口代码%s，请重新修改。",
                                "CodeLessFormValidPlugin_2",
                                "ebg-note-formplugin", new Object[0]), transCode));
                return false;
            }
            return true;
        }

    }

    /**
     * 上传文件规则校验
     */
    private boolean validUpload() {
        // The upload flag is unboxed from the model value.
        boolean isFileUpload = (Boolean) this.getModel().getValue("is_fileupload");
        // Suffix and content separator are required only when file upload is on; otherwise the
        // check passes at once.
        if (isFileUpload) {
            String filenameSuffix = (String) this.getModel().getValue("filename_suffix");
            if (StringUtils.isEmpty(filenameSuffix)) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("请选择文件名后缀。",
                                "CodeLessFormValidPlugin_3",
                                "ebg-note-formplugin", new Object[0]));
                return false;
            }

            String fileSplit = (String) this.getModel().getValue("file_split");
            if (StringUtils.isEmpty(fileSplit)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请填写文件内容分隔符。",
                                "CodeLessFormValidPlugin_4",
                                "ebg-note-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }

    /**
     * 请求校验
     * 包含：请求体、请求文件名、请求文件内容
     */
    private boolean validRequest() {
        // The request body is checked whether or not file upload is enabled.
        boolean result = this.validRequestBody();
        if(!result){
            return result;
        }
        //是否上传文件
        boolean isFileUpload = (Boolean) this.getModel().getValue("is_fileupload");
        // File name and file content rows are checked only when file upload is enabled.
        if(!isFileUpload){
            return true;
        }
        //请求文件名校验
        result = this.validRequestFileName();
        if(!result){
            return result;
        }
        //请求文件内容校验
        return this.validRequestFileContent();
    }

    /**
     * 验证请求体
     */
    private boolean validRequestBody() {
        // Despite its name, this collection holds the request body entry rows.
        DynamicObjectCollection responses = this.getModel().getEntryEntity("bodyentryentity");
        for (int i = 0; i < responses.size(); i++) {
            DynamicObject dynamicObject = (DynamicObject) responses.get(i);
            String source = dynamicObject.getString("ebgparam_source");
            String ebgField = dynamicObject.getString("ebg_field");
            String judgingCondition = dynamicObject.getString("judging_conditions");
            // A row whose source is "ebg_field" needs a bank-enterprise field and one whose source
            // is "judging_condition" needs a rule set; rows with any other or empty source pass.
            // The message shows i + 1, so the first row is reported as row 1.
            if ("ebg_field".equals(source) && StringUtils.isEmpty(ebgField)) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("请求体第%s行，"
                                        + "银行字段取值来源选择银企属性，此行的银企属性不能设置为空。",
                                "CodeLessFormValidPlugin_5",
                                "ebg-note-formplugin", new Object[0]),
                        i + 1
                ));
                return false;
            } else if ("judging_condition".equals(source) && StringUtils.isEmpty(judgingCondition)) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("请求体第%s行，"
                                        + "银行字段取值来源选择匹配规则集合，此行的匹配规则集合不能设置为空。",
                                "CodeLessFormValidPlugin_6",
                                "ebg-note-formplugin", new Object[0]),
                        i + 1
                ));
                return false;
            }
        }
        return true;
    }

    /**
     * 验证请求文件名
     */
    private boolean validRequestFileName() {
        DynamicObjectCollection responses = this.getModel().getEntryEntity("bodyfilenameentity");
        for (int i = 0; i < responses.size(); i++) {
            DynamicObject dynamicObject = (DynamicObject) responses.get(i);
            // Same rule as the request body, using the file name entry's fields with suffix 3.
            String source = dynamicObject.getString("ebgparam_source3");
            String ebgField = dynamicObject.getString("ebg_field3");
            String judgingCondition = dynamicObject.getString("judging_conditions3");
            if ("ebg_field".equals(source) && StringUtils.isEmpty(ebgField)) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("文件名组成第%s行，"
                                        + "文件名取值来源选择银企属性，此行的银企属性不能设置为空。",
                                "CodeLessFormValidPlugin_7",
                                "ebg-note-formplugin", new Object[0]),
                        i + 1
                ));
                return false;
            } else if ("judging_condition".equals(source) && StringUtils.isEmpty(judgingCondition)) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("文件名组成第%s行，"
                                        + "文件名取值来源选择匹配规则集合，此行的匹配规则集合不能设置为空。",
                                "CodeLessFormValidPlugin_8",
                                "ebg-note-formplugin", new Object[0]),
                        i + 1
                ));
                return false;
            }
        }
        return true;
    }

    /**
     * 验证请求文件内容
     */
    private boolean validRequestFileContent() {
        DynamicObjectCollection responses = this.getModel().getEntryEntity("bodyfilecontentity");
        for (int i = 0; i < responses.size(); i++) {
            DynamicObject dynamicObject = (DynamicObject) responses.get(i);
            // Same rule again, using the file content entry's fields with suffix 2.
            String source = dynamicObject.getString("ebgparam_source2");
            String ebgField = dynamicObject.getString("ebg_field2");
            String judgingCondition = dynamicObject.getString("judging_conditions2");
            if ("ebg_field".equals(source) && StringUtils.isEmpty(ebgField)) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("文件上传内容第%s行，"
                                        + "文件内容取值来源选择银企属性，此行的银企属性不能设置为空。",
                                "CodeLessFormValidPlugin_9",
                                "ebg-note-formplugin", new Object[0]),
                        i + 1
                ));
                return false;
            } else if ("judging_condition".equals(source) && StringUtils.isEmpty(judgingCondition)) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("文件上传内容第%s行，"
                                        + "文件内容取值来源选择匹配规则集合，此行的匹配规则集合不能设置为空。",
                                "CodeLessFormValidPlugin_10",
                                "ebg-note-formplugin", new Object[0]),
                        i + 1
                ));
                return false;
            }
        }
        return true;
    }

    /**
     * 验证响应下拉字段
     */
    private boolean validResponse() {
        // One counter per response field type, filled by the loop below.
        int outCodeCount = 0, innerCodeCount = 0, innerCode2Count =0, outMsgCount = 0, innerMsgCount = 0;
        DynamicObjectCollection responses = this.getModel().getEntryEntity("rspbody_entryentity");
        // With no response rows the check passes, so the outer status code requirement below
        // applies only when at least one row exists.
        if (CollectionUtils.isEmpty(responses)) {
            return true;
        }
        Iterator<DynamicObject> iterator = responses.iterator();
        while (iterator.hasNext()) {
            DynamicObject dynamicObject = iterator.next();
            String rspCodeField  = dynamicObject.getString("rsp_code_field");
            // Rows without a field type are skipped and not counted.
            if(StringUtils.isEmpty(rspCodeField)){
                continue;
            }
            // Values not listed in the cases are ignored.
            switch (rspCodeField) {
                case "out_code":outCodeCount++;
                    break;
                case "inner_code":innerCodeCount++;
                    break;
                case "inner_code2":innerCode2Count++;
                    break;
                case "out_msg":outMsgCount++;
                    break;
                case "inner_msg":innerMsgCount++;
                    break;
            }
        }
        // The outer status code field must appear exactly once, while every other type may appear
        // at most once. The rules are tested in order and only the first broken one is reported:
        // counts out_code 1, inner_code 2, out_msg 2 show only the inner code message.
        if (outCodeCount == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("响应字段类型-外层状态码字段不能为空。",
                    "CodeLessFormValidPlugin_17",
                    "ebg-note-formplugin", new Object[0]));
            return false;
        } else if (outCodeCount > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("响应字段类型-外层状态码字段只能设置一个。",
                    "CodeLessFormValidPlugin_18",
                    "ebg-note-formplugin", new Object[0]));
            return false;
        } else if (innerCodeCount > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("响应字段类型-内层状态码字段只能设置一个。",
                    "CodeLessFormValidPlugin_19",
                    "ebg-note-formplugin", new Object[0]));
            return false;
        } else if (innerCode2Count > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("响应字段类型-内层状态码字段2只能设置一个。",
                    "CodeLessFormValidPlugin_20",
                    "ebg-note-formplugin", new Object[0]));
            return false;
        } else if (outMsgCount > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("响应字段类型-外层状态码描述字段只能设置一个。",
                    "CodeLessFormValidPlugin_21",
                    "ebg-note-formplugin", new Object[0]));
            return false;
        } else if (innerMsgCount > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("响应字段类型-内层状态码描述字段只能设置一个。",
                    "CodeLessFormValidPlugin_22",
                    "ebg-note-formplugin", new Object[0]));
            return false;
        }
        return true;
    }
}
