/*
 * Turns a bank's low-code response string into payment states on a list of receivable notes, and
 * copies some bank-returned fields back onto those notes. Both public entry points read the outer
 * response code and use ParseUtil.getResult to map it to a result keyword, then set one state on
 * the whole list. When parseReceivable gets the MIDDLE keyword, it reads inner codes instead. It
 * reads them either once for all notes or per note, by matching each note against the detail
 * records of the response. An ERROR result, or an unrecognised one, throws a service exception,
 * and an ERROR sets the state before it throws.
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
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.dom4j.DocumentException;

/**
 * Holds only static methods and the logger, so calls share no mutable state and the class is never
 * instantiated in the shown code.
 */
public class ParserReceiableUtil {
    /**
     * Every parse step logs through this logger, which is registered under ParseUtil's class
     * rather than this one, so log entries show that class name.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseUtil.class);
    /**
     * 低代码框架解析结果码
     *
     * @param receivableInfos
     * @param rspStr
     * @throws Exception
     */
    public static List<NoteReceivableInfo> parseReceivable(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        // 开始解析
        logger.info("低代码框架开始进行数据解析：");
        // The outer code and message come from the configured response-code node of the raw
        // string; both go into every log line and every state message below.
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，"+responseCode.getCode()+","+responseCode.getMsg());
        // Passing null for both inner codes makes getResult judge the outer code alone. The
        // keyword comparisons below are exact and case-sensitive.
        String outResult = ParseUtil.getResult(responseCode, null, null);
        // An empty mapping is not an error: the notes are marked UNKNOWN and returned, so the
        // caller can query them again later.
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空，置为交易结果未知");
            // The same state and the two formatted messages go onto every note in the list. For
            // example, a code of E01 fills the %s of the first template with E01, and the bank
            // message fills the second.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        // Any keyword other than ERROR or one this method does not know returns the same list
        // instance, with its notes updated in place.
        if ("SUCCESS".equals(outResult)) {
            logger.info("外层响应处理结果为交易成功");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUCCESS,
                    String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s","ParserReceiableUtil_11","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        if ("FAIL".equals(outResult)) {
            logger.info("外层响应处理结果为交易失败");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s","ParserReceiableUtil_12","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        // An explicit UNKNOWN and an empty result produce identical state and messages.
        if ("UNKNOWN".equals(outResult)) {
            logger.info("外层响应处理结果为交易未知");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        // SUBMITED is matched with this exact spelling, so the keyword from getResult must use it
        // too.
        if ("SUBMITED".equals(outResult)) {
            logger.info("外层响应处理结果为交易处理中");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s","ParserReceiableUtil_13","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        // The notes are marked UNKNOWN before the exception is thrown, so a caller that catches it
        // still finds every note flagged as unconfirmed.
        if ("ERROR".equals(outResult)) {
            logger.info("外层响应处理结果为异常");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            // The three placeholders receive the code, the message and the result keyword, in that
            // order.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s","ParserReceiableUtil_14","ebg-note-business",new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        // Only this entry point digs into the inner codes. The list may then end up with different
        // states per note, or with some notes unchanged.
        if ("MIDDLE".equals(outResult)) {
            // 中间状态，按内层明细获取交易状态
            return getInnerResult(receivableInfos, rspStr);
        }
        // Any keyword not handled above lands here, so a new keyword from getResult needs its own
        // branch, or receivable parsing fails.
        logger.error("应收票据错误的交易状态：" + outResult);
        // The keyword and code are joined with no separator. For example, result X, code E01 and
        // message busy give "XE01,busy" in the %s.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应收票据错误的交易状态：%s","ParserReceiableUtil_15","ebg-note-business",new Object[0]), outResult + responseCode.getCode() + "," + responseCode.getMsg()));
    }

    /**
     * 低代码框架直接根据外层响应码进行解析
     *
     * @param receivableInfos
     * @param rspStr
     * @return
     * @throws Exception
     */
    public static List<NoteReceivableInfo> parseReceiableOnlyOutCode(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        // 开始解析
        logger.info("低代码框架开始进行数据解析：");
        // Same outer-code flow as parseReceivable; it differs only in the MIDDLE branch and in the
        // final error text.
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，"+responseCode.getCode()+","+responseCode.getMsg());
        // Only the outer code is consulted; inner detail codes are never read by this method.
        String outResult = ParseUtil.getResult(responseCode, null, null);
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空，置为交易结果未知");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        if ("SUCCESS".equals(outResult)) {
            logger.info("外层响应处理结果为交易成功");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUCCESS,
                    String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s","ParserReceiableUtil_11","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        if ("FAIL".equals(outResult)) {
            logger.info("外层响应处理结果为交易失败");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s","ParserReceiableUtil_12","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        if ("UNKNOWN".equals(outResult)) {
            logger.info("外层响应处理结果为交易未知");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        if ("SUBMITED".equals(outResult)) {
            logger.info("外层响应处理结果为交易处理中");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s","ParserReceiableUtil_13","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        if ("ERROR".equals(outResult)) {
            logger.info("外层响应处理结果为异常");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s","ParserReceiableUtil_14","ebg-note-business",new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        // MIDDLE is stored as its own state with the in-processing wording, rather than being
        // resolved through inner codes.
        if ("MIDDLE".equals(outResult)) {
            logger.info("低代码平台处理中间状态");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.MIDDLE,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s","ParserReceiableUtil_13","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        logger.error("应收票据错误的交易状态：" + outResult);
        // Unlike parseReceivable, the error text carries only the keyword, without the code and
        // message.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应收票据错误的交易状态：%s","ParserReceiableUtil_15","ebg-note-business",new Object[0]), outResult));
    }

    /**
     * 处理是否是批量还是单笔
     *
     * @param receivableInfos
     * @param rspStr
     * @throws Exception
     */
    private static List<NoteReceivableInfo> getInnerResult(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        // 只有一笔或未开启批量解析时按单笔处理，否则按明细批量处理
        if ((receivableInfos.size() == 1) || (!ParseUtil.isBatchParser())) {
            // One note always takes this path, as does any list when batch parsing is off. For
            // example, three notes with batch parsing off still share one inner result.
            logger.info("批次处理交易结果");
            return dealSingle(receivableInfos, rspStr);
        } else {
            // Reached for zero notes or for two or more when batch parsing is on; an empty list
            // passes through dealBatch unchanged.
            logger.info("明细处理交易结果");
            return dealBatch(receivableInfos, rspStr);
        }
    }

    /**
      * 批量解析响应报文中的明细，逐笔匹配票据并设置交易状态
      *
      * @param receivableInfos
      * @param rspStr
      * @throws Exception
      */
    private static List<NoteReceivableInfo> dealBatch(List<NoteReceivableInfo> receivableInfos, final String rspStr) throws Exception{
        logger.info("低代码平台批量解析开始");
        // The returned dotted path names where the detail records sit. For example,
        // "body.list.item" splits into three map keys, looked up in order.
        String valuePath = ParseUtil.isAbleCodelss();
        String[] path = valuePath.split("\\.");
        Map<String, Object> sourceData = null;
        // The capacity of 1 suits a single detail record that gets wrapped in a list; for several
        // records, this list is replaced by the parsed one.
        List<Map<String, Object>> eachData = new ArrayList<>(1);
        try {
            // The false flag is passed through unchanged to the converter. A malformed XML string
            // is logged with its stack trace and rethrown as a service exception.
            sourceData = XmlToMapUtil.xml2map(rspStr, false);
        } catch (DocumentException e) {
            logger.error(e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(e);
        }
        // Each segment but the last descends one level into the nested map. The last segment's
        // value is the detail data itself.
        for (int i = 0; i < path.length; i++) {
            Object object = sourceData.get(path[i]);
            if (i != path.length - 1) {
                // When an intermediate value is not a Map, sourceData stays at its current level,
                // so the next segment is looked up there.
                if (object instanceof Map) {
                    sourceData = (Map<String, Object>) object;
                }
            } else {
                // One detail element converts to a single Map, which is wrapped; several convert
                // to a list, which is cast and used directly.
                if (object instanceof Map) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    eachData.add(result);
                } else {
                    eachData = (List<Map<String, Object>>) object;
                }
            }
        }
        //内外层状态码对照表
        Map<String, String> map = CodeLessUtil.getNeedParam();
        //明细与票据的匹配参数
        Map<String, String> mapMatch = CodeLessUtil.getMatchParam();
        // Notes matched by no detail record get no setPaymentState call here and keep whatever
        // state they had on entry.
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            // Only fields declared on the note's own class are read, not inherited ones.
            Field[] fields = noteReceivableInfo.getClass().getDeclaredFields();
            // The note's fields become a string map, with dates formatted as yyyyMMdd, so that
            // judgeMatch can compare them with the detail values.
            Map<String, String> result = ParserToMapUtil.getCommonMap(fields, "yyyyMMdd", noteReceivableInfo);
            for (Map<String, Object> each : eachData) {
                // Matching does not stop at the first hit: every matching detail is applied in
                // turn, so the last match decides the state and the reloaded fields.
                if (ParseUtil.judgeMatch(mapMatch, each, result)) {
                    // The mapping table gives the detail's element names, and the values under
                    // them are read as the two inner codes and the message.
                    String inner_code = (String) each.get(map.get("inner_code"));
                    String inner_code2 = (String) each.get(map.get("inner_code2"));
                    String msg = (String) each.get(map.get("inner_msg"));
                    ResponseCode responseCode = new ResponseCode();
                    // The stored code is a plain join of the two inner codes. For example, "00"
                    // and "12" give "0012", and a missing code2 gives the text "null" appended.
                    responseCode.setCode(inner_code + inner_code2);
                    responseCode.setMsg(msg);
                    // A null outer code makes getResult judge only the two inner codes of this
                    // detail.
                    String outResult = ParseUtil.getResult(null, inner_code, inner_code2);
                    // An ERROR here throws after marking this note, so notes later in the list are
                    // left unprocessed.
                    dealSingleResult(noteReceivableInfo,outResult,responseCode);
                    // Fields are copied after the state is set. An exception from dealSingleResult
                    // therefore skips the copy for that note.
                    reloadData(noteReceivableInfo, each, map);
                }
            }
        }
        return receivableInfos;
    }

    /**
     * Applies one inner result keyword to a single note, logging its bank detail sequence id.
     * There is no MIDDLE branch, so MIDDLE falls through to the final throw.
     */
    private static void dealSingleResult(NoteReceivableInfo noteReceivableInfo, String outResult, ResponseCode responseCode) throws Exception{
        // An empty keyword marks the note UNKNOWN and returns without throwing, so the batch loop
        // continues.
        if (StringUtils.isEmpty(outResult)) {
            logger.info("内层响应处理结果为空，置为交易结果未知,"+noteReceivableInfo.getBankDetailSeqId());
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return;
        }
        // Each recognised keyword sets this one note's state, using the same message templates as
        // the list-wide branches.
        if ("SUCCESS".equals(outResult)) {
            logger.info("内层响应处理结果为交易成功,"+noteReceivableInfo.getBankDetailSeqId());
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS,
                    String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s","ParserReceiableUtil_11","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return;
        }
        if ("FAIL".equals(outResult)) {
            logger.info("内层响应处理结果为交易失败,"+noteReceivableInfo.getBankDetailSeqId());
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s","ParserReceiableUtil_12","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return;
        }
        if ("UNKNOWN".equals(outResult)) {
            logger.info("内层响应处理结果为交易未知,"+noteReceivableInfo.getBankDetailSeqId());
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return;
        }
        if ("SUBMITED".equals(outResult)) {
            logger.info("内层响应处理结果为交易处理中,"+noteReceivableInfo.getBankDetailSeqId());
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s","ParserReceiableUtil_13","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return;
        }
        // The note is marked UNKNOWN before the throw, so its state is visible even though the
        // batch loop stops.
        if ("ERROR".equals(outResult)) {
            logger.info("内层响应处理结果为异常,"+noteReceivableInfo.getBankDetailSeqId());
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s","ParserReceiableUtil_14","ebg-note-business",new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        // This error text uses the 应付票据 wording and its own resource key, ParserReceiableUtil_16,
        // unlike the list-level fallbacks.
        logger.error("应付票据错误的交易状态：" + outResult + "," + noteReceivableInfo.getBankDetailSeqId());
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s","ParserReceiableUtil_16","ebg-note-business",new Object[0]), outResult));
    }

    /**
      * 按内层响应码统一设置所有票据的交易状态
      *
      * @param receivableInfos
      * @param rspStr
      * @throws Exception
      */
    private static List<NoteReceivableInfo> dealSingle(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception{
        // The inner code, message and already-mapped keyword all come back on one ResponseCode
        // taken from the raw string.
        ResponseCode responseCode = ParseUtil.getInnerCode(rspStr);
        String outResult = responseCode.getResult();
        // An empty keyword returns before any field is reloaded, so the notes keep their previous
        // bank fields.
        if (StringUtils.isEmpty(outResult)) {
            logger.info("内层响应处理结果为空，置为交易结果未知");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }

        // Fields are copied onto every note before the keyword is checked, so they are updated
        // even when the branches below throw for ERROR or an unknown keyword.
        for (NoteReceivableInfo receivableInfo : receivableInfos) {
            reloadData(receivableInfo, rspStr);
        }
        // Each recognised keyword gives every note the same state, because one inner code covers
        // the whole list.
        if ("SUCCESS".equals(outResult)) {
            logger.info("内层响应处理结果为交易成功");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUCCESS,
                    String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s","ParserReceiableUtil_11","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        if ("FAIL".equals(outResult)) {
            logger.info("内层响应处理结果为交易失败");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s","ParserReceiableUtil_12","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        if ("UNKNOWN".equals(outResult)) {
            logger.info("内层响应处理结果为交易未知");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        if ("SUBMITED".equals(outResult)) {
            logger.info("内层响应处理结果为交易处理中");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s","ParserReceiableUtil_13","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            return receivableInfos;
        }
        // Marks all notes UNKNOWN, then throws with code, message and keyword.
        if ("ERROR".equals(outResult)) {
            logger.info("内层响应处理结果为异常");
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s","ParserReceiableUtil_9","ebg-note-business",new Object[0]), responseCode.getCode()),
                    String.format(ResManager.loadKDString("银行返回信息：%s","ParserReceiableUtil_10","ebg-note-business",new Object[0]), responseCode.getMsg()));
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s","ParserReceiableUtil_14","ebg-note-business",new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        // MIDDLE is not handled here, so an inner MIDDLE keyword ends up in this exception.
        logger.error("应收票据错误的交易状态：" + outResult);
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应收票据错误的交易状态：%s","ParserReceiableUtil_15","ebg-note-business",new Object[0]), outResult));
    }


    /**
     * Copies configured values from the raw XML onto the note, one setter per recognised key. Keys
     * without a branch are ignored.
     */
    private static NoteReceivableInfo reloadData(NoteReceivableInfo receivableInfo, String rspStr)
    {
        // Keys are note field names, and values are the locations in the XML passed to
        // getXmlAttrValue.
        Map<String, String> needParam = CodeLessUtil.getNeedParamPath();
        Set<String> keys = needParam.keySet();
        // Each key maps to a distinct setter, so the order of the key set does not change the
        // outcome.
        keys.stream().forEach((key -> {
            if ("bankRefDate".equals(key))
            {
                // The read value is set as returned, so a path that yields nothing also overwrites
                // the field with that result.
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("bankRefDate"));
                receivableInfo.setBankRefDate(value);
            } else if ("bankRefKey".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("bankRefKey"));
                receivableInfo.setBankRefKey(value);
            } else if ("billNo".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("billNo"));
                receivableInfo.setBillNo(value);
            } else if ("startNo".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("startNo"));
                receivableInfo.setStartNo(value);
            } else if ("endNo".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("endNo"));
                receivableInfo.setEndNo(value);
            } else if ("cirStatus".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("cirStatus"));
                receivableInfo.setCirStatus(value);
            } else if ("noteStatus".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("noteStatus"));
                receivableInfo.setNoteStatus(value);
            } else if ("rqstSerialNo".equals(key))
            {
                // The key rqstSerialNo feeds setRqstserialno; the key spelling and the setter
                // spelling differ in case.
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("rqstSerialNo"));
                receivableInfo.setRqstserialno(value);
            } else if ("rspSerialNo".equals(key))
            {
                // Likewise, rspSerialNo feeds setRspserialno.
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("rspSerialNo"));
                receivableInfo.setRspserialno(value);
            } else if ("reserved1".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("reserved1"));
                receivableInfo.setReserved1(value);
            } else if ("reserved2".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("reserved2"));
                receivableInfo.setReserved2(value);
            } else if ("reserved3".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("reserved3"));
                receivableInfo.setReserved3(value);
            } else if ("subRange".equals(key))
            {
                String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("subRange"));
                receivableInfo.setSubRange(value);
            }

        }));
        // The same instance passed in is returned; callers in this class ignore the return value.
        return receivableInfo;
    }

    /**
     * Copies values from one parsed detail record onto the note, using the mapping table to look
     * up each field's element name inside the record.
     */
    private static NoteReceivableInfo reloadData(NoteReceivableInfo receivableInfo, Map eachData, Map reflect) {
        // The table also holds inner_code, inner_code2 and inner_msg. No branch matches those
        // keys, so they are skipped.
        Set<String> keys = reflect.keySet();
        keys.stream().forEach((key -> {
            if ("bankRefDate".equals(key)) {
                // Each value is cast to String. A detail element that parsed into a nested Map or
                // List would raise a ClassCastException here.
                String value = (String) eachData.get(reflect.get("bankRefDate"));
                receivableInfo.setBankRefDate(value);
            } else if ("bankRefKey".equals(key)) {
                String value = (String) eachData.get(reflect.get("bankRefKey"));
                receivableInfo.setBankRefKey(value);
            } else if ("billNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("billNo"));
                receivableInfo.setBillNo(value);
            } else if ("startNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("startNo"));
                receivableInfo.setStartNo(value);
            } else if ("endNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("endNo"));
                receivableInfo.setEndNo(value);
            } else if ("cirStatus".equals(key)) {
                String value = (String) eachData.get(reflect.get("cirStatus"));
                receivableInfo.setCirStatus(value);
            } else if ("noteStatus".equals(key)) {
                String value = (String) eachData.get(reflect.get("noteStatus"));
                receivableInfo.setNoteStatus(value);
            } else if ("rqstSerialNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("rqstSerialNo"));
                // Same case difference as in the XML version: the key rqstSerialNo feeds
                // setRqstserialno.
                receivableInfo.setRqstserialno(value);
            } else if ("rspSerialNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("rspSerialNo"));
                receivableInfo.setRspserialno(value);
            } else if ("reserved1".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved1"));
                receivableInfo.setReserved1(value);
            } else if ("reserved2".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved2"));
                receivableInfo.setReserved2(value);
            } else if ("reserved3".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved3"));
                receivableInfo.setReserved3(value);
            } else if ("subRange".equals(key)) {
                String value = (String) eachData.get(reflect.get("subRange"));
                receivableInfo.setSubRange(value);
            }

        }));
        // Returns the mutated note itself, matching the XML-based overload.
        return receivableInfo;
    }

}
