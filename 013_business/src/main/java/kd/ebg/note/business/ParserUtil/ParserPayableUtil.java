/*
 * Turns a bank's response to a note-payable request into payment states on the caller's
 * NotePayableInfo objects. It changes those objects in place and returns the same list.
 * parsePayable first judges the outer response code through CodeLessUtil and ParseUtil.getResult.
 * A final outer result sets one state on every item, while MIDDLE passes the raw response to
 * getInnerResult, which picks dealBatch (per-record matching) or dealSingle (one inner result for
 * all items). Both inner paths copy configured response fields onto the items through a reloadData
 * overload; parsePayableOnlyOutCode stops at the outer code.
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
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.dom4j.DocumentException;

/**
 * 票据出票综合解析
 *
 */
public class ParserPayableUtil {
    /**
     * Messages are logged under ParseUtil's class, so they share that logger's name rather than
     * this class's.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseUtil.class);

    /**
     * 这是最外层的，要么是批量，要么是不是批量
     */
    public static List<NotePayableInfo> parsePayable(List<NotePayableInfo> payableInfos, String rspStr) throws Exception {
        // The outer result picks the path. Empty, SUCCESS, FAIL, UNKNOWN and SUBMITED each stamp
        // one state plus the formatted code and message texts on all items and return. ERROR
        // stamps UNKNOWN and then throws, MIDDLE defers to the inner result, and any other value
        // throws.
        logger.info("低代码框架开始进行数据解析：");
        // Only the outer code and message are read here; the untouched rspStr is kept because the
        // inner pass reads it again.
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);//到了外层
        // 低代码框架交互响应码解析完毕
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        // Passing null for both inner codes makes getResult judge the outer ResponseCode alone;
        // dealBatch calls it the other way round, with a null outer code.
        String outResult = ParseUtil.getResult(responseCode, null, null);
        // An empty result is not an error: the whole list is marked UNKNOWN, so nothing is taken
        // as settled either way.
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空，置为交易结果未知");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8",
                            "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        }
        if ("SUCCESS".equals(outResult)) {
            logger.info("外层响应处理结果为交易成功");
            // Every branch reuses key ParserPayableUtil_9 for the message text, so between
            // outcomes only the state and the first text vary.
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUCCESS,
                    String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s", "ParserPayableUtil_10", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;

        } else if ("FAIL".equals(outResult)) {
            logger.info("外层响应处理结果为交易失败");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s", "ParserPayableUtil_11", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else if ("UNKNOWN".equals(outResult)) {
            logger.info("外层响应处理结果为交易未知");
            // UNKNOWN and ERROR share the unconfirmed text (key ParserPayableUtil_8), so the
            // stored texts alone do not show which one occurred; only ERROR also throws.
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else if ("SUBMITED".equals(outResult)) {
            logger.info("外层响应处理结果为交易处理中");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUBMITED,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s", "ParserPayableUtil_12", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else if ("ERROR".equals(outResult)) {
            logger.info("外层响应处理结果为异常");
            // UNKNOWN is set before the throw, so a caller that catches the exception still holds
            // items marked unconfirmed, carrying the code and message instead of their prior
            // state.
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s", "ParserPayableUtil_13", "ebg-note-business", new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        } else if ("MIDDLE".equals(outResult)) {//外层为中间状态时，继续解析内层结果
            // No state is set at this level; every state on the items comes from the inner pass.
            return getInnerResult(payableInfos, rspStr);
        } else {
            // Example: an outer result "X" with code "E1" and message "bad" gives the detail text
            // "XE1,bad", with no separator between result and code.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s", "ParserPayableUtil_14", "ebg-note-business", new Object[0]), outResult + responseCode.getCode() + "," + responseCode.getMsg()));
        }
    }

