// Replacement for the gateway framework (kd.ebg.egf): gives the codeless config of a bank interface (from the store, see CodeLessRepository) and looks up the result (SUCCESS, FAIL, UNKNOWN ...) its code rules give for an answer's codes.
package kd.ebg.egf.common.framework.service.codeless;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.model.codeless.CodeLessRequestBody;
import kd.ebg.egf.common.model.codeless.CodeLessRequestFileCont;
import kd.ebg.egf.common.model.codeless.CodeLessRequestFileName;
import kd.ebg.egf.common.model.codeless.CodeLessRespResultParam;
import kd.ebg.egf.common.model.codeless.CodeLessResponseBody;
import kd.ebg.egf.common.model.codeless.JudgingCondition1;
import kd.ebg.egf.common.model.codeless.JudgingConditionBody;
import kd.ebg.egf.common.model.codeless.JudgingConditionValue;
import kd.ebg.egf.common.model.codeless.JudgingConditions;
import kd.ebg.egf.common.repository.codeless.CodeLessRepository;

public class CodeLessService {
    private static final CodeLessService INSTANCE = new CodeLessService();
    private final CodeLessRepository repository = new CodeLessRepository();

    public static CodeLessService getInstance() {
        return INSTANCE;
    }

    /** The config of the bank version with this interface code; of the current business type when several match. */
    public CodeLess getCodeLessByBankVersionIDAndInterfaceCode(String bankVersionID, String interfaceCode) {
        return toCodeLess(findOne(bankVersionID, interfaceCode), bankVersionID, interfaceCode);
    }

    /** The config of the bank version, business type and interface code (also found when the last two are given swapped). */
    public CodeLess getCodeLessByBankVersionIDAndInterfaceCode(String bankVersionID, String bizType, String interfaceCode) {
        List<DynamicObject> found = repository.find(bankVersionID, bizType, interfaceCode);
        if (found.isEmpty()) {
            found = repository.find(bankVersionID, interfaceCode, bizType);
        }
        return toCodeLess(found.isEmpty() ? null : found.get(0), bankVersionID, bizType + "/" + interfaceCode);
    }

    /**
     * The result the config's code rules give: for an outer code the rules of "rspcode_outentity",
     * else those of "rspcode_innerentity" for the inner code(s); null when no rule holds.
     */
    public String getResponseResult(CodeLessRespResultParam param) {
        DynamicObject codeLess = findOne(param.getBankVersionID(), param.getInterfaceCode());
        if (codeLess == null) {
            return null;
        }
        boolean outer = param.getOutCodeValue() != null;
        for (DynamicObject row : rows(codeLess, outer ? "rspcode_outentity" : "rspcode_innerentity")) {
            DynamicObject rule = repository.resolve(row.get(outer ? "rsp_out_judgings" : "rsp_inner_judgings"),
                    CodeLessRepository.CODE_JUDGING_ENTITY);
            if (rule == null) {
                continue;
            }
            boolean holds = outer ? listed(rule.getString("code"), param.getOutCodeValue())
                    : listed(rule.getString("code"), param.getInnerCodeValue())
                    && (isEmpty(rule.getString("code2")) || listed(rule.getString("code2"), param.getInnerCodeValue2()));
            if (holds) {
                return rule.getString("result");
            }
        }
        return null;
    }

