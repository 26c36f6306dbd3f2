package kd.ebg.note.formplugin.plugin.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.formplugin.service.model.EbgParam;

/**
 * Note metadata parameters of a business type, from the parameter base data (entity "ebg_field":
 * number, name, type "NOTE_METADATA", biz_type_number, direction "request" or "response").
 * <p>
 * The base data of a business type is filled the first time it is asked for: the request
 * parameters are the keys of the data map the codeless packing builds for that type (the current
 * date keys "date8"/"dateNow" and the fields of the object it flattens, "accno" where the packer
 * adds it), the response parameters the fields of the object the codeless parsing fills.
 */
public class EBGParamUtils {

    public static final String ENTITY = "ebg_field";
    public static final String NOTE_METADATA = "NOTE_METADATA";

    /**
     * The first class gives the request parameters, the second the response parameters. Business
     * types missing here get no base data.
     */
    private static final Map<String, Class<?>[]> META_CLASSES = Map.of(
            "notePayable", new Class<?>[]{NotePayableInfo.class, NotePayableInfo.class},
            "noteReceivable", new Class<?>[]{NoteReceivableInfo.class, NoteReceivableInfo.class},
            "queryNoteDetail", new Class<?>[]{BankNoteDetailRequestBody.class, Detail.class},
            "queryNoteInfo", new Class<?>[]{BankNoteInfoBody.class, BankNoteInfoBody.class},
            "queryNoteSide", new Class<?>[]{Detail.class, NoteSidesInfo.class});

    public static List<EbgParam> getNoteReqMetaParamByBizType(String bizType) {
        return getMetaParams(bizType, "request");
    }

    public static List<EbgParam> getNoteRspMetaParamByBizType(String bizType) {
        return getMetaParams(bizType, "response");
    }

    private static List<EbgParam> getMetaParams(String bizType, String direction) {
        List<EbgParam> params = new ArrayList<>();
        // A null or empty business type gives an empty list without any query.
        if (StringUtils.isEmpty(bizType)) {
            return params;
        }
        // Filled before querying, so even the first ask returns rows.
        fillBaseData(bizType);
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY, "number, name",
                QFilter.of("type = ? and biz_type_number = ? and direction = ?", NOTE_METADATA, bizType, direction).toArray());
        for (DynamicObject row : rows) {
            params.add(new EbgParam(row.getString("number"), row.getString("name")));
        }
        return params;
    }

    /**
     * Synchronized so that check-then-save runs once per business type within this JVM. Other JVMs
     * are not covered by the lock.
     */
    private static synchronized void fillBaseData(String bizType) {
        Class<?>[] classes = META_CLASSES.get(bizType);
        // Any existing row of the type, in either direction, stops the fill. Fields added to a
        // class later never get rows.
        if (classes == null || QueryServiceHelper.exists(ENTITY, QFilter.of("biz_type_number = ?", bizType).toArray())) {
            return;
        }
        List<DynamicObject> params = new ArrayList<>();
        // The current date keys come first, ahead of the class fields.
        params.add(param(bizType, "request", "date8"));
        params.add(param(bizType, "request", "dateNow"));
        for (String key : fieldNames(classes[0])) {
            params.add(param(bizType, "request", key));
        }
        // Only these two types get "accno" as a request parameter.
        if ("queryNoteDetail".equals(bizType) || "queryNoteSide".equals(bizType)) {
            params.add(param(bizType, "request", "accno"));
        }
        for (String key : fieldNames(classes[1])) {
            params.add(param(bizType, "response", key));
        }
        // All rows of the type go in one save.
        SaveServiceHelper.save(params.toArray(new DynamicObject[0]));
    }

    /**
     * Only fields declared on the class itself, not inherited ones, and in no order the JVM
     * promises. Static and synthetic fields are skipped.
     */
    private static List<String> fieldNames(Class<?> clazz) {
        List<String> names = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                names.add(field.getName());
            }
        }
        return names;
    }

    private static DynamicObject param(String bizType, String direction, String key) {
        DynamicObject param = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        // Number and name are both the field name, so generated parameters show their key as their
        // name.
        param.set("number", key);
        param.set("name", key);
        param.set("type", NOTE_METADATA);
        param.set("biz_type_number", bizType);
        param.set("direction", direction);
        return param;
    }
}
