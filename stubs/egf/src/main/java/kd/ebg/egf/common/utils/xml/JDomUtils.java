// Replacement for the gateway framework (kd.ebg.egf): builds and reads XML messages with jdom2 (text to root element and back, children and their text).
package kd.ebg.egf.common.utils.xml;

import java.io.StringReader;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {

    public static Element createRoot(String name) {
        return new Element(name);
    }

    /** Adds an empty child and returns it. */
    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    /** Adds a child with the text (none for null) and returns it. */
    public static Element addChild(Element parent, String name, String text) {
        Element child = addChild(parent, name);
        if (text != null) {
            child.setText(text);
        }
        return child;
    }

    /** Adds the element as the last child of parent and returns it. */
    public static Element addChild(Element parent, Element child) {
        parent.addContent(child);
        return child;
    }

    /** Adds an empty child with one attribute and returns it. */
    public static Element addChildAttribute(Element parent, String name, String attributeName, String attributeValue) {
        Element child = addChild(parent, name);
        child.setAttribute(attributeName, attributeValue == null ? "" : attributeValue);
        return child;
    }

    public static Element getChildElement(Element parent, String name) {
        return parent.getChild(name);
    }

    /** The child; a missing one fails as a service exception. */
    public static Element getChildElementNotNull(Element parent, String name) {
        Element child = parent.getChild(name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException("The answer has no element <" + name + "> under <" + parent.getName() + ">.");
        }
        return child;
    }

    /** The child's text, null without the child. */
    public static String getChildText(Element parent, String name) {
        return parent.getChildText(name);
    }

    public static String getChildTextTrim(Element parent, String name) {
        return parent.getChildTextTrim(name);
    }

    /** The child's text; a missing child fails as a service exception naming desc. */
    public static String getChildTextNotNull(Element parent, String name, String desc) {
        String text = parent.getChildText(name);
        if (text == null) {
            throw EBExceiptionUtil.serviceException("The answer has no " + desc + " (<" + name + ">).");
        }
        return text;
    }

    public static String getChildTextTrimNotNull(Element parent, String name, String desc) {
        return getChildTextNotNull(parent, name, desc).trim();
    }

    /** The child's text, "" without the child. */
    public static String getChildTextNullAsBlank(Element parent, String name) {
        String text = parent.getChildText(name);
        return text == null ? "" : text;
    }

    /** Parses the message; text that is no XML fails as a service exception. */
    public static Element string2Root(String xml, String charset) {
        try {
            return new SAXBuilder().build(new StringReader(xml == null ? "" : xml.trim())).getRootElement();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("The message is no readable XML: " + e.getMessage(), e);
        }
    }

    /** Indented, with the declaration naming the charset. */
    public static String root2String(Element root, String charset) {
        return output(root, Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE).setEncoding(charset), true);
    }

    /** On one line, with the declaration. */
    public static String root2StringNoIndentLineNoSeparator(Element root, String charset) {
        return output(root, Format.getRawFormat().setEncoding(charset).setLineSeparator(""), true);
    }

    /** Indented, without the declaration. */
    public static String root2StringWithoutXMLDeclaration(Element root, String charset) {
        return output(root, Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE).setEncoding(charset), false);
    }

    private static String output(Element root, Format format, boolean declaration) {
        format.setOmitDeclaration(!declaration);
        Document document = root.isRootElement() ? root.getDocument()
                : new Document(root.getParent() == null ? root : root.clone());
        return new XMLOutputter(format).outputString(document);
    }
}
