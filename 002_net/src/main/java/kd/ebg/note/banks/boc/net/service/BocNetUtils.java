package kd.ebg.note.banks.boc.net.service;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Shared pieces of the B2E messages: every request and answer is one XML document whose root
 * holds a head and a trans part.
 */
public class BocNetUtils {

    /** 报文根节点名 */
    public static final String ROOT = "bocb2e";

    /**
     * An empty root, with the message version and locale; callers add head and trans.
     */
    public static Element createRoot() {
        Element root = JDomUtils.createRoot(ROOT);
        // Both attributes are fixed for every request built here. Callers add head and trans under
        // this root.
        root.setAttribute("version", "100");
        root.setAttribute("locale", "zh_CN");
        return root;
    }
}
