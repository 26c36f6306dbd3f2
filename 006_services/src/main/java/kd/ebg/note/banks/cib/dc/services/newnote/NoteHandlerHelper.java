/*
 * Formats and parses split-bill ranges for the bank's note requests and responses. Query-side
 * methods check the grade bag flag on a payable or receivable info. Only when that flag is "1" do
 * they build a "start,end" range with each end formatted to 12 characters; otherwise they fall
 * back to "0". Return-side methods split a bank range back into start and end numbers on a
 * receivable info. All formatting goes through formatLen, which uses the request's charset bank
 * parameter and yields "" instead of throwing.
 */
package kd.ebg.note.banks.cib.dc.services.newnote;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 票据兴业新接口联调Helper
 *
 */
public class NoteHandlerHelper {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(NoteHandlerHelper.class);


    /**
     * 票据查询-是否分包查询 包标志 0否 1是
     *
     * @param info
     * @return
     */
    public static String getIsPrmtSubpge(NotePayableInfo info) {
        // Any value other than "1", including "0" and null, yields "N".
        String grdBag = info.getGrdBag();
        if ("1".equals(grdBag)) {
            return "Y";//是
        } else if ("0".equals(grdBag)) {
            return "N";//否
        }
        return "N";//默认
    }

    /**
     * 票据查询条件-票据分包区间格式化
     *
     * @param info
     * @return
     */
    public static String getFixSubBillRng(NotePayableInfo info) {
        String startNo = info.getStartNo();
        String engNo = info.getEndNo();

        String grdBag = info.getGrdBag();
        // Without splitting, "0" marks "no range", whatever start and end numbers are set.
        if (!"1".equals(grdBag)) {
            return "0";
        }

        // An explicit subRange takes precedence over start and end numbers. It is expected as
        // "start,end", e.g. "1,100", and each part is formatted to 12 characters.
        if (StringUtils.isNotEmpty(info.getSubRange())) {
            String[] subs = info.getSubRange().split(",");
            return formatLen(subs[0], 12) + "," + formatLen(subs[1], 12);
        } else if (!StringUtils.isEmpty(startNo) && !StringUtils.isEmpty(engNo)) {
            return formatLen(startNo, 12) + "," + formatLen(engNo, 12);
        }

        // Reached when splitting is requested but neither a range nor both ends are present.
        return "0";
    }

    /**
     * 票据查询条件-票据分包区间格式化
     *
     * @param info
     * @return
     */
    public static String getFixSubBillRng(NoteReceivableInfo info) {
        // Same rules as the payable overload, applied to a receivable info.
        String startNo = info.getStartNo();
        String engNo = info.getEndNo();

        String grdBag = info.getGrdBag();
        if (!"1".equals(grdBag)) {
            return "0";
        }

        if (StringUtils.isNotEmpty(info.getSubRange())) {
            String[] subs = info.getSubRange().split(",");
            return formatLen(subs[0], 12) + "," + formatLen(subs[1], 12);
        } else if (!StringUtils.isEmpty(startNo) && !StringUtils.isEmpty(engNo)) {
            return formatLen(startNo, 12) + "," + formatLen(engNo, 12);
        }

        return "0";
    }

    /**
     * 取票据分包起始号
     *
     * @param BillNoRng
     * @return
     */
    public static String getStartNo(String BillNoRng, String spMark) {
        // spMark is a regular expression for String.split, and trailing empty pieces are dropped.
        // So "5," gives one piece and the result is "0", while "10,50" split on "," gives "10".
        String[] subRange = BillNoRng.split(spMark);
        if (subRange.length > 1) {
            return subRange[0];
        } else {
            return "0";
        }
    }

    /**
     * 取票据分包结束号
     *
     * @param BillNoRng
     * @return
     */
    public static String getEndNo(String BillNoRng, String spMark) {
        String[] subRange = BillNoRng.split(spMark);
        if (subRange.length > 1) {
            return subRange[1];
        } else {
            return "0";
        }
    }

    /**
     * 票据号码区间字符串截取并格式化
     *
     * @param BillNoRng
     * @return
     */
    public static String getForMatBillNoRng(String BillNoRng) {
        // Null or empty input yields "0", the same no-range marker getFixSubBillRng uses.
        if (StringUtils.isEmpty(BillNoRng)) {
            return "0";
        }
        return formatLen(BillNoRng, 12);
    }

    public static void convertReturnSubBillRng(NoteReceivableInfo info, String subRng, String spMark) {
        String grdBag = info.getGrdBag();
        if (!"1".equals(grdBag) || StringUtils.isEmpty(subRng) || spMark.indexOf(spMark) < 0) {
            return;
        }
        // The raw range is stored along with its two ends; a range without the separator stores
        // "0" for both ends.
        info.setSubRange(subRng);
        info.setStartNo(NoteHandlerHelper.getStartNo(subRng, spMark));
        info.setEndNo(NoteHandlerHelper.getEndNo(subRng, spMark));
    }

    public static String formatLen(String msgLen, int len) {
        try {
            // Any failure, such as an unsupported charset, is logged and turned into "", so
            // callers never see an exception from here.
            return StringFormater.formatLen(msgLen, len, true, '0', getEncoding());
        } catch (Exception e) {
            logger.error("格式化字符串出错。", e);
            return "";
        }
    }

    public static String getEncoding() {
        return RequestContextUtils.getBankParameterValue("charset");
    }

}
