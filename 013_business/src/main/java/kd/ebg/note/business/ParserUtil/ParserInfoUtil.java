/*
 * Reads a low-code bank response and fills discount and interest values into the note details of a
 * BankNoteInfoBody. parseInfo first turns the response code into an outer result through ParseUtil
 * and goes on only when that result is "MIDDLE"; an empty result or any other result raises a
 * service exception. With exactly one detail, getInnerResult reads each value straight from the
 * XML by a dotted path. Otherwise dealBatch converts the XML into nested maps, walks to the record
 * list, and copies values into each detail whose matching properties equal those of a record. The
 * body passed in is changed in place and then returned.
 */
package kd.ebg.note.business.ParserUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.PackerUtil.CodeLessUtil;
import kd.ebg.note.business.PackerUtil.ResponseCode;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;

import org.dom4j.DocumentException;

/**
 * @description 解析通用属性
 */
public class ParserInfoUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserInfoUtil.class);

    /**
     * 解析通用属性
     */
    public static BankNoteInfoBody parseInfo(BankNoteInfoBody noteInfoBody, String rspStr) throws Exception {

        logger.info("低代码框架开始进行数据解析：");
        //低代码框架交互响应码解析
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        // responseCode is dereferenced here, so getResponseCodeNode must return an object; its
        // code and message are logged before any result check.
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        // getResult maps the response code to an outer result string, and only that string decides
        // what follows, so the caller gets either a filled body or a thrown exception.
        String outResult = ParseUtil.getResult(responseCode, null, null);
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空，置为交易结果未知");
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString
                                    ("交互响应码异常%1$s %2$s %3$s", "ParserInfoUtil_3",
                                            "ebg-note-business", new Object[0]),
                            responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        //根据请求的响应码分发给流程处理
        if ("MIDDLE".equals(outResult)) {
            // The comparison is exact and case-sensitive, so any other spelling of the result is
            // treated as a failure.
            return getInnerResult(noteInfoBody, rspStr);
        } else {
            //结果失败
            logger.info("票据错误的交易状态：" + outResult);
            // The message puts outResult directly against the code with no separator, then a comma
            // and the message; for example, result X, code 01 and message m give "X01,m".
            throw EBExceiptionUtil
                    .serviceException(String.format(
                            ResManager.loadKDString("票据错误的交易状态：%s", "ParserInfoUtil_4",
                                    "ebg-note-business", new Object[0]),
                            outResult + responseCode.getCode() + "," + responseCode.getMsg()));
        }
    }

    public static BankNoteInfoBody getInnerResult(BankNoteInfoBody noteInfoBody, String rspStr) {

        // The size check chooses the strategy. Exactly one detail means the response describes
        // that note alone, so no matching is needed. Zero details or several details both go to
        // dealBatch.
        List<NoteInfoDetail> list = noteInfoBody.getDetails();
        // 如果是多个报文为一个返回值的的情况，利用之前匹配的到值的公共属性进行匹配
        // 如果是一个为一个返回值的情况，跳过这步
        if (list.size() == 1) {
            NoteInfoDetail detail = list.get(0);
            //调用低代码需要获取的属性
            Map<String, String> needParam = CodeLessUtil.getNeedParamPath();
            //得到Map所有的Key，为了遍历赋值
            Set<String> keys = needParam.keySet();
            //按照Map的Key（类属性）为指定属性进行赋值
            keys.stream().forEach(key -> {
                if (("discountAmount").equals(key)) {
                    String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("discountAmount"));
                    detail.setDiscountAmount(value);
                } else if (("intDaysAdjust").equals(key)) {
                    String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("intDaysAdjust"));
                    detail.setIntDaysAdjust(value);
                } else if (("intDays").equals(key)) {
                    String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("intDays"));
                    detail.setIntDays(value);
                } else if (("recInt").equals(key)) {
                    String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("recInt"));
                    detail.setRecInt(value);
                }
            });

            return noteInfoBody;

        } else {
            return dealBatch(noteInfoBody, rspStr);
        }
    }

    /**
     * 批量处理，当一个请求返回多个结果的情况，比如批量查询
     */
    private static BankNoteInfoBody dealBatch(BankNoteInfoBody noteInfoBody, String rspStr) {
        //获取需要的值所在的路径
        String valuePath = ParseUtil.isAbleCodelss();
        String[] path = valuePath.split("\\.");
        Map<String, Object> sourceData = null;
        List<Map<String, Object>> eachData = new ArrayList<>(1);

        //将String转换为Map，这样根据传入的路径，逐层获取Map
        try {
            sourceData = XmlToMapUtil.xml2map(rspStr, false);
        } catch (DocumentException e) {
            logger.error(e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(e);
        }
        // An intermediate segment moves one level down only when its value is a Map. A missing or
        // non-Map value leaves sourceData where it is, so the next segment is looked up in the
        // same map.
        for (int i = 0; i < path.length; i++) {
            Object object = sourceData.get(path[i]);
            if (i == (path.length - 1)) {
                // The last segment holds a List, or a Map for a single record which is wrapped
                // into a one-element list; a missing node leaves eachData null.
                if (object instanceof Map) {
                    eachData.add((Map<String, Object>) object);
                } else {
                    eachData = (List<Map<String, Object>>) object;
                }
                continue;
            }
            if (object instanceof Map) {
                sourceData = (Map<String, Object>) object;
            }
        }
        //需要获取的属性
        Map<String, String> map = CodeLessUtil.getNeedParam();
        //需要比较的属性
        Map<String, String> mapMatch = CodeLessUtil.getMatchParam();
        //匹配的属性如果相同就代表是同一张票
        List<NoteInfoDetail> details = noteInfoBody.getDetails();
        // Every detail is compared with every record, so the work grows with the number of details
        // times the number of records.
        for (NoteInfoDetail detail : details) {
            //根据之前解析到的属性
            Field[] fields = ((Object) detail).getClass().getDeclaredFields();
            // Date fields are rendered as yyyyMMdd strings so that judgeMatch can compare them
            // with the text values in the records.
            Map<String, String> result = ParserToMapUtil.getCommonMap(fields, "yyyyMMdd", detail);
            for (Map<String, Object> each : eachData) {
                //循环map，是一个中间需要比较的属性是否和之前解析到的相等
                if (ParseUtil.judgeMatch(mapMatch, each, result)) {
                    //如果相等，则代表是同一张票，进行赋值
                    reloadData(detail, each, map);
                }
            }
        }
        return noteInfoBody;
    }

    /**
     * 循环的map转换为实体
     */
    private static void reloadData(NoteInfoDetail detail, Map eachData, Map reflect) {

        //得到Map所有的Key，为了遍历赋值
        Set<String> keys = reflect.keySet();
        // reflect maps a detail property name to the key used inside the record map. For example,
        // an entry recInt -> RecInt with a record holding RecInt = 3.20 sets recInt to "3.20". A
        // key missing from the record sets the property to null and overwrites any earlier value.
        keys.stream().forEach(key -> {

            if (("discountAmount").equals(key)) {
                String value = (String) eachData.get(reflect.get("discountAmount"));
                detail.setDiscountAmount(value);
            } else if (("intDaysAdjust").equals(key)) {
                String value = (String) eachData.get(reflect.get("intDaysAdjust"));
                detail.setIntDaysAdjust(value);
            } else if (("intDays").equals(key)) {
                String value = (String) eachData.get(reflect.get("intDays"));
                detail.setIntDays(value);
            } else if (("recInt").equals(key)) {
                String value = (String) eachData.get(reflect.get("recInt"));
                detail.setRecInt(value);
            }
        });
    }
}
