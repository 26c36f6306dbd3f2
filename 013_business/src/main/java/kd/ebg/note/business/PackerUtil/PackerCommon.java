/*
 * Builds an outgoing bank request message from an interface configuration (CodeLess) looked up by
 * bank version, business type and interface id. packerCommon picks the content type. packerXml can
 * upload a generated file first. getXml then walks the configured body entries as a tree, linked
 * by entry id and parent entry id, to build a JDOM document. Every value comes from getXmlValue,
 * which resolves a source kind against the current data row, the shared map, bank parameters or a
 * judging condition evaluated as a JavaScript expression. The map is shared, so values the upload
 * step writes into it are visible to later nodes.
 */
package kd.ebg.note.business.PackerUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.model.codeless.CodeLessRequestBody;
import kd.ebg.egf.common.model.codeless.CodeLessRequestFileCont;
import kd.ebg.egf.common.model.codeless.CodeLessRequestFileName;
import kd.ebg.egf.common.model.codeless.JudgingCondition1;
import kd.ebg.egf.common.model.codeless.JudgingConditionBody;
import kd.ebg.egf.common.model.codeless.JudgingConditionValue;
import kd.ebg.egf.common.model.codeless.JudgingConditions;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.BaseData.DataUtil;
import kd.ebg.note.business.fileupload.FroxyImpl;
import kd.ebg.note.common.core.utils.JDomExtUtils;

import org.jdom2.Element;

