/*
 * Builds request XML for the bank and frames it for sending. A caller creates an ap root with
 * either header variant, optionally adds a Corp block via packCorp and further children, then
 * passes the root to covert2ABCMessage. That method serializes the root in the request charset and
 * prefixes a byte-length head. CorpNo and OpNo come from the current request's bank parameters,
 * and the request date and time are read from the local clock at build time.
 */
package kd.ebg.note.banks.abc.dc.service;

import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ABC_DC_Packer {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ABC_DC_Packer.class);

    /**
     * Uses a freshly generated sequence as ReqSeqNo; use the two-argument form when the caller
     * needs to know the ReqSeqNo it sent.
     */
    public static Element createABCRoot4New(String transCode) {
        return createABCRoot4New(transCode, Sequence.genSequence());
    }

    /**
     * Newer header layout: the transaction code goes in CCTransCode, ProductID is fixed and
     * ChannelType is ERP; AuthNo and Sign stay empty.
     */
    public static Element createABCRoot4New(String transCode, String reqSeqNo) {
        Element element = new Element("ap");
        JDomUtils.addChild(element, "CCTransCode", transCode);
        JDomUtils.addChild(element, "ProductID", "ICC");
        JDomUtils.addChild(element, "ChannelType", "ERP");
        JDomUtils.addChild(element, "CorpNo", RequestContextUtils.getBankParameterValue("CorpNo"));
        JDomUtils.addChild(element, "OpNo", RequestContextUtils.getBankParameterValue("OpNo"));
        JDomUtils.addChild(element, "AuthNo", "");
        JDomUtils.addChild(element, "ReqSeqNo", reqSeqNo);
        // A non-empty testServerDate bank parameter is sent verbatim as ReqDate instead of today's
        // yyyyMMdd date; ReqTime still comes from the clock.
        String testServerDate = RequestContextUtils.getBankParameterValue("testServerDate");
        if(StrUtil.isEmpty(testServerDate)) {
            JDomUtils.addChild(element, "ReqDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        }else {
            JDomUtils.addChild(element, "ReqDate", testServerDate);
        }
        JDomUtils.addChild(element, "ReqTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(element, "Sign", "");
        return element;
    }

    public static Element createABCRoot(String tradeCode) {
        return createABCRoot(tradeCode, Sequence.genSequence());
    }

    /**
     * Older header layout: TransCode instead of CCTransCode, ChannelType 0, no ProductID, and
     * ReqDate always taken from the clock, ignoring testServerDate.
     */
    public static Element createABCRoot(String tradeCode, String seqno) {
        Element root = JDomUtils.createRoot("ap");
        JDomUtils.addChild(root, "TransCode", tradeCode);
        JDomUtils.addChild(root, "ChannelType", "0");
        JDomUtils.addChild(root, "CorpNo", RequestContextUtils.getBankParameterValue("CorpNo"));
        JDomUtils.addChild(root, "OpNo", RequestContextUtils.getBankParameterValue("OpNo"));
        JDomUtils.addChild(root, "AuthNo", "");
        JDomUtils.addChild(root, "ReqSeqNo", seqno);
        JDomUtils.addChild(root, "ReqDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(root, "ReqTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(root, "Sign", "");
        return root;
    }

    /**
     * The XML declaration is left out, so the head length covers only the ap element text.
     */
    public static String covert2ABCMessage(Element root) {
        String encoding = RequestContextUtils.getCharset();
        return appendABCHead(JDomUtils.root2StringWithoutXMLDeclaration(root, encoding));
    }

    private static String appendABCHead(String str) {
        String charsetName = RequestContextUtils.getCharset();
        byte[] bytes = new byte[0];
        try {
            bytes = str.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            logger.info(e.getMessage());
        }
        // The head is a 0 followed by the body's byte count in the request charset, right-padded
        // with spaces to 7 characters; a 245-byte body gives "0245   ". The byte length, not the
        // char length, is what counts for multibyte charsets, and ABC_DC_Parser.parseString2Root
        // drops these 7 characters from replies.
        String head = StrUtil.padEnd("0" + bytes.length, 7, ' ');
        logger.info("封装后的head：" + head);
        return head + str;
    }

    /**
     * Returns the new Corp element rather than root, so the caller can add transaction fields
     * under it; BookingFlag is fixed at 0.
     */
    public static Element packCorp(Element root) {
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "BookingDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(corp, "BookingTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(corp, "BookingFlag", "0");
        return corp;
    }

}
