/*
 * Builds outgoing bank messages as a fixed-width text header followed by the request body.
 * createReqMsgWithHead appends twenty header fields in a fixed order. Each field is forced to its
 * width by addFomatedField with space fill, or by addFomatedFieldNumber with '0' fill, through
 * formatLen4Normal or formatLen4Number using the request-context charset. The header widths add up
 * to 222 and must stay in step with the widths ParserHelper reads back.
 */
package kd.ebg.note.banks.pab.dc.service.note;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.note.banks.pab.dc.BankBusinessConfig;
import kd.ebg.note.banks.pab.dc.service.note.util.SzdbNewMessageUtil;

public class PackerHelper {

    /**
     * Single-request form: it passes pageNum 0, so the continuation flag is sent as "0" and the
     * request count as 0 filled to three characters.
     */
    public static String createReqMsgWithHead(String reqNo, String tradeCode, String xmlStr) {
        return createReqMsgWithHead(reqNo, tradeCode, xmlStr, 0);
    }

    public static String createReqMsgWithHead(String reqNo, String tradeCode, String xmlStr, int pageNum) {
        StringBuffer sb = new StringBuffer();
        // Field order and widths define the wire layout. Inserting, dropping or resizing one field
        // shifts every later field, including the body, which starts right after the 222-wide
        // header.
        addFomatedField(sb, ResManager.loadKDString("报文类别编号","PackerHelper_0","ebg-note-banks-pab-dc",new Object[0]), BankBusinessConfig.getTypeCode(), 6);
        addFomatedField(sb, ResManager.loadKDString("报文编码","PackerHelper_1","ebg-note-banks-pab-dc",new Object[0]), SzdbNewMessageUtil.getCharsetParameterValue(RequestContextUtils.getCharset()), 2);
        addFomatedField(sb, ResManager.loadKDString("报文发送协议","PackerHelper_2","ebg-note-banks-pab-dc",new Object[0]), "01", 2);
        addFomatedField(sb, ResManager.loadKDString("企业银企直连标准代码","PackerHelper_3","ebg-note-banks-pab-dc",new Object[0]), RequestContextUtils.getBankParameterValue("EnterpriseCode"), 20);
        // Body length comes from the bytes encoded in the request charset, not from
        // xmlStr.length(). Multibyte characters therefore count by their encoded size: two
        // characters of two bytes each give 4.
        int xmlLeng = EncodingUtil.encode(xmlStr, RequestContextUtils.getCharset()).length;
        addFomatedFieldNumber(sb, ResManager.loadKDString("接收报文长度","PackerHelper_4","ebg-note-banks-pab-dc",new Object[0]), String.valueOf(xmlLeng), 10);
        addFomatedField(sb, ResManager.loadKDString("交易码","PackerHelper_5","ebg-note-banks-pab-dc",new Object[0]), tradeCode, 6);
        addFomatedField(sb, ResManager.loadKDString("操做员代码","PackerHelper_6","ebg-note-banks-pab-dc",new Object[0]), RequestContextUtils.getBankParameterValue("OperatorCode"), 5);
        addFomatedField(sb, ResManager.loadKDString("服务类型","PackerHelper_7","ebg-note-banks-pab-dc",new Object[0]), "01", 2);
        addFomatedField(sb, ResManager.loadKDString("交易日期","PackerHelper_8","ebg-note-banks-pab-dc",new Object[0]), DateTimeUtils.format(new Date(), "yyyyMMdd"), 8);
        addFomatedField(sb, ResManager.loadKDString("交易时间","PackerHelper_9","ebg-note-banks-pab-dc",new Object[0]), DateTimeUtils.format(new Date(), "HHmmss"), 6);
        addFomatedField(sb, ResManager.loadKDString("请求方系统流水号","PackerHelper_10","ebg-note-banks-pab-dc",new Object[0]), reqNo, 20);
        // Return code and description only carry content in responses. In a request they are sent
        // empty, which means 6 and 100 fill characters.
        addFomatedField(sb, ResManager.loadKDString("返回码","PackerHelper_11","ebg-note-banks-pab-dc",new Object[0]), "", 6);
        addFomatedField(sb, ResManager.loadKDString("返回描述","PackerHelper_12","ebg-note-banks-pab-dc",new Object[0]), "", 100);
        // Any non-zero pageNum marks a follow-on request with flag "1". The same pageNum also
        // fills the request-count field below.
        if (pageNum == 0) {
            addFomatedField(sb, ResManager.loadKDString("后续包标志","PackerHelper_13","ebg-note-banks-pab-dc",new Object[0]), "0", 1);
        } else {
            addFomatedField(sb, ResManager.loadKDString("后续包标志","PackerHelper_13","ebg-note-banks-pab-dc",new Object[0]), "1", 1);
        }
        addFomatedFieldNumber(sb, ResManager.loadKDString("请求次数","PackerHelper_14","ebg-note-banks-pab-dc",new Object[0]), String.valueOf(pageNum), 3);
        // The signature block is fixed: flag "0", an algorithm label, a zero signature length and
        // no attachments.
        addFomatedField(sb, ResManager.loadKDString("签名标识","PackerHelper_15","ebg-note-banks-pab-dc",new Object[0]), "0", 1);
        addFomatedField(sb, ResManager.loadKDString("签名数据包格式","PackerHelper_16","ebg-note-banks-pab-dc",new Object[0]), "1", 1);
        addFomatedField(sb, ResManager.loadKDString("签名算法","PackerHelper_17","ebg-note-banks-pab-dc",new Object[0]), "RSA-SHA1", 12);
        addFomatedField(sb, ResManager.loadKDString("签名数据长度","PackerHelper_18","ebg-note-banks-pab-dc",new Object[0]), "0000000000", 10);
        addFomatedField(sb, ResManager.loadKDString("附件数目","PackerHelper_19","ebg-note-banks-pab-dc",new Object[0]), "0", 1);

        // 请求头 end
        sb.append(xmlStr);
        return sb.toString();
    }

    /**
     * Appends fieldValue fitted to fixLen with space fill. fieldName is used only to label the
     * error if the charset is unsupported.
     */
    public static void addFomatedField(StringBuffer sb, String fieldName, String fieldValue, int fixLen) {
        String formatedValue = formatLen4Normal(fieldName, fieldValue, fixLen);
        sb.append(formatedValue);
    }

    /**
     * Numeric counterpart of addFomatedField, used for the body length and the request count.
     */
    public static void addFomatedFieldNumber(StringBuffer sb, String fieldName, String fieldValue, int fixLen) {
        String formatedValue = formatLen4Number(fieldName, fieldValue, fixLen);
        sb.append(formatedValue);
    }

    /**
     * Calls StringFormater.formatLen with true and '0' fill for numeric fields. An
     * UnsupportedEncodingException from the context charset is rethrown as a service exception
     * whose message names the field.
     */
    public static String formatLen4Number(String fieldName, String fieldValue, int fixLen) {
        try {
            return StringFormater.formatLen(fieldValue, fixLen, true, '0', RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("格式化%s字段异常","PackerHelper_20","ebg-note-banks-pab-dc",new Object[0]), fieldName), e.getMessage());
        }
    }

    /**
     * Same as formatLen4Number, but passes false and ' ' fill for text fields.
     */
    public static String formatLen4Normal(String fieldName, String fieldValue, int fixLen) {
        try {
            return StringFormater.formatLen(fieldValue, fixLen, false, ' ', RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("格式化%s字段异常","PackerHelper_20","ebg-note-banks-pab-dc",new Object[0]), fieldName), e.getMessage());
        }
    }
}
