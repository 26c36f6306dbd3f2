/*
 * Normalizes account numbers and works out the two-character area code the bank expects for an
 * account. fixAccNoTo15Or19 trims and shortens a raw number, and getFullAccNo prefixes it with the
 * account's stored area code. getAreaCodeByAcnt falls back from the stored area code to matching
 * the account's city, then its province, against the provinceCodes table. The table's names are
 * loaded once from properties when the class initializes. When none of these sources yields a
 * code, it throws a service exception instead of returning an empty code.
 */
package kd.ebg.note.banks.abc.dc.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.utils.PropertiesConstantsUtils;

public class AcntNumberHelper {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AcntNumberHelper.class);

    /**
     * 修正账户为15或者19位数字<br>
     * 19位，不修改；<br>
     * 21位，去前两位<br>
     * 其它长度，修改为后15位
     * @param accNo 账户号
     * @return 15或19位账户号
     */
    public static String fixAccNoTo15Or19(String accNo) {
        // A null accNo skips all branches and returns null, after logging it.
        String retAccNo = null;
        if (null != accNo) {
            String trimmedAccNo = accNo.trim();

            if (trimmedAccNo.length() == 19) {
                retAccNo = trimmedAccNo;
            } else if (trimmedAccNo.length() == 21) {
                // A 21-character number becomes 19 long by dropping its first two characters.
                retAccNo = trimmedAccNo.substring(2);
            } else {
                // Other lengths keep their last 15 characters: 17 characters lose the first two,
                // while a number of 15 or fewer passes through unchanged, so the result is not
                // always 15 or 19 long.
                retAccNo = getLastNString(trimmedAccNo, 15);
            }
        }
        logger.info("SrcAcnt:" + accNo + ", RetAcnt:" + retAccNo);
        return retAccNo;
    }

    /**
     * 返回最后N位
     * @param accNo     账户号
     * @param count     保留的位数
     * @return  截取结果
     */
    private static String getLastNString(String accNo, int count) {
        String result = accNo;
        // count is the number of characters kept; a string no longer than count is returned as is.
        if (accNo.length() > count) {
            int start = accNo.length() - count;
            result = accNo.substring(start);
        }
        return result;
    }

    /**
     * 取账号前两位作为地区码
     */
    public static String getPrefix2AsAreaCode(String accNo) {
        String retP2 = accNo;
        // Null or one-character input is returned unchanged instead of failing.
        if (null != accNo && accNo.length() >= 2) {
            retP2 = accNo.substring(0, 2);
        }
        logger.info("SrcAcnt:" + accNo + ", Prefix2AsAreaCode:" + retP2);
        return retP2;
    }

    /**
     * 获取地区码
     */
    public static String getAreaCodeByAcnt(BankAcnt acnt) {
        // Passes the account number only so the error message can name the account.
        return getAreaCode(acnt.getAreaCode(), acnt.getCity(), acnt.getProvince(), acnt.getAccNo());
    }

    /**
     * 获取地区码
     * @param areaCode    地区码
     * @param city        城市
     * @param provice     省
     * @param accNo       账号
     * @return 地区码
     */
    private static String getAreaCode(String areaCode, String city, String provice, String accNo) {
        // An explicit area code always wins, trimmed, even if city or province would give another.
        if (!StrUtil.isEmpty(areaCode))
            return areaCode.trim();
        String resultAreaCode = null;
        if (!StrUtil.isEmpty(city)) {
            // This city name is checked before the table lookup and returns 28 whenever the city
            // text contains it, so it takes precedence over any table name also found in the city
            // text.
            if (city.contains(ResManager.loadKDString("海南藏族自治州", "AcntNumberHelper_0", "ebg-note-banks-abc-dc", new Object[0]))) {
                return "28";
            }
            resultAreaCode = getCode(city.trim());
        }

        if (!StrUtil.isEmpty(resultAreaCode)) {
            return resultAreaCode;
        }
        // Province is consulted only when the city is empty or matched no table name.
        if (!StrUtil.isEmpty(provice)) {
            resultAreaCode = getCode(provice.trim());
        }
        if (!StrUtil.isEmpty(resultAreaCode)) {
            return resultAreaCode;
        }
        // Reached when no source gives a code; the message names the account so its area code can
        // be maintained.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银企平台校验不通过：账号[%s]的地区码为空，业务无法进行。请维护该账号的地区码。","AcntNumberHelper_44", "ebg-note-banks-abc-dc", new Object[0]), accNo));
    }

    /**
     * Maps area code to a place name read from properties; getCode searches the names, not the
     * keys. It is filled once in the static block and only read afterwards.
     */
    private static Map<String, String> provinceCodes = new HashMap<String, String>(16);

    static {
        provinceCodes.put("02", PropertiesConstantsUtils.getValue("AcntNumberHelper_3"));
        provinceCodes.put("04", PropertiesConstantsUtils.getValue("AcntNumberHelper_4"));
        provinceCodes.put("05", PropertiesConstantsUtils.getValue("AcntNumberHelper_5"));
        provinceCodes.put("06", PropertiesConstantsUtils.getValue("AcntNumberHelper_6"));
        provinceCodes.put("07", PropertiesConstantsUtils.getValue("AcntNumberHelper_7"));
        provinceCodes.put("08", PropertiesConstantsUtils.getValue("AcntNumberHelper_8"));
        // Keys and property suffixes do not correspond: 02 reads AcntNumberHelper_3, 03 reads _9
        // and 34 reads _32, so change a key and its property name together.
        provinceCodes.put("03", PropertiesConstantsUtils.getValue("AcntNumberHelper_9"));
        provinceCodes.put("10", PropertiesConstantsUtils.getValue("AcntNumberHelper_10"));
        provinceCodes.put("11", PropertiesConstantsUtils.getValue("AcntNumberHelper_11"));
        provinceCodes.put("12", PropertiesConstantsUtils.getValue("AcntNumberHelper_12"));
        provinceCodes.put("13", PropertiesConstantsUtils.getValue("AcntNumberHelper_13"));
        provinceCodes.put("14", PropertiesConstantsUtils.getValue("AcntNumberHelper_14"));
        provinceCodes.put("15", PropertiesConstantsUtils.getValue("AcntNumberHelper_15"));
        provinceCodes.put("16", PropertiesConstantsUtils.getValue("AcntNumberHelper_16"));
        provinceCodes.put("17", PropertiesConstantsUtils.getValue("AcntNumberHelper_17"));
        provinceCodes.put("18", PropertiesConstantsUtils.getValue("AcntNumberHelper_18"));
        provinceCodes.put("19", PropertiesConstantsUtils.getValue("AcntNumberHelper_19"));
        provinceCodes.put("20", PropertiesConstantsUtils.getValue("AcntNumberHelper_20"));
        provinceCodes.put("21", PropertiesConstantsUtils.getValue("AcntNumberHelper_21"));
        provinceCodes.put("22", PropertiesConstantsUtils.getValue("AcntNumberHelper_22"));
        provinceCodes.put("23", PropertiesConstantsUtils.getValue("AcntNumberHelper_23"));
        provinceCodes.put("24", PropertiesConstantsUtils.getValue("AcntNumberHelper_24"));
        provinceCodes.put("25", PropertiesConstantsUtils.getValue("AcntNumberHelper_25"));
        provinceCodes.put("26", PropertiesConstantsUtils.getValue("AcntNumberHelper_26"));
        provinceCodes.put("27", PropertiesConstantsUtils.getValue("AcntNumberHelper_27"));
        provinceCodes.put("28", PropertiesConstantsUtils.getValue("AcntNumberHelper_28"));
        provinceCodes.put("29", PropertiesConstantsUtils.getValue("AcntNumberHelper_29"));
        provinceCodes.put("30", PropertiesConstantsUtils.getValue("AcntNumberHelper_30"));
        provinceCodes.put("31", PropertiesConstantsUtils.getValue("AcntNumberHelper_31"));
        provinceCodes.put("34", PropertiesConstantsUtils.getValue("AcntNumberHelper_32"));
        provinceCodes.put("38", PropertiesConstantsUtils.getValue("AcntNumberHelper_33"));
        provinceCodes.put("39", PropertiesConstantsUtils.getValue("AcntNumberHelper_34"));
        provinceCodes.put("40", PropertiesConstantsUtils.getValue("AcntNumberHelper_35"));
        provinceCodes.put("41", PropertiesConstantsUtils.getValue("AcntNumberHelper_36"));
        provinceCodes.put("44", PropertiesConstantsUtils.getValue("AcntNumberHelper_37"));
        provinceCodes.put("50", PropertiesConstantsUtils.getValue("AcntNumberHelper_38"));
        provinceCodes.put("71", PropertiesConstantsUtils.getValue("AcntNumberHelper_39"));
        provinceCodes.put("81", PropertiesConstantsUtils.getValue("AcntNumberHelper_40"));
        provinceCodes.put("97", PropertiesConstantsUtils.getValue("AcntNumberHelper_41"));
        provinceCodes.put("98", PropertiesConstantsUtils.getValue("AcntNumberHelper_42"));
        provinceCodes.put("99", PropertiesConstantsUtils.getValue("AcntNumberHelper_43"));
    }

    private static String getCode(String provinceOrCity) {

        if (StrUtil.isEmpty(provinceOrCity)) {
            return "";
        }
        // Matches by substring: the first entry whose name occurs anywhere in the input returns
        // its code. HashMap iteration order is not key order, so if one input contains two names,
        // the chosen code depends on that order.
        Iterator entries = provinceCodes.entrySet().iterator();
        Map.Entry<String, String> entry;
        String pName, pCode;
        while (entries.hasNext()) {
            entry = (Map.Entry) entries.next();
            pName = entry.getValue();
            pCode = entry.getKey();
            if (-1 != provinceOrCity.indexOf(pName)) {
                return pCode;
            }
        }
        // No match gives an empty string, which getAreaCode treats as not found.
        return "";
    }

    /**
     * 获取15或19的完整银行账号，带地区码
     * @param acnt  银行账号
     * @return 完整银行账号
     */
    public static String getFullAccNo(BankAcnt acnt) {
        // The area code is prepended raw and only when non-empty. Unlike getAreaCodeByAcnt, there
        // is no city or province fallback and no exception, so an account without one yields just
        // the shortened number. For example, area 12 and a 21-character number give 2 plus 19
        // characters.
        String fixedAccNo = fixAccNoTo15Or19(acnt.getAccNo());
        String areaCode = acnt.getAreaCode();
        StringBuilder sBuffer = new StringBuilder();
        if (!StrUtil.isEmpty(areaCode)) {
            sBuffer.append(areaCode);
        }
        sBuffer.append(fixedAccNo);
        return sBuffer.toString();
    }


}
