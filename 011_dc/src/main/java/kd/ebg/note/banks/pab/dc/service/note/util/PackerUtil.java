/*
 * Wraps an inner JSON request as the inputRoot text of a Result XML element and serializes it
 * without indentation in the request charset. PackerHelper then adds the message head, built from
 * the current request's bank sequence and the given transcode.
 */
package kd.ebg.note.banks.pab.dc.service.note.util;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.pab.dc.service.note.PackerHelper;

import org.jdom2.Element;

/**
 * 组装报文使用
 */
public class PackerUtil {

    /**
     * 组装InnerJson，并最终组装为最终上送string
     */
    public static String getPackerResult(String innerJson, String transcode) {
        Element result = new Element("Result");
        JDomUtils.addChild(result, "inputRoot", innerJson);
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, RequestContextUtils.getCharset());
        return PackerHelper.createReqMsgWithHead(RequestContextUtils.getRequestContext().getBankRequestSeq(), transcode, xmlStr);
    }
}
