/*
 * Reads the text of one element from an XML string, found by a dotted path of element names that
 * starts at the root. Parsing uses dom4j's SAXReader with loading of external entities and
 * external DTDs switched off. Empty input, a parse failure or a missing node is logged and raised
 * as a service exception instead of returning null.
 */
package kd.ebg.note.business.ParserUtil;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML解析工具
 */
public class XMLParseUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(XMLParseUtil.class);

    /**
     * 按以"."分隔的节点路径获取节点的值
     */
    public static String getXmlAttrValue(String xml, String attrName) {

        // Both arguments must be non-null and non-empty. The error message joins xml and attrName
        // with no separator between them.
        if (null == xml || xml.equals("")) {
            logger.error("parser error :" + xml + attrName);
            throw EBExceiptionUtil.serviceException("parser error :" + xml + attrName);
        }
        if (null == attrName || attrName.equals("")) {
            logger.error("parser error :" + xml + attrName);
            throw EBExceiptionUtil.serviceException("parser error :" + xml + attrName);
        }
        String[] attrs = attrName.split("\\.");
        int length = attrs.length;
        String result = null;

        Document document = null;
        try {
            // 禁止加载外部实体和外部DTD
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // A new reader is built on each call, so concurrent calls share no parser state.
            document = reader.read(new StringReader(xml));
        } catch (Exception e) {
            logger.error(e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(e);
        }

        Element element = document.getRootElement();

        // The first path segment is matched against the root element itself, so a path like
        // Root.Body.Amt needs Root as the name of the document's root. Each later segment is
        // looked up among the children of the element matched just before it.
        List<Element> elements = Arrays.asList(element);
        for (int i = 0; i < length; i++) {
            // When sibling elements share a name, the first of them in document order is used.
            Map<String, Element> elementMap = elements.stream().collect(Collectors.toMap(e -> e.getName(), e -> e, (a, b) -> a));
            if (!elementMap.containsKey(attrs[i])) {
                logger.error("Node does not exist:" + attrName);
                throw EBExceiptionUtil.serviceException("Node does not exist:" + attrName);
            }
            if (i == length - 1) {
                // getText returns the text of that element. For example, path Root.Amt on
                // <Root><Amt>5</Amt></Root> gives "5". An element that is present but empty gives
                // an empty string.
                result = elementMap.get(attrs[i]).getText();
                break;
            }
            // An element with no children gives an empty list here, so any further segment fails
            // with the missing-node exception.
            elements = elementMap.get(attrs[i]).elements();
        }
        return result;
    }
}