    /**
     * Same outer-code handling as parsePayable, except that MIDDLE does not read the inner result.
     * It marks every item PaymentState.MIDDLE and returns, so no inner field is read or copied
     * onto the items.
     */
    public static List<NotePayableInfo> parsePayableOnlyOutCode(List<NotePayableInfo> payableInfos, String rspStr) throws Exception {
        logger.info("低代码框架开始进行数据解析：");
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);//到了外层
        // 低代码框架交互响应码解析完毕
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        String outResult = ParseUtil.getResult(responseCode, null, null);
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空，置为交易结果未知");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8",
                            "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        }
        if ("SUCCESS".equals(outResult)) {
            logger.info("外层响应处理结果为交易成功");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUCCESS,
                    String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s", "ParserPayableUtil_10", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;

        } else if ("FAIL".equals(outResult)) {
            logger.info("外层响应处理结果为交易失败");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s", "ParserPayableUtil_11", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else if ("UNKNOWN".equals(outResult)) {
            logger.info("外层响应处理结果为交易未知");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else if ("SUBMITED".equals(outResult)) {
            logger.info("外层响应处理结果为交易处理中");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUBMITED,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s", "ParserPayableUtil_12", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else if ("ERROR".equals(outResult)) {
            logger.info("外层响应处理结果为异常");
            // As in parsePayable, the UNKNOWN state is already in place when the exception leaves
            // this method.
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s", "ParserPayableUtil_13", "ebg-note-business", new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        } else if ("MIDDLE".equals(outResult)) {
            logger.info("低代码平台处理中间状态");
            // MIDDLE reuses the processing text (key ParserPayableUtil_12) that SUBMITED uses, so
            // only the PaymentState value tells the two apart.
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.MIDDLE,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s", "ParserPayableUtil_12", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else {
            // Unlike the fallback in parsePayable, this message carries only the unrecognised
            // result, without the code and message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s", "ParserPayableUtil_14", "ebg-note-business", new Object[0]), outResult));
        }
    }

    /**
     * Routes the inner pass. A list with exactly one item always goes to dealSingle, whatever the
     * configuration. Example: three items with batch parsing configured go to dealBatch, while
     * three items without it go to dealSingle and all get the same state. An empty list with batch
     * parsing configured goes to dealBatch, whose outer loop then does nothing.
     */
    private static List<NotePayableInfo> getInnerResult(List<NotePayableInfo> payableInfos, String rspStr) throws Exception {
        if (payableInfos.size() != 1 && ParseUtil.isBatchParser()) {//多笔且配置为批量解析时逐笔匹配，否则整体处理
            logger.info("逐笔处理交易结果");
            return dealBatch(payableInfos, rspStr);
        } else {
            logger.info("批次处理交易结果");
            return dealSingle(payableInfos, rspStr);
        }
    }

