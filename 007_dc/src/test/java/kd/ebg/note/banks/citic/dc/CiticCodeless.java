/*
 * Builds and saves the codeless configs for the new-generation CITIC transactions. store first
 * saves a parent group record, then one ebg_code_less record per transaction code, each with a
 * request tree, an answer tree and two sets of result rules. submit, sync, detail and side each
 * add request nodes on top of head's three-node stream, describe the answer with answer, and pass
 * everything to config. rule saves each judging record at once and numbers it from the shared
 * static counter. Each call of store saves a new set of records.
 */
package kd.ebg.note.banks.citic.dc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The codeless configs ("ebg_code_less", group "CITIC_DC.note") the tests store for the new-generation CITIC
 * transactions, as the host's configuration forms would hold them: a GBK XML <stream> of action, userName and the
 * transaction's fields; answers <stream><status/><statusText/>[<totalNum/>]<list><row>…</row></list></stream>.
 */
final class CiticCodeless {
    /**
     * Out codes the submit configs treat as FAIL, stored as one comma-separated code string in a
     * single judging rule.
     */
    private static final String SUBMIT_FAILS = "ECDS0001,ECDS0002,ECDS0003,ECDS1001,ECDS2001,DLCIDDUP";
    /**
     * Counter behind the rule numbers CITIC-RULE-1, CITIC-RULE-2 and so on; it is static, so it
     * keeps counting across calls of store and is never reset.
     */
    private static long rule;

    private CiticCodeless() {
    }

    static void store() {
        // The group is saved before any config, so its id can be read here and set on the group
        // field of every config.
        Object group = save(obj("note_bank_app_list", "longnumber", "CITIC_DC.note")).get("id");
        // Pairs of (bank node, note field): accountNo comes from drawerAccNo and billNo from
        // billNo. The four payable codes below reuse these pairs, as do DLFETFKS and DLFETGCS_R.
        String[] payable = {"accountNo", "drawerAccNo", "billNo", "billNo"};
        submit(group, "DLFETREG", "DLFETREG", "notePayable", "accountNo", "drawerAccNo", "billType", "draftType",
                "dueDate", "dueDate", "tranAmt", "amount", "endorseMk", "transferFlag", "pyeeName", "payeeAccName",
                "pyeeAccNo", "payeeAccNo", "pyeeBnm", "payeeBankCnaps", "accpName", "acceptorAccName",
                "accpAccNo", "acceptorAccNo", "accpBnm", "acceptorBankCnaps");
        // Each of these codes is both the trans code and the action, so each gets its own config
        // CITIC-<code> with the same two payable fields.
        for (String code : new String[]{"DLFETCDS", "DLFETTSP", "DLFETWYT", "DLFETGCS"}) {
            submit(group, code, code, "notePayable", payable);
        }
        sync(group, "DLFETSYN", "notePayable");
        // Three sync configs send the same DLFETSYN action; their distinct trans codes give
        // distinct config numbers CITIC-DLFETSYN, CITIC-DLFETSYN_REGISTER and CITIC-DLFETSYN_R.
        sync(group, "DLFETSYN_REGISTER", "notePayable");
        submit(group, "DLFETGTS", "DLFETGTS", "noteReceivable", "accountNo", "drawerAccNo", "billNo", "billNo",
                "bussqNo", "bankRefKey", "sgnrRes", "otherInfo");
        submit(group, "DLFETBSS", "DLFETBSS", "noteReceivable", "accountNo", "drawerAccNo", "billNo", "billNo",
                "endorserName", "payeeAccName", "endorserAccNo", "payeeAccNo", "endorserBnm", "payeeBankCnaps", "endorseMk", "transferFlag");
        submit(group, "DLFETDFS", "DLFETDFS", "noteReceivable", "accountNo", "drawerAccNo", "billNo", "billNo",
                "dsbkName", "payeeAccName", "dsbkAccNo", "payeeAccNo", "dsbkBnm", "payeeBankCnaps", "dscntRate", "disCountRate", "realAmt", "disCountAmount");
        submit(group, "DLFETFKS", "DLFETFKS", "noteReceivable", payable);
        submit(group, "DLFETZYS", "DLFETZYS", "noteReceivable", "accountNo", "drawerAccNo", "billNo", "billNo",
                "cobkName", "payeeAccName", "cobkAccNo", "payeeAccNo", "cobkBnm", "payeeBankCnaps");
        // Sends action DLFETGCS like the payable config, but under its own trans code, so the
        // receivable side gets the separate config CITIC-DLFETGCS_R.
        submit(group, "DLFETGCS_R", "DLFETGCS", "noteReceivable", payable);
        sync(group, "DLFETSYN_R", "noteReceivable");
        detail(group);
        side(group);
    }

