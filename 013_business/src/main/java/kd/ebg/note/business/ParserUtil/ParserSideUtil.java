/*
 * Turns a low-code bank response into a list of NoteSidesInfo entries that describe the initiator
 * and opponent sides of notes. parseSide checks the outer result the same way the note-info parser
 * does: it continues only on "MIDDLE" and throws otherwise. getInnerResult then converts the XML
 * into nested maps and walks the configured dotted path to the record node. It builds one
 * NoteSidesInfo per record from the configured map of field names to record keys.
 */
package kd.ebg.note.business.ParserUtil;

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
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.dom4j.DocumentException;

/**
 * @description: direction:应收和应付方向层级信息解析类
 */
public class ParserSideUtil {

    /**
     * The logger is created for ParserInfoUtil.class, so these entries are written under that
     * class's logger name.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserInfoUtil.class);


    /**
     * 解析层级信息属性
     */
    public static List<NoteSidesInfo> parseSide(Detail detail, String rspStr) throws Exception {

        logger.info("低代码框架开始进行数据解析：");
        //低代码框架交互响应码解析
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        // An empty result and any result other than "MIDDLE" both end in a service exception, so
        // callers only ever receive a list from this path.
        String outResult = ParseUtil.getResult(responseCode, null, null);
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空，置为交易结果未知");
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString
                    ("交互响应码异常%1$s %2$s %3$s", "ParserSideUtil_3",
                    "ebg-note-business", new Object[0]),
                    responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        if ("MIDDLE".equals(outResult)) {
            return getInnerResult(detail, rspStr);
        } else {
            //结果失败
            throw EBExceiptionUtil
                    .serviceException(String.format(
                            ResManager.loadKDString("应付票据错误的交易状态：%s", "ParserSideUtil_4",
                                    "ebg-note-business", new Object[0]),
                            outResult + responseCode.getCode() + "," + responseCode.getMsg()));
        }
    }

    /**
     * 低代码平台返回的批量信息封装为多个NoteSidesInfo放入List
     */
    public static List<NoteSidesInfo> getInnerResult(Detail detail, String rspStr) {

        logger.info("低代码平台批量解析开始");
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
        // A non-Map value on an intermediate segment is skipped without moving down a level, so
        // the next segment is read from the same map. A missing last segment leaves eachData null.
        for (int i = 0; i < path.length; i++) {
            Object object = sourceData.get(path[i]);
            if (i == (path.length - 1)) {
                //最后一层如果是单个节点则放入集合，否则直接作为集合
                if (object instanceof Map) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    eachData.add(result);
                } else {
                    eachData = (List<Map<String, Object>>) object;
                }
                continue;
            }
            if (object instanceof Map) {
                sourceData = (Map<String, Object>) object;
            }
        }

        List<NoteSidesInfo> noteSidesInfos = new ArrayList<>(1);

        // A missing or empty record node returns an empty list rather than an error, so a response
        // with no records is not treated as a failure.
        if (eachData == null || eachData.size() == 0) {
            return noteSidesInfos;
        }
        Map<String, String> map = CodeLessUtil.getNeedParam();

        // 一个报文下可能有多张票
        for (Map<String, Object> objectMap : eachData) {
            NoteSidesInfo noteSidesInfo = new NoteSidesInfo();
            //赋值到noteSidesInfo里面
            reloadData(noteSidesInfo, objectMap, map);
            noteSidesInfos.add(noteSidesInfo);
        }
        return noteSidesInfos;
    }


    /**
     * 循环的map转换为实体
     */
    private static NoteSidesInfo reloadData(NoteSidesInfo detail, Map eachData, Map reflect) {

        //得到Map所有的Key，为了遍历赋值
        Set<String> keys = reflect.keySet();
        // Only the seven handled property names are copied, and other keys in reflect are ignored.
        // Each value is read from the record by its mapped key and cast to String. A key missing
        // from the record stores null.
        keys.stream().forEach(key -> {

            if (("initiatorName").equals(key)) {
                String value = (String) eachData.get(reflect.get("initiatorName"));
                detail.setInitiatorName(value);
            } else if (("initiatorBankCnaps").equals(key)) {
                String value = (String) eachData.get(reflect.get("initiatorBankCnaps"));
                detail.setInitiatorBankCnaps(value);
            } else if (("initiatorAcNo").equals(key)) {
                String value = (String) eachData.get(reflect.get("initiatorAcNo"));
                detail.setInitiatorAcNo(value);
            } else if (("opponentName").equals(key)) {
                String value = (String) eachData.get(reflect.get("opponentName"));
                detail.setOpponentName(value);
            } else if (("opponentBankCnaps").equals(key)) {
                // The value configured under opponentBankCnaps is stored through setOpponentORG,
                // so it ends up in the ORG property of the result.
                String value = (String) eachData.get(reflect.get("opponentBankCnaps"));
                detail.setOpponentORG(value);
            } else if (("signDate").equals(key)) {
                String value = (String) eachData.get(reflect.get("signDate"));
                detail.setSignDate(value);
            } else if (("remark").equals(key)) {
                String value = (String) eachData.get(reflect.get("remark"));
                detail.setRemark(value);
            }
        });
        return detail;
    }


}