public class PackerCommon {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PackerCommon.class);

    /**
     * Separator placed between the operand, operator, target and link tokens when
     * getConditionValue assembles a JS expression.
     */
    private static final String SPLIT = " ";

    /**
     * 按接口配置打包请求报文
     */
    public static String packerCommon(List<Map<String, String>> dataList, Map<String, String> map, String structId, String bizType) {

        // The looked-up configuration is stored in the request context before packing, so later
        // steps of the same request can read it. Content type "xml" builds plain-text children,
        // "json" is rejected, and any other type falls through to XML with CDATA-wrapped values
        // (isTag true).
        logger.info("当前接口structId：" + structId);
        EBContext context = EBContext.getContext();
        String bankVersion =  context.getBankVersionID();
        CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, bizType,structId);
        context.setCodeLess(codeLess);
        if("xml".equals(codeLess.getContentType()) ){
            return packerXml(dataList, codeLess, map,false);
        }
        if ("json".equals(codeLess.getContentType())){
            logger.info("暂未对接json交互，请联系开发人员");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂未对接json交互，请联系开发人员",
                    "PackerUtil_0",
                    "ebg-note-business"));

        }


        // Reached for any content type other than xml and json, including null, because both
        // checks call equals on the constant.
        return packerXml(dataList, codeLess, map,true);
    }

    /**
     * xml类型报文的打包
     *
     * @param dataList
     * @param codeLess
     * @param map
     * @return
     */
    public static String packerXml(List<Map<String, String>> dataList, CodeLess codeLess, Map<String, String> map,boolean isTag) {
        // An empty or missing body list is rejected because getXml always treats the first body
        // entry as the root element.
        List<CodeLessRequestBody> requestBodys = codeLess.getRequestBodys();

        if (requestBodys == null || requestBodys.size() < 1) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("xml结构维护错误，请检查id= %s",
                            "PackerUtil_6",
                            "ebg-note-business"), codeLess.getNumber()));
        }
        // With file upload configured, the file name and content are built from the same rows and
        // sent through FroxyImpl before any XML exists. The name, the content and the content's
        // MD5 over UTF-8 are then put into the map, so message nodes sourced from the map can
        // carry them.
        if (codeLess.getFileUpload()) {
            String fileName = getFileName(codeLess, map, dataList);
            logger.info("文件上传文件名：" + fileName);
            String fileContent = getFileContent(codeLess, map, dataList);
            logger.info("文件上传内容：\r\n " + fileContent);
            FroxyImpl fs = new FroxyImpl();
            fs.uploadFile(dataList.get(0).get(""), fileName, fileContent, codeLess.getContentType());
            map.put("fileName", fileName);
            map.put("fileContent", fileContent);
            try {
                map.put("MD5", FroxyImpl.getMD5(fileContent, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                logger.info("获取文件MD5失败" + e.getMessage());
                // The encoding failure is rethrown as a service exception, so no message is
                // produced without an MD5.
                throw EBExceiptionUtil.serviceException(e);
            }
            return getXml(requestBodys, map, dataList,isTag);
        } else {
            return getXml(requestBodys, map, dataList,isTag);
        }


    }

    /**
     * 解析文件上传文件体内容
     * @param codeLess 接口管理
     * @param map 文件请求构造时，参与文件名构造的内容
     * @param dataList 交互请求参数集合
     * @return 文件内容字符串
     */
    public static String getFileContent(CodeLess codeLess, Map<String, String> map, List<Map<String, String>> dataList) {
        // Produces an optional header line, then one CRLF-terminated line per data row, with every
        // configured field followed by the content separator, the last one included. For example,
        // fields "a" and "b" with separator "|" give "a|b|\r\n".
        String filecontSplit = codeLess.getFilecontSplit();
        List<CodeLessRequestFileCont> fileConts = codeLess.getFileContBodys();
        scala.collection.mutable.StringBuilder builder = new scala.collection.mutable.StringBuilder();
        String fileHead = codeLess.getFileHead();
        if (StringUtils.isNotEmpty(fileHead)) {
            builder.append(fileHead).append("\r\n");
        }

        for (Map<String, String> mapEach : dataList) {
            for (CodeLessRequestFileCont codeLessRequestFileCont : fileConts) {
                // A source of ebg_field is replaced by the field type so getXmlValue dispatches on
                // the concrete kind; the same substitution is made everywhere a source is read
                // below.
                String source =codeLessRequestFileCont.getEbgParamSource();
                if ("ebg_field".equals(source)) {
                    source = codeLessRequestFileCont.getEbgFieldType();
                }
                // Missing values come back as "" rather than null, so each line keeps its column
                // count.
                String value = getXmlValue(source, mapEach, codeLessRequestFileCont.getEbgParam(), codeLessRequestFileCont.getExample(), map,codeLessRequestFileCont.getJudgingCondition());
                builder.append(value).append(filecontSplit);
            }
            builder.append("\r\n");
        }
        return builder.toString();
    }

    /**
     * 解析文件名
     *
     * @param codeLess 接口管理
     * @param map 内存交互参数
     * @param dataList 交互请求参数
     * @return 文件名
     */
    public static String getFileName(CodeLess codeLess, Map<String, String> map, List<Map<String, String>> dataList) {
        // Joins name parts resolved from the first data row only, with the separator between parts
        // and the suffix at the end. For example, parts "A" and "B" with separator "_" and suffix
        // ".txt" give "A_B.txt".
        String filenameSplit = codeLess.getFilenameSplit();
        List<CodeLessRequestFileName> fileNameBodys = codeLess.getFileNameBodys();
        String filenameSuffix = codeLess.getFilenameSuffix();
        scala.collection.mutable.StringBuilder builder = new scala.collection.mutable.StringBuilder();
        Map<String, String> data = dataList.get(0);//解析文件名取第一个交互请求值

        for (int i = 0; i < fileNameBodys.size(); i++) {
            CodeLessRequestFileName codeLessRequestFileName = fileNameBodys.get(i);
            String source = codeLessRequestFileName.getEbgParamSource();
            if ("ebg_field".equals(source)) {
                source = codeLessRequestFileName.getEbgFieldType();
            }
            String value = getXmlValue(source, data, codeLessRequestFileName.getEbgParam(), codeLessRequestFileName.getExample(), map, codeLessRequestFileName.getJudgingCondition());
            // Any empty part aborts the whole upload, and the error names the resolved source.
            if(StringUtils.isEmpty(value)){
                logger.info("文件上传文件名为空，参数为："+ source);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("文件上传文件名为空，参数为：%s",
                                "PackerUtil_8",
                                "ebg-note-business")
                                , source));
            }
            builder.append(value);
            if (i != fileNameBodys.size() - 1) {
                builder.append(filenameSplit);
            }
        }
        builder.append(filenameSuffix);
        return builder.toString();
    }

    /**
     * 按参数来源取值，取不到时返回空串
     */
    public static String getXmlValue(String source, Map<String, String> data, String paramName, String defaultValue, Map<String, String> map,JudgingConditions judgingCondition) {
        // The named sources are checked first. Only an unmatched source whose paramName starts
        // with "util_" goes to DataUtil, and everything else reads the shared map. For example,
        // BANK_ACNT_CONFIG with paramName "x" reads the bank parameter "accno_x".
        String value = "";
        if ("NOTE_METADATA".equals(source)) {
            value = data.get(paramName);

        } else if ("default".equals(source)) {
            value = defaultValue;
        } else if ("BANK_LOGIN_CONFIG".equals(source)) {
            value = RequestContextUtils.getParameter().getBankParameter(paramName);

        } else if ("BANK_ACNT_CONFIG".equals(source)) {
            value = RequestContextUtils.getParameter().getBankParameter("accno_"+paramName);

            //条件判断（匹配成功执行返回）
        }else if ("judging_condition".equals(source)){
            // Delegates to getConditionValue, which calls back into this method to resolve the
            // branch it picks.
            value =getConditionValue(judgingCondition,data,map);
            //条件判断（都不满足则报错）
        }else if ("error".equals(source)){
            // The "error" source always throws; condition configurations use it to signal that no
            // branch matched.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("条件判断抛出异常%s",
                            "PackerUtil_9",
                            "ebg-note-business")
                            , paramName));
        }else if (paramName.startsWith("util_")){
            value = DataUtil.getValue(paramName);
        } else {
            value = map.get(paramName);
        }
        // A null from any branch, including a failed condition evaluation, is normalised to "".
        if (StringUtils.isEmpty(value)) {
            value = "";
        }

        return value;
    }

    public static String getConditionValue(JudgingConditions judgingCondition, Map<String, String> data,Map<String, String> map) {
        // Tries each condition entry in order. Each entry's bodies form one JS boolean expression,
        // and the first entry that evaluates true returns its own configured value. If none match,
        // the not-valid value decides the result, and that may be the "error" source, which
        // throws.
        List<JudgingCondition1> judgingConditionBodyList = judgingCondition.getJudgingConditionList();
        if (judgingConditionBodyList==null ||judgingConditionBodyList.size() < 1) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("判断条件结构异常：%1$s %2$s",
                            "PackerUtil_10",
                            "ebg-note-business")
                            , judgingCondition.getNumber(),judgingCondition.getName()));
        }

        // The JS engine is looked up through this class's loader, which sees nashorn-core.
        ScriptEngineManager manager = new ScriptEngineManager(PackerCommon.class.getClassLoader());
        // A new manager and engine are created on every call and shared by all entries of this
        // condition.
        ScriptEngine engine = manager.getEngineByName("js");
        String exp="";
        for (JudgingCondition1 judgingCondition1 : judgingConditionBodyList) {
            List<JudgingConditionBody> judgingConditionBodies =judgingCondition1.getJudgingConditionBodys();
            if (judgingConditionBodyList==null ||judgingConditionBodyList.size() < 1) {

                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("判断条件结构异常：%s",
                                "PackerUtil_11",
                                "ebg-note-business")
                                , judgingCondition1.getEntryID()));
            }
            scala.collection.mutable.StringBuilder expression = new scala.collection.mutable.StringBuilder();
            for (int i = 0; i < judgingConditionBodies.size(); i++) {
                JudgingConditionBody judgingConditionBody = judgingConditionBodies.get(i);
                String judgeSource = judgingConditionBody.getEbgParamSource();
                if ("ebg_field".equals(judgeSource)) {
                    judgeSource = judgingConditionBody.getEbgFieldType();
                }
                String paramName = judgingConditionBody.getEbgParam();
                // Operands are resolved with a null default and a null nested condition.
                String judgeValue = getXmlValue(judgeSource, data, paramName, null, map,null);

                String filterCompare = judgingConditionBody.getFilterCompare();
                String targertValue = judgingConditionBody.getValue();
                String filterLink = judgingConditionBody.getFilterLink();
                // Both sides become JS string literals, so comparisons are between strings. The
                // operand is escaped for backslash, quote, CR and LF so its text stays inside its
                // literal.
                targertValue = "\""+targertValue+"\"";
                if (judgeValue != null) {
                    // 转义业务数据，避免拼入JS表达式时被当作代码执行
                    judgeValue = "\""+judgeValue.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n")+"\"";
                }
                // "is null" becomes "== null" with an empty target, and "=" becomes "=="; other
                // operators pass through unchanged.
                if (filterCompare.equals("is null")){
                    filterCompare="== null";
                    targertValue="";
                }
                if (filterCompare.equals("=")){
                    filterCompare="==";
                }
                // The last body's link is dropped so the expression does not end in an operator.
                // For example, bodies (value "5", "=", "5", "&&") and (value "", "is null") give
                // "5" == "5" && "" == null, which is false because "" is not null.
                if (i == judgingConditionBodies.size()-1){
                    filterLink="";
                }
                expression =   expression.append(judgeValue).append(SPLIT).append(filterCompare).append(SPLIT)
                        .append(targertValue).append(SPLIT).append(filterLink) ;
                // exp keeps the last expression built; it is only used for the no-match log.
                exp=expression.toString();
            }
            Boolean evaluation= null;
            try {
                // A ScriptException is logged and leaves evaluation null.
                evaluation = (Boolean) engine.eval(expression.toString());//运行JS
            } catch (ScriptException e) {
                logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            }
            // A failed evaluation ends the lookup with null, without trying later entries or the
            // not-valid value; getXmlValue then turns it into "".
            if (evaluation==null){
                return null;
            }
            if (evaluation.equals(Boolean.TRUE)) {

                String source =judgingCondition1.getEbgParamSource();
                if ("ebg_field".equals(source)) {
                    source = judgingCondition1.getEbgFieldType();
                }
                return getXmlValue(source, data,judgingCondition1.getEbgParam(),judgingCondition1.getValue(),map,null);
            }
        }


        JudgingConditionValue judgingConditionValue = judgingCondition.getNotValidValue();
        String source = judgingConditionValue.getEbgParamSource();
        if ("ebg_field".equals(source)) {
            source = judgingConditionValue.getEbgFieldType();
        }else if ("error".equals(source)){
            // For the "error" source the last expression tried is logged before getXmlValue
            // throws.
            logger.info("无匹配条件为：{}",exp);
        }
        String value = getXmlValue(source,data,judgingConditionValue.getEbgParam(),judgingConditionValue.getValue(),map,null);

        return value;
    }

    public static String getXml(List<CodeLessRequestBody> requestBodys, Map map, List<Map<String, String>> dataList,boolean isTag) {

        EBContext ebContext = EBContext.getContext();

        // The root's direct children form the top level. A business_node adds a leaf, which is
        // skipped when it is optional (must 0) and empty. A repeat_node adds one element per data
        // row, each filled from that row. Any other kind adds one container filled from the first
        // row.
        CodeLessRequestBody bodyroot = requestBodys.get(0);
        Element root = JDomUtils.createRoot(bodyroot.getParamName());

        List<CodeLessRequestBody> first = getList(requestBodys, bodyroot.getEntryID());
        for (CodeLessRequestBody codeLessRequestBody : first) {
            String paramNode = codeLessRequestBody.getParamNode();
            Element root1 = root;
            if ("business_node".equals(paramNode)) {
                String bank = codeLessRequestBody.getParamName();
                String dataSorce = codeLessRequestBody.getEbgParamSource();

                if ("ebg_field".equals(dataSorce)) {
                    dataSorce = codeLessRequestBody.getEbgFieldType();
                }
                String example = codeLessRequestBody.getExample();
                String bankValue = getXmlValue(dataSorce, dataList.get(0), codeLessRequestBody.getEbgParam(), example, map,codeLessRequestBody.getJudgingCondition());
                int must = codeLessRequestBody.getMust();
                if (must == 0 && StringUtils.isEmpty(bankValue)) {
                    continue;
                }
                if (isTag){
                    // isTag chooses CDATA content through JDomExtUtils instead of plain text.
                    JDomExtUtils.addChildCDData(root1, bank, bankValue);
                }else {
                    JDomUtils.addChild(root1, bank, bankValue);
                }

            } else if ("repeat_node".equals(paramNode)) {
                for (Map<String, String> mapEach : dataList) {
                    root1 = JDomUtils.addChild(root, codeLessRequestBody.getParamName());
                    Long newPvalue = codeLessRequestBody.getEntryID();
                    getAreaArrayByPAreaNo(requestBodys, root1, newPvalue, map, dataList, mapEach,isTag);
                }
            } else {
                root1 = JDomUtils.addChild(root, codeLessRequestBody.getParamName());
                Long newPvalue = codeLessRequestBody.getEntryID();
                getAreaArrayByPAreaNo(requestBodys, root1, newPvalue, map, dataList, dataList.get(0),isTag);
            }

        }
        // Serialised with the request context's charset.
        return JDomUtils.root2String(root, ebContext.getCharsetName());
    }

    /**
     * 不确定属于什么节点，都需要调用此方法递归
     */
    private static void getAreaArrayByPAreaNo(List<CodeLessRequestBody> requestBodys, Element element, Long PID, Map ebg, List<Map<String, String>> dataList, Map<String, String> eachMap,boolean isTag) {
        // Recursively fills element with the configured children of PID, using the same node kinds
        // as getXml with eachMap as the current row. A business_node's own children are placed
        // under element, not under the leaf, and that recursion runs even when the leaf was
        // skipped. A nested repeat_node iterates all of dataList again, not only the outer row.
        List<CodeLessRequestBody> resultList = getList(requestBodys, PID);
        Element back = element;
        if (resultList != null && resultList.size() > 0) {
            for (CodeLessRequestBody codeLessRequestBody : resultList) {
                String paramNode = codeLessRequestBody.getParamNode();
                Long newPvalue = codeLessRequestBody.getEntryID();
                String bank = codeLessRequestBody.getParamName();
                String dataSorce = codeLessRequestBody.getEbgParamSource();
                if ("ebg_field".equals(dataSorce)) {
                    dataSorce = codeLessRequestBody.getEbgFieldType();
                }
                String example = codeLessRequestBody.getExample();
                if ("business_node".equals(paramNode)) {
                    String bankValue = getXmlValue(dataSorce, eachMap, codeLessRequestBody.getEbgParam(), example, ebg,codeLessRequestBody.getJudgingCondition());
                    int must = codeLessRequestBody.getMust();
                    // Kept when mandatory or non-empty, the inverse of the skip test in getXml.
                    if (must != 0 || !StringUtils.isEmpty(bankValue)) {
                        if (isTag) {
                            JDomExtUtils.addChildCDData(element, bank, bankValue);
                        }else {
                            JDomUtils.addChild(element, bank, bankValue);
                        }

                    }
                    back = element;
                    getAreaArrayByPAreaNo(requestBodys, back, newPvalue, ebg,dataList, eachMap,isTag);
                } else if ("repeat_node".equals(paramNode)) {
                    for (Map<String, String> mapEach : dataList) {

                        back = JDomUtils.addChild(element, bank);
                        getAreaArrayByPAreaNo(requestBodys, back, newPvalue, ebg,dataList, mapEach,isTag);
                    }

                } else {
                    back = JDomUtils.addChild(element, bank);
                    getAreaArrayByPAreaNo(requestBodys, back, newPvalue, ebg,dataList, eachMap,isTag);
                }

            }

        }

    }

    private static List<CodeLessRequestBody> getList(List<CodeLessRequestBody> requestBodys, Long PID) {
        // Linear scan that keeps configuration order and returns an empty list when there are no
        // children. It runs once per node, so build cost grows with the square of the body count.
        List<CodeLessRequestBody> list = new ArrayList<>();
        for (CodeLessRequestBody entry : requestBodys) {
            if (PID.equals(entry.getParentEntryID())) {
                list.add(entry);
            }
        }
        return list;
    }

}