    /**
     * Matches inner results to payments one by one. The response becomes nested maps, and a
     * configured dot path is walked to reach the record or records. For each payment, every record
     * that passes ParseUtil.judgeMatch sets that payment's state and then copies its fields.
     */
    private static List<NotePayableInfo> dealBatch(List<NotePayableInfo> payableInfos, String rspStr) throws Exception {
        logger.info("低代码平台批量解析开始");
        String valuePath = ParseUtil.isAbleCodelss();//获取内部响应结果的路径
        // The path is split on literal dots. For a path "a.b.c", a and b step into nested maps and
        // c names the record node.
        String[] path = valuePath.split("\\.");
        Map<String, Object> sourceData = null;
        // Capacity 1 fits the single-record case; when several records come back, this list is
        // replaced outright by the parsed list.
        List<Map<String, Object>> eachData = new ArrayList<>(1);
        try {
            //xml转换为Map
            sourceData = XmlToMapUtil.xml2map(rspStr, false);//这里是最加载最原始的Map
            // If an intermediate value is not a Map, sourceData stays at the current level and the
            // next segment is looked up there.
            for (int i = 0; i < path.length; i++) {
                Object object = sourceData.get(path[i]);
                if (i != path.length - 1) {//不是最后一个
                    if (object instanceof Map) {
                        sourceData = (Map<String, Object>) object; //这种情况适合类似tag进行取值的场景
                    }
                } else {//是最后一个属性
                    // One record under the last segment arrives as a Map and is wrapped into the
                    // list. Several records arrive as a List, which becomes eachData directly, so
                    // one loop below handles both shapes.
                    if (object instanceof Map) {//取到map
                        Map<String, Object> result = (Map<String, Object>) object;//这种情况适合同级里面只有一组值
                        eachData.add(result);
                    } else {//取到的还是集合
                        eachData = (List<Map<String, Object>>) object;//这种情况适合同级里面有多组值
                    }
                }
            }
        } catch (DocumentException e) {
            logger.error(e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(e);
        }
        // map turns logical names into keys of a returned record: inner_code, inner_code2,
        // inner_msg and the reloadable field names. mapMatch holds the rules judgeMatch uses to
        // pair a record with a payment. Both are read once per call, not once per item.
        Map<String, String> map = CodeLessUtil.getNeedParam();
        Map<String, String> mapMatch = CodeLessUtil.getMatchParam();//先把模子准备好
        //两层循环处理，一层付款笔数，一层返回笔数
        for (NotePayableInfo notePayableInfo : payableInfos) {
            Field[] fields = notePayableInfo.getClass().getDeclaredFields();
            // The payment's declared fields are flattened into a string map, using the yyyyMMdd
            // pattern passed in, so judgeMatch can compare them with the record's values.
            Map<String, String> result = ParserToMapUtil.getCommonMap(fields, "yyyyMMdd", notePayableInfo);//从notepayableinfo的反射类中拿到字段，
            // Every record is tested against every payment, so the work grows as payments times
            // records. A payment with no matching record keeps its existing state. A payment that
            // matches several records is updated once per match, and the last processed match
            // leaves its state and fields.
            for (Map<String, Object> each : eachData) {//遍历获取属性值
                if (ParseUtil.judgeMatch(mapMatch, each, result)) {//匹配上的返回记录才处理
                    // A key absent from the record yields null here; a null inner_code2 selects
                    // the single-code form below.
                    String inner_code = (String) each.get(map.get("inner_code"));
                    String inner_code2 = (String) each.get(map.get("inner_code2"));
                    String msg = (String) each.get(map.get("inner_msg"));
                    ResponseCode responseCode = new ResponseCode();
                    // Example: inner_code "00" and inner_code2 "01" give the displayed code
                    // "0001", and without inner_code2 only "00" is shown. The result is still
                    // judged from the two codes passed separately.
                    if (inner_code2 != null) {
                        responseCode.setCode(inner_code + inner_code2);
                    } else {
                        responseCode.setCode(inner_code);
                    }
                    responseCode.setMsg(msg);
                    String outResult = ParseUtil.getResult(null, inner_code, inner_code2);
                    // The state is set before the fields are copied, so an ERROR or unrecognised
                    // result throws before this record's fields reach the payment, and later
                    // payments in the list are left unprocessed.
                    dealSingleResult(notePayableInfo, outResult, responseCode);
                    reloadData(notePayableInfo, each, map);//底层配置解析配置反射匹配属性
                }
            }
        }
        return payableInfos;
    }

    /**
     * Applies one inner result to one payment, following the list-level branches of parsePayable
     * and adding the bank detail sequence id to each log line. There is no MIDDLE branch, so a
     * MIDDLE inner result falls to the final else and throws.
     */
    private static void dealSingleResult(NotePayableInfo notePayableInfo, String outResult, ResponseCode responseCode) throws Exception {
        if (StringUtils.isEmpty(outResult)) {
            logger.info("内层响应处理结果为空，置为交易结果未知" + notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            // The early return keeps an empty result away from the final else, which would throw.
            return;
        }
        if ("SUCCESS".equals(outResult)) {
            logger.info("内层响应处理结果为交易成功," + notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS,
                    String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s", "ParserPayableUtil_10", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));

        } else if ("FAIL".equals(outResult)) {
            logger.info("内层响应处理结果为交易失败," + notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s", "ParserPayableUtil_11", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
        } else if ("UNKNOWN".equals(outResult)) {
            logger.info("内层响应处理结果为交易未知," + notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
        } else if ("SUBMITED".equals(outResult)) {
            logger.info("内层响应处理结果为交易处理中," + notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s", "ParserPayableUtil_12", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
        } else if ("ERROR".equals(outResult)) {
            logger.info("内层响应处理结果为异常," + notePayableInfo.getBankDetailSeqId());
            // The UNKNOWN state is set on this payment before the throw; payments processed
            // earlier in dealBatch keep the states they already received.
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s", "ParserPayableUtil_13", "ebg-note-business", new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        } else {
            logger.error("应付票据错误的交易状态：" + outResult + "," + notePayableInfo.getBankDetailSeqId());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s", "ParserPayableUtil_14", "ebg-note-business", new Object[0]), outResult));
        }
    }


    /**
     * Applies one inner result to the whole list. ParseUtil.getInnerCode reads the inner code,
     * message and judged result from the raw response, and every item gets the same state.
     */
    private static List<NotePayableInfo> dealSingle(List<NotePayableInfo> payableInfos, String rspStr) throws Exception {
        ResponseCode responseCode = ParseUtil.getInnerCode(rspStr);
        String outResult = responseCode.getResult();
        if (StringUtils.isEmpty(outResult)) {
            logger.info("内层响应处理结果为空，置为交易结果未知");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        }
        // Fields are copied onto every item before the state is chosen. FAIL, ERROR and
        // unrecognised results therefore still leave the copied values on the items; only an empty
        // result returns before any copying.
        for (NotePayableInfo notePayableInfo : payableInfos) {
            reloadData(notePayableInfo, rspStr);
        }
        if ("SUCCESS".equals(outResult)) {
            logger.info("内层响应处理结果为交易成功");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUCCESS,
                    String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s", "ParserPayableUtil_10", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;

        } else if ("FAIL".equals(outResult)) {
            logger.info("内层响应处理结果为交易失败");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s", "ParserPayableUtil_11", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else if ("UNKNOWN".equals(outResult)) {
            logger.info("内层响应处理结果为交易未知");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else if ("SUBMITED".equals(outResult)) {
            logger.info("内层响应处理结果为交易处理中");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUBMITED,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s", "ParserPayableUtil_12", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            return payableInfos;
        } else if ("ERROR".equals(outResult)) {
            logger.info("内层响应处理结果为异常");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s", "ParserPayableUtil_9", "ebg-note-business", new Object[0]), responseCode.getMsg()));
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s", "ParserPayableUtil_13", "ebg-note-business", new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        } else {
            // Any value not handled above is logged at error level and thrown without setting a
            // state on the items.
            logger.error("应付票据错误的交易状态：" + outResult);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s", "ParserPayableUtil_14", "ebg-note-business", new Object[0]), outResult));
        }
    }


    /**
     * Copies configured response values onto one payment by XML path. getNeedParamPath maps
     * logical field names to paths in rspStr. Each recognised name is read with
     * XMLParseUtil.getXmlAttrValue and stored through its setter, names outside the thirteen
     * listed are ignored, and the same object is returned.
     */
    private static NotePayableInfo reloadData(NotePayableInfo notePayableInfo, String rspStr) {
        Map<String, String> needParam = CodeLessUtil.getNeedParamPath();
        Set<String> keys = needParam.keySet();
        // Each key writes a distinct field, so the key set's iteration order does not change the
        // outcome.
        keys.stream().forEach(p -> {
            if ("bankRefDate".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("bankRefDate"));
                notePayableInfo.setBankRefDate(value);
            } else if ("bankRefKey".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("bankRefKey"));
                notePayableInfo.setBankRefKey(value);
            } else if ("billNo".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("billNo"));
                notePayableInfo.setBillNo(value);
            } else if ("startNo".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("startNo"));
                notePayableInfo.setStartNo(value);
            } else if ("endNo".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("endNo"));
                notePayableInfo.setEndNo(value);
            } else if ("cirStatus".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("cirStatus"));
                notePayableInfo.setCirStatus(value);
            } else if ("noteStatus".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("noteStatus"));
                notePayableInfo.setNoteStatus(value);
            } else if ("rqstSerialNo".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("rqstSerialNo"));
                // The configuration key must be spelled rqstSerialNo exactly as compared here; the
                // setter's differing case has no effect on matching.
                notePayableInfo.setRqstserialno(value);
            } else if ("rspSerialNo".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("rspSerialNo"));
                notePayableInfo.setRspserialno(value);
            } else if ("reserved1".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("reserved1"));
                notePayableInfo.setReserved1(value);
            } else if ("reserved2".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("reserved2"));
                notePayableInfo.setReserved2(value);
            } else if ("reserved3".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("reserved3"));
                notePayableInfo.setReserved3(value);
            } else if ("subRange".equals(p)) {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("subRange"));
                notePayableInfo.setSubRange(value);
            }
        });
        return notePayableInfo;
    }

    /**
     * Map-based twin of the XML overload, used by dealBatch. Each recognised logical name in
     * reflect is turned into a record key, and the value is cast to String and stored. reflect
     * also holds inner_code, inner_code2 and inner_msg, which match no branch and are skipped.
     */
    private static NotePayableInfo reloadData(NotePayableInfo notePayableInfo, Map eachData, Map reflect) {
        Set<String> keys = reflect.keySet();
        // A configured name whose key is absent from the record passes null to the setter rather
        // than being skipped.
        keys.stream().forEach(p -> {
            if ("bankRefDate".equals(p)) {
                String value = (String) eachData.get(reflect.get("bankRefDate"));
                notePayableInfo.setBankRefDate(value);
            } else if ("bankRefKey".equals(p)) {
                String value = (String)eachData.get(reflect.get("bankRefKey"));
                notePayableInfo.setBankRefKey(value);
            } else if ("billNo".equals(p)) {
                String value = (String)eachData.get(reflect.get("billNo"));
                notePayableInfo.setBillNo(value);
            } else if ("startNo".equals(p)) {
                String value = (String)eachData.get(reflect.get("startNo"));
                notePayableInfo.setStartNo(value);
            } else if ("endNo".equals(p)) {
                String value = (String)eachData.get(reflect.get("endNo"));
                notePayableInfo.setEndNo(value);
            } else if ("cirStatus".equals(p)) {
                String value = (String)eachData.get(reflect.get("cirStatus"));
                notePayableInfo.setCirStatus(value);
            } else if ("noteStatus".equals(p)) {
                String value = (String)eachData.get(reflect.get("noteStatus"));
                notePayableInfo.setNoteStatus(value);
            } else if ("rqstSerialNo".equals(p)) {
                String value = (String)eachData.get(reflect.get("rqstSerialNo"));
                notePayableInfo.setRqstserialno(value);
            } else if ("rspSerialNo".equals(p)) {
                String value = (String)eachData.get(reflect.get("rspSerialNo"));
                notePayableInfo.setRspserialno(value);
            } else if ("reserved1".equals(p)) {
                String value = (String)eachData.get(reflect.get("reserved1"));
                notePayableInfo.setReserved1(value);
            } else if ("reserved2".equals(p)) {
                String value = (String)eachData.get(reflect.get("reserved2"));
                notePayableInfo.setReserved2(value);
            } else if ("reserved3".equals(p)) {
                String value = (String)eachData.get(reflect.get("reserved3"));
                notePayableInfo.setReserved3(value);
            } else if ("subRange".equals(p)) {
                String value = (String)eachData.get(reflect.get("subRange"));
                notePayableInfo.setSubRange(value);
            }
        });
        return notePayableInfo;
    }
}
