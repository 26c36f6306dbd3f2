/*
 * Reads the bank's XML replies and answers small format questions used when building requests.
 * parseString2Root cuts the reply's 7-character length head and parses the rest in the request
 * charset; parseHeader then turns the root's response fields into a BankResponse. The other
 * helpers check an account number pattern, read the WaitFlag note, read a bank parameter switch
 * and map a currency code.
 */
package kd.ebg.note.banks.abc.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ABC_DC_Parser {

    // 解析字符串返回ROOT元素
    public static Element parseString2Root(String rspStr) {
        // Assumes the reply keeps the same 7-character head that ABC_DC_Packer writes; a string
        // shorter than 7 characters throws StringIndexOutOfBoundsException.
        rspStr = rspStr.substring(7);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.string2Root(rspStr, encoding);
    }

    public static BankResponse parseHeader(Element root) {
        String respCode = root.getChildTextTrim("RespCode");
        String respInfo = root.getChildTextTrim("RespInfo");
        String rxtInfo = root.getChildTextTrim("RxtInfo");
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(respCode);
        // Message precedence: a RespInfo equal to the localized success text, ignoring case, gives
        // an empty message. Otherwise RxtInfo is used, then RespInfo, then the text
        // ABCErrCodeDataBase holds for RespCode. The response code is always copied as is.
        if (ResManager.loadKDString("交易成功", "ABC_DC_Parser_0", "ebg-note-banks-abc-dc", new Object[0]).equalsIgnoreCase(respInfo)) {
            rsp.setResponseMessage("");
        }else if (!StrUtil.isEmpty(rxtInfo)) {
            rsp.setResponseMessage(rxtInfo);
        }else if (!StrUtil.isEmpty(respInfo)) {
            rsp.setResponseMessage(respInfo);
        }else {
            rsp.setResponseMessage(ABCErrCodeDataBase.getValue(respCode));
        }
        return rsp;
    }

    public static boolean isSameBank(String oppAccNo) {
        if (StrUtil.isEmpty(oppAccNo)) {
            return false;
        }
        // Only 15-character numbers qualify, and the characters at indexes 4 to 7 must read 0104
        // or 0004; for example, 123401040000000 matches.
        if (15 == oppAccNo.length()) {
            String temp = oppAccNo.substring(4, 8);
            if ("0104".equalsIgnoreCase(temp) || "0004".equalsIgnoreCase(temp)) {
                return true;
            }
        }
        return false;
    }

    public static String parseWaitFlagMsg(Element root) {
        /*
         * WaitFlag=1 银行落地处理,返回带说明的提示信息
         */
        String WaitFlag = "";
        // A reply without Corp makes getChild return null, so the next call fails; the catch turns
        // that, like any other failure here, into a service exception carrying the message.
        try {
            Element Corp = root.getChild("Corp");
            WaitFlag = Corp.getChildTextTrim("WaitFlag");
            if (StrUtil.isEmpty(WaitFlag))
                return "";
            // Only flag 1 gets the explanatory text; any other non-empty flag is returned
            // unchanged.
            if ("1".equalsIgnoreCase(WaitFlag))
                WaitFlag = String.format(ResManager.loadKDString("落地标志WaitFlag:%s(银行落地处理;此时的交易成功为落地成功,银行方落地处理该交易);", "ABC_DC_Parser_4", "ebg-note-banks-abc-dc", new Object[0]),WaitFlag);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析WaitFlag标志出现异常:%s", "ABC_DC_Parser_5", "ebg-note-banks-abc-dc", new Object[0]),e.getMessage()), e);
        }

        return WaitFlag;
    }

    public static boolean is17Lehgth() {
        // Reads a bank parameter; only the text true, in any case, enables it, and an absent
        // parameter counts as false.
        return "true".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("oppAccNo17LengthInDetail"));
    }

    // 货币 01 人民币 CNY
    public static String covertCur(String cur) {
        if (StrUtil.isEmpty(cur)) {
            return "";
        }
        // Input is trimmed before comparing and returning, so " cny " gives 01 and " USD " gives
        // USD.
        if("CNY".equalsIgnoreCase(cur.trim())) {
            return "01";
        }else {
            return cur.trim();
        }
    }
}
