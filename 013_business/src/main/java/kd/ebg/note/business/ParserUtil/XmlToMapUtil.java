package kd.ebg.note.business.ParserUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Turns an XML message into nested maps keyed by element name: a leaf element gives its trimmed
 * text, an element with children gives a map, and a name repeated under one parent gives a list of
 * those values in document order.
 */
public class XmlToMapUtil {

    /**
     * With needRootKey the result is {rootName: {...}}, otherwise the root's own map. External
     * entities and DTDs are not loaded.
     */
    public static Map<String, Object> xml2map(String xml, boolean needRootKey) throws DocumentException {
        Document document = SAXReader.createDefault().read(new StringReader(xml));
        Element root = document.getRootElement();
        Map<String, Object> map = elementToMap(root);
        if (needRootKey) {
            // This is a HashMap, so element names lose their order; only repeated names keep
            // document order, inside their list.
            Map<String, Object> rootMap = new HashMap<>();
            rootMap.put(root.getName(), map);
            return rootMap;
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> elementToMap(Element element) {
        Map<String, Object> map = new HashMap<>();
        for (Element child : element.elements()) {
            // An element without child elements becomes its trimmed text, and its attributes are
            // dropped. An element with children loses its own text.
            Object value = child.elements().isEmpty() ? child.getTextTrim() : elementToMap(child);
            String name = child.getName();
            Object old = map.get(name);
            // Stored values are never null, since getTextTrim gives "" for empty text, so null
            // here means the name has not been seen yet.
            if (old == null) {
                map.put(name, value);
            } else if (old instanceof List) {
                ((List<Object>) old).add(value);
            } else {
                // On the second occurrence the single value turns into a list. A name seen only
                // once stays a scalar, so callers must accept both shapes.
                List<Object> list = new ArrayList<>();
                list.add(old);
                list.add(value);
                map.put(name, list);
            }
        }
        return map;
    }
}
