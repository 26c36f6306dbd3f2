/*
 * Formats a date with DateTimeUtils and replaces each space with 'T'; createClientTime applies
 * this to the current time.
 */
package kd.ebg.note.banks.bocom.dc.service.note.util;

import java.util.Date;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

public class CommonUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CommonUtils.class);

    public static String createClientTime() {
        return formatDate(new Date());
    }

    public static String formatDate(Date date) {
        return DateTimeUtils.format(date).replace(' ', 'T');
    }

}
