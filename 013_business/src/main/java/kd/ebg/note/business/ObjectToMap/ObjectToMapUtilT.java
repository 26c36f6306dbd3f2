/*
 * Flattens objects into String-to-String maps by reading their fields through reflection, and
 * stamps each map with the current date. getMapListCommon computes the date entries once per call.
 * For each object it copies those entries in first and lays the field values over them, so a field
 * named date8 or dateNow replaces the stamp. Only fields declared on the object's own class are
 * read, because getDeclaredFields excludes inherited ones.
 */
package kd.ebg.note.business.ObjectToMap;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.springframework.stereotype.Service;

@Service
public class ObjectToMapUtilT<T> {
    static EBGLogger logger = EBGLogger.getInstance().getLogger(ObjectToMapUtilT.class);
    public static  ObjectToMapUtilT getInstance() {
        return SpringContextUtil.getBean(ObjectToMapUtilT.class);
    }

    /**
     * Results keep the input order. An empty list gives an empty result, though the date entries
     * are still computed.
     */
    public List<Map<String, String>> getMapListCommon(List<T> objects, String dateFormater) {
        List<Map<String, String>> list = new ArrayList<>(objects.size());
        Map<String, String> mapDate = getDateMap(dateFormater);
        for (T object : objects) {
            Map<String, String> map = new HashMap<>(1);
            map.putAll(mapDate);
            Field[] fields = object.getClass().getDeclaredFields();
            Map<String, String> result = getCommonMap(fields, dateFormater, object);
            map.putAll(result);
            list.add(map);
        }
        return list;
    }

    /**
     * Null fields are skipped, and so is any value that is not a String, BigDecimal, LocalDate,
     * LocalDateTime or Integer, such as a Long or a Date. BigDecimal goes through toPlainString,
     * so 1E+3 becomes "1000". Both date types use the caller's pattern, so a pattern with hour
     * fields throws when it is applied to a LocalDate.
     */
    private static Map<String, String> getCommonMap(Field[] fields, String dateFormater, Object object) {
        Map<String, String> map = new HashMap<>(1);
        try {
            for (Field field : fields) {
                ReflectionUtils.makeAccessible(field);
                if (null != field.get(object)) {
                    Object target = field.get(object);
                    if (target instanceof String) {
                        map.put(field.getName(), (String) target);
                    } else if (target instanceof BigDecimal) {
                        map.put(field.getName(), ((BigDecimal) target).toPlainString());
                    } else if (target instanceof LocalDate) {
                        String timestr = ((LocalDate) target).format(DateTimeFormatter.ofPattern(dateFormater));
                        map.put(field.getName(), timestr);
                    } else if (target instanceof LocalDateTime) {
                        String timestr = ((LocalDateTime) target).format(DateTimeFormatter.ofPattern(dateFormater));
                        map.put(field.getName(), timestr);
                    }else if(target instanceof Integer){
                        String timestr = ((Integer) target).toString();
                        map.put(field.getName(),timestr);
                    }
                }
            }
            return map;
        } catch (IllegalAccessException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务数据转换Map异常：{}", "ObjectToMapUtil_0", "ebg-note-business"), e);
        }
    }


    /**
     * date8 always uses the fixed yyyyMMdd form, while dateNow follows the caller's pattern.
     */
    private static Map<String, String> getDateMap(String dateFormater) {
        Map<String, String> map = new HashMap<>(1);
        String date = DateTimeUtils.format(new Date(), "yyyyMMdd");
        String dateNow = DateTimeUtils.format(new Date(), dateFormater);
        map.put("date8", date);
        map.put("dateNow", dateNow);
        return map;
    }

}
