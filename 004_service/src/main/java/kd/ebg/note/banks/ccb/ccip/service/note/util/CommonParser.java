/*
 * Turns raw response strings into CCBHCBankResponse objects for two layers. getBankPreResponse
 * reads the bank's Transaction_Header and its optional tran_response status. getFrontResponse
 * reads the front proxy envelope and Base64-decodes the bank message carried in its body. Both
 * parse with the charset of the current request context. Both copy the code and message into the
 * inherited response fields before setting the flags.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.bos.ksql.util.Base64;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 公共类解析
 */
public class CommonParser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CommonParser.class);

    /**
     * The same SYS_RESP_DESC text is stored both as the response message and as the bank message.
     */
    public static CCBHCBankResponse getBankPreResponse(String rspStr) {
        CCBHCBankResponse response = new CCBHCBankResponse();
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element header = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String statusCode = JDomExtUtils.getChildText(header, "SYS_TX_STATUS");
        String bankCode = JDomExtUtils.getChildText(header, "SYS_RESP_CODE");
        String bankMsg = JDomExtUtils.getChildText(header, "SYS_RESP_DESC");
        response.setResponseCode(bankCode);
        response.setResponseMessage(bankMsg);
        response.setBankMsg(bankMsg);
        // Only status "01" counts as failure, and any other status value marks the call as
        // successful.
        if ("01".equals(statusCode)) {
            response.setSuccess(false);
        } else {
            response.setSuccess(true);
        }
        // Payment success needs tran_response/status to equal COMPLETE. A missing node or any
        // other status leaves the response unknown, since the flag starts true.
        Element tranResponse = JDomExtUtils.getChildElement(header, "tran_response");
        if (null != tranResponse) {
            String status = JDomExtUtils.getChildText(tranResponse, "status");
            if ("COMPLETE".equals(status)) {//等于这个返回值，正常
                response.setPaySuccess(true);
            } else {
                response.setUnkown(true);
            }
        } else {
            response.setUnkown(true);
        }
        return response;

    }

    /**
     * Success needs returnCode "0000". Only then is body/bankMsg Base64-decoded with the context
     * charset and stored; on failure the bank message stays unset.
     */
    public static CCBHCBankResponse getFrontResponse(String rspStr) {
        CCBHCBankResponse response = new CCBHCBankResponse();
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element header = JDomUtils.getChildElement(root, "header");
        String returnCode = JDomUtils.getChildText(header, "returnCode");
        String returnMsg = JDomUtils.getChildText(header, "returnMsg");
        JDomUtils.getChildText(header, "exception");

        response.setResponseCode(returnCode);
        response.setResponseMessage(returnMsg);
        if (!"0000".equals(returnCode)) {
            logger.info("金蝶前置机返回失败。");
            response.setSuccess(false);

        } else {
            response.setSuccess(true);
            Element body = JDomUtils.getChildElement(root, "body");
            String bankMsg = "";
            // Any error while reading or decoding the body becomes a service exception, so a
            // "0000" reply with a bad body never returns a response.
            try {
                String message = JDomUtils.getChildText(body, "bankMsg");
                bankMsg = new String(Base64.decode(message), RequestContextUtils.getCharset());
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析银行响应内容节点发生异常。", "CommonParser_0", "ebg-note-banks-ccb-ccip", new Object[0]), e);
            }
            response.setBankMsg(bankMsg);
            logger.info("金蝶前置机返回报文：" + bankMsg);
        }
        return response;
    }


}
