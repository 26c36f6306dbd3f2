/*
 * store writes one ebg_code_less record per call. The record holds a request tree and a response
 * tree of rows linked by id and pid, outer and inner response-code rules, and, when fileUpload is
 * set, the file naming and content settings. All schemes hang under one group record that is
 * created on the first call and then reused. obj fills any entity from alternating key and value
 * arguments; node and rsp add tree position, name and kind on top of that, and rule saves its code
 * record before referring to its id.
 */
package kd.ebg.note.banks.ccb.dc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The codeless schemes of this bank as the host data would hold them ("ebg_code_less" under a group of bank
 * version CCB_DC): a request in the bank's TX layout (header from the bank login's settings, one DETAILINFO per
 * note with the given NOTE_METADATA fields) and an answer read from TX_INFO/DETAILLIST/DETAILINFO (for a detail query
 * its rows become the details).
 */
final class CodelessSchemes {

    /**
     * Created lazily by the first store call and reused by every later scheme; store's
     * synchronization keeps two threads from creating it twice.
     */
    private static DynamicObject group;

    private CodelessSchemes() {
    }

    /** fields: "Element:noteField" pairs of each note's DETAILINFO. */
    static synchronized void store(String structId, String txCode, String bizType, boolean fileUpload, String... fields) {
        if (group == null) {
            group = save(obj("note_bank_app_list", "longnumber", "CCB_DC.note"));
        }
        // Fixed ids 1 to 10: TX is the root (pid 0), and the header fields sit under it (pid 1).
        // CUST_ID, USER_ID and PASSWORD are read from the login settings under the same keys that
        // CcbDcTestSupport.start stores. DETAILINFO (id 10) is the repeated row under DETAILLIST.
        List<DynamicObject> request = new ArrayList<>(List.of(
                node(1, 0, "TX", "structure_node"),
                node(2, 1, "REQUEST_SN", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("bankBatchSeqId")),
                node(3, 1, "CUST_ID", "business_node", "ebgparam_source", "BANK_LOGIN_CONFIG", "ebgparam", "CUST_ID"),
                node(4, 1, "USER_ID", "business_node", "ebgparam_source", "BANK_LOGIN_CONFIG", "ebgparam", "USER_ID"),
                node(5, 1, "PASSWORD", "business_node", "ebgparam_source", "BANK_LOGIN_CONFIG", "ebgparam", "PASSWORD"),
                node(6, 1, "TX_CODE", "business_node", "ebgparam_source", "default", "example", txCode),
                node(7, 1, "LANGUAGE", "business_node", "ebgparam_source", "default", "example", "CN"),
                node(8, 1, "TX_INFO", "structure_node"),
                node(9, 8, "DETAILLIST", "structure_node"),
                node(10, 9, "DETAILINFO", "repeat_node")));
        if (fileUpload) {
            // The file nodes take ids 11 and 12 under TX_INFO (pid 8), and their values come from
            // map entries named fileName and MD5.
            request.add(node(11, 8, "SEND_FILE", "business_node", "ebgparam_source", "map", "ebgparam", "fileName"));
            request.add(node(12, 8, "MD5_Val", "business_node", "ebgparam_source", "map", "ebgparam", "MD5"));
        }
        // Note fields are numbered from 20 up, clear of ids 1 to 12. Example: "BkAcctNo1:accno"
        // becomes row 20, element BkAcctNo1 under DETAILINFO, bound to note field accno with must
        // 0. Only the first two parts of a split are used, and a pair without a colon throws
        // ArrayIndexOutOfBoundsException.
        long id = 20;
        for (String pair : fields) {
            String[] parts = pair.split(":");
            request.add(node(id++, 10, parts[0], "business_node", "ebgparam_source", "ebg_field", "ebg_field", field(parts[1]), "must", 0));
        }
        DynamicObject scheme = obj("ebg_code_less", "number", "CL-" + structId, "group", group.get("id"), "trans_code", structId,
                "biz_type_number", bizType, "contenttype", "xml", "is_fileupload", fileUpload,
                "bodyentryentity", rows(request.toArray(new DynamicObject[0])),
                "rspbody_entryentity", rows(
                        rsp(1, 0, "TX", "structure_node"),
                        rsp(2, 1, "RETURN_CODE", "business_node", "rsp_code_field", "out_code"),
                        rsp(3, 1, "RETURN_MSG", "business_node", "rsp_code_field", "out_msg"),
                        rsp(4, 1, "TX_INFO", "structure_node"),
                        rsp(5, 4, "DETAILLIST", "structure_node"),
                        rsp(6, 5, "DETAILINFO", "repeat_node"),
                        "queryNoteDetail".equals(bizType) ? rsp(7, 6, "BkListNo1", "business_node", "rsp_ebgparam", "noteNo")
                                : rsp(7, 6, "BkListNo1", "business_node", "rsp_match", "billNo"),
                        rsp(8, 6, "BkFlag2", "business_node", "rsp_code_field", "inner_code"),
                        rsp(9, 6, "BkSumry", "business_node", "rsp_code_field", "inner_msg"),
                        rsp(10, 6, "BkOldSeq", "business_node", "rsp_ebgparam", "bankRefKey"),
                        rsp(11, 6, "BkAmt1", "business_node", "rsp_ebgparam", "amount"),
                        rsp(12, 6, "Bk8Date2", "business_node", "rsp_ebgparam", "dueDate")),
                "rspcode_outentity", rows(rule("rsp_out_judgings", "000000", "MIDDLE")),
                "rspcode_innerentity", rows(rule("rsp_inner_judgings", "00", "SUCCESS"),
                        rule("rsp_inner_judgings", "02", "SUBMITED"), rule("rsp_inner_judgings", "22", "FAIL")));
        if ("queryNoteDetail".equals(bizType)) { // a note's agreement number (6WH274)
            ((DynamicObjectCollection) scheme.get("rspbody_entryentity")).add(rsp(13, 6, "BkListNo2", "business_node", "rsp_ebgparam", "contractNo"));
        }
        if (fileUpload) {
            // Name parts are joined by "_" and content fields by "|". The name is built from
            // bankBatchSeqId, and each content line holds billNo, amount and explanation in that
            // order.
            scheme.set("filename_suffix", ".txt");
            scheme.set("filename_split", "_");
            scheme.set("file_split", "|");
            scheme.set("bodyfilenameentity", rows(obj("name", "ebgparam_source3", "ebg_field", "ebg_field3", field("bankBatchSeqId"))));
            scheme.set("bodyfilecontentity", rows(obj("cont", "ebgparam_source2", "ebg_field", "ebg_field2", field("billNo")),
                    obj("cont", "ebgparam_source2", "ebg_field", "ebg_field2", field("amount")),
                    obj("cont", "ebgparam_source2", "ebg_field", "ebg_field2", field("explanation"))));
        }
        save(scheme);
    }

