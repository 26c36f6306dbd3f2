package kd.ebg.note.formplugin.plugin.util;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Writes the nested maps of {@link DataToJsonFormatUtils} as message text of the scheme's format:
 * indented JSON for "json", indented XML (UTF-8 declaration) for any other format. A map becomes an
 * element per key, a list one element per item, anything else the element's text; each top-level
 * key is a document of its own.
 */
public class DataToXmlFormatUtils {

    /**
     * Only "json", in any case, gives JSON; null or any other format gives XML.
     */
    public static String objectToXml(Map<String, Object> data, String contentType) {
        if ("json".equalsIgnoreCase(contentType)) {
            return JSON.toJSONString(data, SerializerFeature.PrettyFormat);
        }
        StringBuilder xml = new StringBuilder();
        // Each top-level key becomes a separate document with its own declaration, appended one
        // after another.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Element root = JDomUtils.createRoot(entry.getKey());
            fill(root, entry.getValue());
            xml.append(JDomUtils.root2String(root, "UTF-8"));
        }
        return xml.toString();
    }

    @SuppressWarnings("unchecked")
    private static void fill(Element element, Object value) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                add(element, child.getKey(), child.getValue());
            }
        } else {
            // A null value becomes an empty element.
            element.setText(value == null ? "" : value.toString());
        }
    }

    private static void add(Element parent, String name, Object value) {
        // A list becomes repeated sibling elements with the same name, one per item.
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                fill(JDomUtils.addChild(parent, name), item);
            }
        } else {
            fill(JDomUtils.addChild(parent, name), value);
        }
    }
}
