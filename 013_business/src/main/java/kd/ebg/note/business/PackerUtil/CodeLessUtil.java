/*
 * Reads the response-field configuration held by the current EBContext's CodeLess definition and
 * turns it into the paths, names and rules used to pick values out of a bank response. Entries
 * form a tree through entryID and parentEntryID, and getRootPath climbs that tree to build dotted
 * paths. The other methods scan every entry, classify it by codeField or ebgParam, and return
 * results keyed by that role. getResponseCodeNode applies the out_code and out_msg paths to a
 * response XML. Each method reads the context at call time, so the CodeLess definition must
 * already be set there.
 */
package kd.ebg.note.business.PackerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.model.codeless.CodeLessResponseBody;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.ParserUtil.XMLParseUtil;

public class CodeLessUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodeLessUtil.class);

    /**
     * Returns true as soon as any entry's paramNode is repeat_node, and false for an empty list.
     */
    public static boolean isListNode(List<CodeLessResponseBody> codeLessResponseBodies) {
        for (CodeLessResponseBody codeLessResponseBody : codeLessResponseBodies) {
            if ("repeat_node".equals(codeLessResponseBody.getParamNode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从响应报文中解析外层响应码和响应信息
     */
    public static ResponseCode getResponseCodeNode(String xml) throws Exception {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        List<CodeLessResponseBody> codeLessResponseBodies = codeLess.getResponseBodys();
        ResponseCode responseCode = new ResponseCode();
        // Every entry is scanned, so when several carry out_code or out_msg the last one wins.
        // Without any out_code entry the code stays unset and nothing is thrown.
        for (CodeLessResponseBody codeLessResponseBody : codeLessResponseBodies) {
            if ("out_code".equals(codeLessResponseBody.getCodeField())) {
                String rootPath = getRootPath(codeLessResponseBody.getEntryID(), null);
                // getRootPath returns null here when the entry's own entryID is 0.
                if (StringUtils.isEmpty(rootPath)) {
                    logger.error("交互响应码结构不存在，请确保结构维护正确，");
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交互响应码结构不存在，请确保结构维护正确，", "CodeLessUtil_0", "ebg-note-business"));
                }
                String code = XMLParseUtil.getXmlAttrValue(xml, rootPath);

                responseCode.setCode(code);
                // setCode has already run, but the exception means the partly filled object is
                // never returned.
                if (StringUtils.isEmpty(code)) {
                    logger.error("交互响应码结构不存在，请确保结构维护正确，");
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交互响应码不存在，请确保外层响应码字段维护正确，", "CodeLessUtil_1", "ebg-note-business"));
                }
            } else if ("out_msg".equals(codeLessResponseBody.getCodeField())) {
                // Unlike the code, an unresolved path or an empty message is not rejected.
                String rootPath = getRootPath(codeLessResponseBody.getEntryID(), null);
                String msg = XMLParseUtil.getXmlAttrValue(xml, rootPath);
                responseCode.setMsg(msg);
            }

        }
        return responseCode;
    }

    /**
     * Recursion stops at pid 0, or at an id with no matching entry, and returns the path built so
     * far. Example: with entries 3 (code, parent 2), 2 (head, parent 1) and 1 (root, parent 0),
     * getRootPath(3, null) builds "code", then "head.code", then "root.head.code", and returns
     * that once pid reaches 0. Called with pid 0 and a null path, it returns null rather than an
     * empty string.
     */
    public static String getRootPath(Long pid, String path) {
        if (pid.equals(0L)) {
            return path;
        }
        if (StringUtils.isEmpty(path)) {
            path = "";
        }
        // Only the first entry with this id is used, so the builder holds a single name before
        // the climb continues.
        StringBuilder builder = new StringBuilder();
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        List<CodeLessResponseBody> codeLessResponseBodies = codeLess.getResponseBodys();
        for (CodeLessResponseBody codeLessResponseBody : codeLessResponseBodies) {
            if (codeLessResponseBody.getEntryID().equals(pid)) {
                if (StringUtils.isEmpty(path)) {
                    path = builder.append(codeLessResponseBody.getParamName()).toString();
                } else {
                    path = builder.append(codeLessResponseBody.getParamName()).append(".").append(path).toString();
                }

                pid = codeLessResponseBody.getParentEntryID();
                return getRootPath(pid, path);
            }
        }
        return path;
    }


    /**
     * Maps each role to the full dotted path of its own entry. The fixed keys inner_code,
     * inner_code2 and inner_msg take precedence over ebgParam, and any other entry with a
     * non-empty ebgParam is keyed by that value. Later entries with the same key overwrite earlier
     * ones.
     */
    public static Map getNeedParamPath() {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        Map<String, String> map = new HashMap<>();
        List<CodeLessResponseBody> codeLessResponseBodies = codeLess.getResponseBodys();
        for (CodeLessResponseBody codeLessResponseBody : codeLessResponseBodies) {
            if ("inner_code".equals(codeLessResponseBody.getCodeField())) {
                map.put("inner_code", getRootPath(codeLessResponseBody.getEntryID(), null));
            } else if ("inner_code2".equals(codeLessResponseBody.getCodeField())) {
                map.put("inner_code2", getRootPath(codeLessResponseBody.getEntryID(), null));
            } else if ("inner_msg".equals(codeLessResponseBody.getCodeField())) {
                map.put("inner_msg", getRootPath(codeLessResponseBody.getEntryID(), null));
            } else if (!"".equals(codeLessResponseBody.getEbgParam())) {
                map.put(codeLessResponseBody.getEbgParam(), getRootPath(codeLessResponseBody.getEntryID(), null));
            }
        }
        return map;
    }

    /**
     * Uses the same classification as getNeedParamPath, but the values are each entry's bare
     * paramName instead of its dotted path.
     */
    public static Map<String, String> getNeedParam() {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        Map<String, String> map = new HashMap<>();
        List<CodeLessResponseBody> codeLessResponseBodies = codeLess.getResponseBodys();
        for (CodeLessResponseBody codeLessResponseBody : codeLessResponseBodies) {
            if ("inner_code".equals(codeLessResponseBody.getCodeField())) {
                map.put("inner_code", codeLessResponseBody.getParamName());
            } else if ("inner_code2".equals(codeLessResponseBody.getCodeField())) {
                map.put("inner_code2", codeLessResponseBody.getParamName());
            } else if ("inner_msg".equals(codeLessResponseBody.getCodeField())) {
                map.put("inner_msg", codeLessResponseBody.getParamName());
            } else if (!"".equals(codeLessResponseBody.getEbgParam())) {
                map.put(codeLessResponseBody.getEbgParam(), codeLessResponseBody.getParamName());
            }

        }
        return map;
    }


    /**
     * 获取响应字段名与匹配规则
     */
    public static Map<String, String> getMatchParam() {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        Map<String, String> map = new HashMap<>();
        List<CodeLessResponseBody> codeLessResponseBodies = codeLess.getResponseBodys();

        // Entries with an empty rspMatch are left out; for a repeated paramName the later rule is
        // kept.
        for (CodeLessResponseBody codeLessResponseBody : codeLessResponseBodies) {
            if (StringUtils.isNotEmpty(codeLessResponseBody.getRspMatch())) {
                map.put(codeLessResponseBody.getParamName(), codeLessResponseBody.getRspMatch());
            }
        }
        return map;
    }

    /**
     * 获取所需响应字段的父节点路径
     */
    public static Map getNeedParamPathParent() {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        Map<String, String> map = new HashMap<>();
        // result works as a set of distinct parent paths, each mapped to an empty string, so
        // fields under one parent collapse into one key. map records the parent path per role and
        // serves only the inner_code check below.
        Map<String, String> result = new HashMap<>();
        List<CodeLessResponseBody> codeLessResponseBodies = codeLess.getResponseBodys();
        for (CodeLessResponseBody codeLessResponseBody : codeLessResponseBodies) {
            if ("inner_code".equals(codeLessResponseBody.getCodeField())) {
                map.put("inner_code", getRootPath(codeLessResponseBody.getParentEntryID(), null));
                result.put(getRootPath(codeLessResponseBody.getParentEntryID(), null), "");
            } else if ("inner_code2".equals(codeLessResponseBody.getCodeField())) {
                map.put("inner_code2", getRootPath(codeLessResponseBody.getParentEntryID(), null));
                result.put(getRootPath(codeLessResponseBody.getParentEntryID(), null), "");
            } else if ("inner_msg".equals(codeLessResponseBody.getCodeField())) {
                map.put("inner_msg", getRootPath(codeLessResponseBody.getParentEntryID(), null));
                result.put(getRootPath(codeLessResponseBody.getParentEntryID(), null), "");
            } else if (!"".equals(codeLessResponseBody.getEbgParam())) {
                map.put(codeLessResponseBody.getEbgParam(), getRootPath(codeLessResponseBody.getParentEntryID(), null));
                result.put(getRootPath(codeLessResponseBody.getParentEntryID(), null), "");
            }
        }
        EBContext content = EBContext.getContext();
        String biztype = content.getBizName();
        // Detail and info queries skip the inner_code requirement and return the parent paths even
        // when no inner_code entry exists.
        if ("queryNoteDetail".equals(biztype) || "queryNoteInfo".equals(biztype)) {
            return result;
        } else if ((StringUtils.isEmpty(map.get("inner_code")))) {
            logger.error("内层响应码结构不存在，请确保结构维护正确，");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("内层响应码不存在，请确保外层响应码字段维护正确，", "CodeLessUtil_2", "ebg-note-business"));
        }
        return result;
    }
}