    /**
     * The extra pairs are applied first, so id, pid, paramname and paramnode always win over them.
     * must defaults to 1 unless a pair sets it, which is why note fields pass "must", 0.
     */
    private static DynamicObject node(long id, long pid, String name, String kind, Object... more) {
        DynamicObject row = obj("bodyentryentity", more);
        row.set("id", id);
        row.set("pid", pid);
        row.set("paramname", name);
        row.set("paramnode", kind);
        if (row.get("must") == null) {
            row.set("must", 1);
        }
        return row;
    }

    private static DynamicObject rsp(long id, long pid, String name, String kind, Object... more) {
        DynamicObject row = obj("rspbody_entryentity", more);
        row.set("id", id);
        row.set("pid", pid);
        row.set("rsp_paramname", name);
        row.set("rsp_paramnode", kind);
        return row;
    }

    private static DynamicObject rule(String refField, String code, String result) {
        // Each call saves a new ebg_code_judgings record, even for a code already used, and the
        // rule row refers to it by id.
        return obj("rule", refField, save(obj("ebg_code_judgings", "code", code, "result", result)).get("id"));
    }

    private static DynamicObject field(String number) {
        return obj("ebg_field", "number", number, "type", "NOTE_METADATA");
    }

    private static DynamicObject obj(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments are read two at a time, with keys cast to String. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(List.of(rows));
        return collection;
    }

    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        // Returns its argument so that a save can be nested inside obj, as rule and store do.
        return obj;
    }
}