    /** A business sent: the fields (bank node, note field) in order, then the memo; the answer's row says it was taken (stt 0). */
    private static void submit(Object group, String transCode, String action, String bizType, String... fields) {
        // head takes ids 1 to 3, so the client serial sits at 4 and the fields start at 5.
        List<DynamicObject> request = head(action);
        request.add(node(4, 1, "clientID", "NOTE_METADATA", "bankBatchSeqId"));
        // Fields come in pairs, so node ids run 5 + i/2. With payable's four entries, accountNo is
        // 5, billNo is 6 and the memo below is 7. A list of odd length would read past its end.
        for (int i = 0; i < fields.length; i += 2) {
            request.add(node(5 + i / 2, 1, fields[i], "NOTE_METADATA", fields[i + 1]));
        }
        DynamicObject memo = node(5 + fields.length / 2, 1, "memo", "NOTE_METADATA", "explanation");
        // The memo alone is optional (must 0); every other request node keeps must 1 from node.
        memo.set("must", 0);
        request.add(memo);
        // Answer row: clientID is matched on bankBatchSeqId, stt is read as the inner code, billNo
        // maps to billNo and bussqNo to bankRefKey. Out code AAAAAAA gives MIDDLE and the
        // SUBMIT_FAILS codes give FAIL; inner code 0 gives SUBMITED.
        config(group, transCode, bizType, request, answer("clientID", "", "bankBatchSeqId", "stt", "inner_code", "",
                        "billNo", "", "billNo", "bussqNo", "", "bankRefKey"),
                rows(rule("rsp_out_judgings", "AAAAAAA", "MIDDLE"), rule("rsp_out_judgings", SUBMIT_FAILS, "FAIL")),
                rows(rule("rsp_inner_judgings", "0", "SUBMITED")));
    }

    /** The state of a business sent earlier, asked by its client serial. */
    private static void sync(Object group, String transCode, String bizType) {
        List<DynamicObject> request = head("DLFETSYN");
        request.add(node(4, 1, "clientID", "NOTE_METADATA", "bankBatchSeqId"));
        // Row nodes: clientID is matched on the batch serial, BILLNO maps to billNo, TRASTAT is
        // the inner code, BILSTAT maps to noteStatus and statusTxt is the inner message. The inner
        // codes are sorted into SUCCESS, FAIL and SUBMITED lists.
        config(group, transCode, bizType, request, answer("clientID", "", "bankBatchSeqId", "BILLNO", "", "billNo",
                        "TRASTAT", "inner_code", "", "BILSTAT", "", "noteStatus", "statusTxt", "inner_msg", ""),
                rows(rule("rsp_out_judgings", "AAAAAAA", "MIDDLE")),
                rows(rule("rsp_inner_judgings", "A05,A11,B05", "SUCCESS"), rule("rsp_inner_judgings", "A04,A06,A08,A09,A10,B09", "FAIL"),
                        rule("rsp_inner_judgings", "000", "SUBMITED")));
    }

    /** Notes waiting for this account, a page (startNum from the page tag, 10 a page) at a time. */
    private static void detail(Object group) {
        List<DynamicObject> request = head("DLFETQQS");
        request.add(node(4, 1, "accountNo", "NOTE_METADATA", "accno"));
        request.add(node(5, 1, "tranType", "NOTE_METADATA", "tranType"));
        request.add(node(6, 1, "billType", "NOTE_METADATA", "draftType"));
        request.add(node(7, 1, "startNum", "struct_map", "pageTag"));
        // pageSize has no source value; its default source carries the fixed example 10.
        request.add(example(node(8, 1, "pageSize", "default", null), "10"));
        // Only the outer status is judged here: AAAAAAA gives MIDDLE, ECDS3001 gives FAIL, and the
        // inner rule set is empty.
        config(group, "DLFETQQS", "queryNoteDetail", request, answer("billNo", "", "noteNo", "billType", "", "draftType",
                        "billAmt", "", "amount", "issDate", "", "issueDate", "dueDate", "", "dueDate", "drwrAcc", "", "drawerAccNo",
                        "pyeeName", "", "payeeAccName", "pyeeAcc", "", "payeeAccNo", "accpName", "", "acceptorAccName",
                        "accpAcc", "", "acceptorAccNo", "appAcc", "", "applicantAcNo", "endorseMk", "", "transferFlag",
                        "bussqNo", "", "bankRefKey"),
                rows(rule("rsp_out_judgings", "AAAAAAA", "MIDDLE"), rule("rsp_out_judgings", "ECDS3001", "FAIL")), rows());
    }

    /** A note's endorsement history (its answer is read by the plug-in's own EndorseInfoImpl). */
    private static void side(Object group) {
        List<DynamicObject> request = head("DLFETZFM");
        request.add(node(4, 1, "accountNo", "NOTE_METADATA", "accno"));
        request.add(node(5, 1, "billNo", "NOTE_METADATA", "noteNo"));
        request.add(node(6, 1, "bussqNo", "NOTE_METADATA", "bankRefKey"));
        // The answer tree and both rule sets are left empty.
        config(group, "DLFETZFM", "queryNoteSide", request, new ArrayList<>(), rows(), rows());
    }

