/*
 * Flattens an object's fields into a map from field name to string by reflection, so the values
 * can be compared with text taken from parsed responses. Only non-null String, BigDecimal,
 * LocalDate, LocalDateTime and Integer values are included. Values of any other type are left out
 * of the map.
 */
package kd.ebg.note.business.ParserUtil;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * @description: 公共方法集合
 */
public class ParserToMapUtil {

    static EBGLogger logger = EBGLogger.getInstance().getLogger(ParserToMapUtil.class);

    /**
     * @param dateFormater 自己定义时间和字符串的格式化
     * @return 属性名到属性值字符串的map
     * @description :反射获取实体属性
     */
    protected static Map<String, String> getCommonMap(Field[] fields, String dateFormater, Object object) {

        Map<String, String> map = new HashMap<>(1);

        try {
            // If the array includes static fields, field.get reads their class-level value, and
            // those of a handled type are added just like instance fields.
            for (Field field : fields) {
                ReflectionUtils.makeAccessible(field);
                if (field.get(object) != null) {
                    Object target = field.get(object);
                    if (target instanceof String) {
                        map.put(field.getName(), (String) target);
                    } else if (target instanceof BigDecimal) {
                        // BigDecimal.toString keeps the scale and may use exponent notation; for
                        // example, 100.50 gives "100.50" and 1E+3 gives "1E+3".
                        map.put(field.getName(), target.toString());
                    } else if (target instanceof LocalDate) {
                        String timestr = ((LocalDate) target)
                                .format(DateTimeFormatter.ofPattern(dateFormater));
                        map.put(field.getName(), timestr);
                    } else if (target instanceof LocalDateTime) {
                        // Formatting a LocalDateTime with a date-only pattern such as yyyyMMdd
                        // drops the time of day, so two values on the same day give the same
                        // string.
                        String timestr = ((LocalDateTime) target)
                                .format(DateTimeFormatter.ofPattern(dateFormater));
                        map.put(field.getName(), timestr);
                    } else if (target instanceof Integer) {
                        String timestr = ((Integer) target).toString();
                        map.put(field.getName(), timestr);
                    }
                }
            }
            return map;
        } catch (IllegalAccessException e) {
            logger.error("业务数据转换Map异常：" + e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            // An access failure stops the whole conversion, and no partial map is returned.
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("业务数据转换Map异常：{}", "ParserToMapUtil_0",
                            "ebg-note-business", new Object[0]), e);
        }
    }
}
