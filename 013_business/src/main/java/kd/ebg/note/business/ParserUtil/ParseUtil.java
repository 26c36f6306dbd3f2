/*
 * Static helpers for configuration-driven parsing of bank note replies. The payable, receivable,
 * info, detail and side parse methods pass their input to dedicated parser classes. The other
 * helpers read the CodeLess configuration held by the current EBContext. getInnerCode reads the
 * inner code, an optional second code and a message from the XML at configured paths, then gets a
 * result through getResult. getResult asks CodeLessService to map codes for the configured bank
 * version and interface. isAbleCodelss yields the single configured record path, isBatchParser
 * tells whether the inner code sits under a repeating node, and judgeMatch compares two records
 * field by field.
 */
package kd.ebg.note.business.ParserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.model.codeless.CodeLessRespResultParam;
import kd.ebg.egf.common.model.codeless.CodeLessResponseBody;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.PackerUtil.CodeLessUtil;
import kd.ebg.note.business.PackerUtil.ResponseCode;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * @Description 低代码处理使用的报文解析工具类
 */
public class ParseUtil {


    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseUtil.class);


    /**
     * Passes the list and the raw response straight to ParserPayableUtil and returns its result;
     * the receivable, info, detail and side methods below hand off the same way.
     */
    public static List<NotePayableInfo> parsePayable(List<NotePayableInfo> payableInfos, String rspStr) throws Exception {


        return ParserPayableUtil.parsePayable(payableInfos, rspStr);
    }

    public static List<NoteReceivableInfo> parseReceivable(List<NoteReceivableInfo> payableInfos, String rspStr) throws Exception {

        return ParserReceiableUtil.parseReceivable(payableInfos, rspStr);

    }

    /**
     * 获取外层响应码处理结果
     *
     * @param responseCode 外层响应处理实体
     * @return 响应码处理结果
     */
    public static String getResult(ResponseCode responseCode, String inner_code, String inner_code2) {
        // Bank version and interface code come from the CodeLess configuration of the current
        // EBContext, so that context must already carry one before this is called.
        CodeLessRespResultParam param = new CodeLessRespResultParam();
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        param.setBankVersionID(codeLess.getBankVersionID());
        param.setInterfaceCode(codeLess.getInterfaceCode());

        // The outer code is optional: getInnerCode passes null so that only the inner codes are
        // mapped, while ParserDetailUtil passes the outer code with both inner codes null.
        if (responseCode != null) {
            param.setOutCodeValue(responseCode.getCode());
        }
        param.setInnerCodeValue(inner_code);
        param.setInnerCodeValue2(inner_code2);
        return CodeLessService.getInstance().getResponseResult(param);
    }

    /**
     * Returns true only when the entry whose code field is inner_code has a parent entry marked
     * repeat_node; if several entries carry inner_code the last one found wins, and no inner_code
     * entry or no matching parent gives false.
     */
    public static boolean isBatchParser() {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        CodeLessResponseBody inner = null;
        List<CodeLessResponseBody> codeLessResponseBodies = codeLess.getResponseBodys();
        for (CodeLessResponseBody codeLessResponseBody : codeLessResponseBodies) {
            if ("inner_code".equals(codeLessResponseBody.getCodeField())) {
                inner = codeLessResponseBody;
            }
        }
        if (inner == null) {
            return false;
        }
        // Only the first entry whose ID equals the parent ID decides the answer; later entries are
        // not examined.
        for (CodeLessResponseBody codeLessResponseBody : codeLessResponseBodies) {
            if (inner.getParentEntryID().equals(codeLessResponseBody.getEntryID())) {
                if ("repeat_node".equals(codeLessResponseBody.getParamNode())) {
                    return true;
                } else {
                    return false;
                }

            }

        }
        return false;

    }

    public static String isAbleCodelss() {
        Map<String, String> needParam = CodeLessUtil.getNeedParamPathParent();
        // The condition holds only for exactly one entry, so an empty map and a map with two or
        // more parent paths both end in the exception; a map whose only key is "a.b.rows" returns
        // "a.b.rows".
        if (!needParam.isEmpty() && needParam.size() <= 1) {
            List<String> list = new ArrayList<>(needParam.keySet());
            return list.get(0);
        } else {
            logger.error("低代码处理平台无法解析当前返回结构，发现有多级待解析节点，请开发处理");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("低代码处理平台无法解析当前返回结构，请开发处理", "ParseUtil_0", "ebg-note-business"));
        }
    }


    public static BankNoteInfoBody parseInfo(BankNoteInfoBody noteInfoBody, String rspStr) throws Exception {

        return ParserInfoUtil.parseInfo(noteInfoBody, rspStr);


    }

    public static List<Detail> parseDetail(BankNoteDetailRequest requesty, String rspStr) throws Exception {

        return ParserDetailUtil.parseDetail(requesty, rspStr);
    }


    public static List<NoteSidesInfo> parseSide(Detail detail, String rspStr) throws Exception {


        return ParserSideUtil.parseSide(detail, rspStr);

    }


    public static ResponseCode getInnerCode(String rspStr) {

        Map<String, String> needParam = CodeLessUtil.getNeedParamPath();
        String inner_code;
        // A configured inner_code path is mandatory; inner_code2 and inner_msg are optional and
        // fall back to null and an empty message.
        if (StringUtils.isEmpty(needParam.get("inner_code"))) {
            logger.info("内层响应码结构未设置，请检查页面配置");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("内层响应码结构未设置，请检查页面配置", "ParseUtil_1", "ebg-note-business"));
        }
        // Each configured value is a path handed to XMLParseUtil.getXmlAttrValue to read from the
        // raw XML reply.
        inner_code = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("inner_code"));
        String inner_code2 = null;
        if (!StringUtils.isEmpty(needParam.get("inner_code2"))) {
            inner_code2 = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("inner_code2"));
        }
        String msg = "";
        if (!StringUtils.isEmpty(needParam.get("inner_msg"))) {
            msg = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("inner_msg"));
        }
        ResponseCode responseCode = new ResponseCode();
        // With a second code the stored code is both joined, e.g. "0000" and "01" give "000001",
        // while the result lookup below still receives them separately.
        if (!StringUtils.isEmpty(inner_code2)) {
            responseCode.setCode(inner_code + inner_code2);
        } else {
            responseCode.setCode(inner_code);
        }
        responseCode.setMsg(msg);
        String outResult = ParseUtil.getResult(null, inner_code, inner_code2);
        responseCode.setResult(outResult);
        return responseCode;

    }

    /**
     * Returns false at the first key whose values differ; mapMatch maps a bankMap key to the
     * source key it is compared with, so an empty mapMatch always matches, and each bankMap value
     * read must be a String for the cast.
     */
    public static boolean judgeMatch(Map<String, String> mapMatch, Map<String, Object> bankMap, Map<String, String> source) {
        for (String key : mapMatch.keySet()) {
            String bankValue = (String) bankMap.get(key);
            String sourceValue = source.get(mapMatch.get(key));
            if (!StringUtils.equals(bankValue, sourceValue)) {
                return false;
            }
        }
        return true;
    }
}