    /**
     * Every config is an xml, non-upload ebg_code_less record numbered CITIC-<transCode>; the
     * request and answer lists become its two entry collections.
     */
    private static void config(Object group, String transCode, String bizType, List<DynamicObject> request,
                               List<DynamicObject> answer, DynamicObjectCollection outRules, DynamicObjectCollection innerRules) {
        save(obj("ebg_code_less", "number", "CITIC-" + transCode, "group", group, "trans_code", transCode,
                "biz_type_number", bizType, "contenttype", "xml", "is_fileupload", false,
                "bodyentryentity", rows(request.toArray(new DynamicObject[0])),
                "rspbody_entryentity", rows(answer.toArray(new DynamicObject[0])),
                "rspcode_outentity", outRules, "rspcode_innerentity", innerRules));
    }

    /** stream: action (fixed), userName (the login's "username" setting). */
    private static List<DynamicObject> head(String action) {
        List<DynamicObject> nodes = new ArrayList<>();
        // The root is built directly, with pid 0 and kind structure_node, because node always
        // gives business_node.
        DynamicObject stream = obj("bodyentryentity", "id", 1L, "pid", 0L, "paramname", "stream", "paramnode", "structure_node", "must", 1);
        nodes.add(stream);
        // action uses the default source with the action code as its example value, so it is fixed
        // for each config.
        nodes.add(example(node(2, 1, "action", "default", null), action));
        nodes.add(node(3, 1, "userName", "BANK_LOGIN_CONFIG", "username"));
        return nodes;
    }

    /** stream: status, statusText, list, row, then the row's nodes as (name, code role, note field) triples. */
    private static List<DynamicObject> answer(String... rowNodes) {
        // Fixed ids: stream 1, status 2 (out code), statusText 3 (out message), list 4, and the
        // repeating row 5 under it. Row nodes follow from id 6.
        List<DynamicObject> nodes = new ArrayList<>();
        nodes.add(rsp(1, 0, "stream", "structure_node", "", ""));
        nodes.add(rsp(2, 1, "status", "business_node", "out_code", ""));
        nodes.add(rsp(3, 1, "statusText", "business_node", "out_msg", ""));
        nodes.add(rsp(4, 1, "list", "structure_node", "", ""));
        nodes.add(rsp(5, 4, "row", "repeat_node", "", ""));
        // Triples step by 3 and take id 6 + i/3, so the fourth triple (i = 9) gets id 9, with pid
        // 5 (the row).
        for (int i = 0; i < rowNodes.length; i += 3) {
            DynamicObject node = rsp(6 + i / 3, 5, rowNodes[i], "business_node", rowNodes[i + 1], "");
            // A row node whose third element is bankBatchSeqId becomes the match key (rsp_match)
            // instead of a mapped field. Every other third element, empty ones included,
            // overwrites rsp_ebgparam.
            if ("bankBatchSeqId".equals(rowNodes[i + 2])) {
                node.set("rsp_match", "bankBatchSeqId");
            } else {
                node.set("rsp_ebgparam", rowNodes[i + 2]);
            }
            nodes.add(node);
        }
        return nodes;
    }

    private static DynamicObject node(long id, long pid, String name, String source, String param) {
        DynamicObject node = obj("bodyentryentity", "id", id, "pid", pid, "paramname", name, "paramnode", "business_node", "must", 1);
        // Metadata and login sources are stored as a nested ebg_field whose number is the field
        // name and whose type is the source. Any other source, such as default or struct_map,
        // keeps its source and value on the node itself.
        if ("NOTE_METADATA".equals(source) || "BANK_LOGIN_CONFIG".equals(source)) {
            node.set("ebgparam_source", "ebg_field");
            node.set("ebg_field", obj("ebg_field", "number", param, "type", source));
        } else {
            node.set("ebgparam_source", source);
            node.set("ebgparam", param);
        }
        return node;
    }

    private static DynamicObject example(DynamicObject node, String value) {
        node.set("example", value);
        return node;
    }

    private static DynamicObject rsp(long id, long pid, String name, String kind, String codeField, String param) {
        return obj("rspbody_entryentity", "id", id, "pid", pid, "rsp_paramname", name, "rsp_paramnode", kind,
                "rsp_code_field", codeField, "rsp_ebgparam", param);
    }

    private static DynamicObject rule(String refField, String codes, String result) {
        // The judging record is saved at once, numbered with the pre-incremented counter. Only its
        // id goes into the returned rule row, under refField, and that outer or inner field name
        // matches the collection the row is placed in.
        return obj("rule", refField, save(obj("ebg_code_judgings", "number", "CITIC-RULE-" + (++rule), "code", codes, "result", result)).get("id"));
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        // List.of rejects null elements; called with no arguments, it gives the empty collections
        // that detail and side use.
        collection.addAll(List.of(rows));
        return collection;
    }

    private static DynamicObject obj(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments are read as key, value pairs. Keys must be Strings, and an odd count makes the
        // last key read past the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    private static DynamicObject save(DynamicObject obj) {
        // Returns the same object, so callers can read its id right after the save.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