    private DynamicObject findOne(String bankVersionID, String interfaceCode) {
        List<DynamicObject> found = repository.find(bankVersionID, null, interfaceCode);
        EBContext context = EBContext.getContext();
        for (DynamicObject codeLess : found) {
            if (context != null && codeLess.getString("biz_type_number") != null
                    && codeLess.getString("biz_type_number").equals(context.getBizName())) {
                return codeLess;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private CodeLess toCodeLess(DynamicObject obj, String bankVersionID, String what) {
        if (obj == null) {
            throw EBExceiptionUtil.serviceException("No codeless config for bank version " + bankVersionID + " and interface " + what + ".");
        }
        CodeLess codeLess = new CodeLess();
        codeLess.setNumber(obj.getString("number"));
        codeLess.setBankVersionID(repository.bankVersionOf(obj));
        codeLess.setInterfaceCode(obj.getString("trans_code"));
        codeLess.setContentType(obj.getString("contenttype"));
        codeLess.setFileUpload(obj.getBoolean("is_fileupload"));
        codeLess.setFilenameSuffix(text(obj, "filename_suffix"));
        codeLess.setFilenameSplit(text(obj, "filename_split"));
        codeLess.setFilecontSplit(text(obj, "file_split"));
        codeLess.setFileHead(obj.getString("file_head"));
        List<DynamicObject> requestRows = rows(obj, "bodyentryentity");
        for (int i = 0; i < requestRows.size(); i++) {
            DynamicObject row = requestRows.get(i);
            CodeLessRequestBody body = new CodeLessRequestBody();
            body.setEntryID(row.getLong("id") == 0L ? i + 1L : row.getLong("id"));
            body.setParentEntryID(row.getLong("pid"));
            body.setParamName(row.getString("paramname"));
            body.setParamNode(row.getString("paramnode"));
            body.setEbgParamSource(row.getString("ebgparam_source"));
            body.setEbgFieldType(row.getString("ebg_field.type"));
            body.setEbgParam(ebgParam(row, ""));
            body.setExample(row.getString("example"));
            body.setMust(row.getInt("must"));
            body.setJudgingCondition(judgingConditions(row.get("judging_conditions")));
            codeLess.getRequestBodys().add(body);
        }
        for (DynamicObject row : rows(obj, "bodyfilenameentity")) {
            CodeLessRequestFileName part = new CodeLessRequestFileName();
            part.setEbgParamSource(row.getString("ebgparam_source3"));
            part.setEbgFieldType(row.getString("ebg_field3.type"));
            part.setEbgParam(ebgParam(row, "3"));
            part.setExample(row.getString("example3"));
            part.setJudgingCondition(judgingConditions(row.get("judging_conditions3")));
            codeLess.getFileNameBodys().add(part);
        }
        for (DynamicObject row : rows(obj, "bodyfilecontentity")) {
            CodeLessRequestFileCont field = new CodeLessRequestFileCont();
            field.setEbgParamSource(row.getString("ebgparam_source2"));
            field.setEbgFieldType(row.getString("ebg_field2.type"));
            field.setEbgParam(ebgParam(row, "2"));
            field.setExample(row.getString("example2"));
            field.setJudgingCondition(judgingConditions(row.get("judging_conditions2")));
            codeLess.getFileContBodys().add(field);
        }
        List<DynamicObject> responseRows = rows(obj, "rspbody_entryentity");
        for (int i = 0; i < responseRows.size(); i++) {
            DynamicObject row = responseRows.get(i);
            CodeLessResponseBody body = new CodeLessResponseBody();
            body.setEntryID(row.getLong("id") == 0L ? i + 1L : row.getLong("id"));
            body.setParentEntryID(row.getLong("pid"));
            body.setParamName(row.getString("rsp_paramname"));
            body.setParamNode(row.getString("rsp_paramnode"));
            body.setCodeField(row.getString("rsp_code_field"));
            body.setEbgParam(text(row, "rsp_ebgparam"));
            body.setRspMatch(row.getString("rsp_match"));
            codeLess.getResponseBodys().add(body);
        }
        return codeLess;
    }

    /** Stored as "ebg_judging_conditions": number, name, entry "entryentity" (each with "subentryentity"), notvalid_*. */
    private JudgingConditions judgingConditions(Object reference) {
        DynamicObject obj = repository.resolve(reference, CodeLessRepository.JUDGING_CONDITIONS_ENTITY);
        if (obj == null) {
            return null;
        }
        JudgingConditions conditions = new JudgingConditions();
        conditions.setNumber(obj.getString("number"));
        conditions.setName(obj.getString("name"));
        for (DynamicObject row : rows(obj, "entryentity")) {
            JudgingCondition1 group = new JudgingCondition1();
            group.setEntryID(row.getLong("id"));
            group.setEbgParamSource(row.getString("ebgparam_source"));
            group.setEbgFieldType(row.getString("ebg_field.type"));
            group.setEbgParam(ebgParam(row, ""));
            group.setValue(row.getString("value"));
            for (DynamicObject sub : rows(row, "subentryentity")) {
                JudgingConditionBody body = new JudgingConditionBody();
                body.setEbgParamSource(sub.getString("ebgparam_source"));
                body.setEbgFieldType(sub.getString("ebg_field.type"));
                body.setEbgParam(ebgParam(sub, ""));
                body.setFilterCompare(sub.getString("filter_compare"));
                body.setValue(sub.getString("value"));
                body.setFilterLink(text(sub, "filter_link"));
                group.getJudgingConditionBodys().add(body);
            }
            conditions.getJudgingConditionList().add(group);
        }
        JudgingConditionValue notValid = new JudgingConditionValue();
        notValid.setEbgParamSource(obj.getString("notvalid_source"));
        notValid.setEbgFieldType(obj.getString("notvalid_ebg_field.type"));
        notValid.setEbgParam(text(obj, "notvalid_ebgparam").isEmpty() ? text(obj, "notvalid_ebg_field.number") : text(obj, "notvalid_ebgparam"));
        notValid.setValue(obj.getString("notvalid_value"));
        conditions.setNotValidValue(notValid);
        return conditions;
    }

    /** "ebgparam"+suffix when typed in, else the number of the picked field "ebg_field"+suffix (or its text). */
    private static String ebgParam(DynamicObject row, String suffix) {
        String typed = text(row, "ebgparam" + suffix);
        if (!typed.isEmpty()) {
            return typed;
        }
        Object field = row.get("ebg_field" + suffix);
        return field instanceof DynamicObject ? text((DynamicObject) field, "number") : field == null ? "" : field.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<DynamicObject> rows(DynamicObject obj, String entryName) {
        Object rows = obj.get(entryName);
        return rows instanceof List ? (List<DynamicObject>) rows : new ArrayList<>();
    }

    private static String text(DynamicObject obj, String field) {
        String value = obj.getString(field);
        return value == null ? "" : value;
    }

    private static boolean listed(String codes, String code) {
        if (codes == null || code == null) {
            return false;
        }
        for (String one : codes.split(",")) {
            if (one.trim().equals(code.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
