/*
 * Produces client time strings: the current or a given date is formatted by DateTimeUtils, and
 * each space is replaced by 'T' so that date and time form one token.
 */
package kd.ebg.note.banks.bocom.dc.service.news.util;

import java.util.Date;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

public class CommonUtils {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CommonUtils.class);

    /**
     * 当前时间的 clientTime 字符串
     */
    public static String createClientTime() {
        return formatDate(new Date());
    }

    /**
     * 格式化日期，日期与时间之间以 'T' 分隔
     */
    public static String formatDate(Date date) {
        return DateTimeUtils.format(date).replace(' ', 'T');
    }


}
