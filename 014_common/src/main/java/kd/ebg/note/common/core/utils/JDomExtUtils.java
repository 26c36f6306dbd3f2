/*
 * Extends JDomUtils with a helper that appends a child element whose text is wrapped as CDATA.
 */
package kd.ebg.note.common.core.utils;

import com.google.common.collect.Lists;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.CDATA;
import org.jdom2.Element;

/**
 * 自定义Jdom工具类
 */
public class JDomExtUtils extends JDomUtils {

    /**
     * A null parent or an empty child name is rejected with a service exception. Empty text still
     * adds the child, but leaves it without content. The new child is returned so callers can add
     * to it.
     */
    public static Element addChildCDData(Element root, String child, String CDData) {
        if (null == root) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("根节点为空", "JDomExtUtils_0", "ebg-note-banks-ccb-ccip", new Object[0]));
        } else if (StringUtils.isEmpty(child)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("子节点名称为空", "JDomExtUtils_1", "ebg-note-banks-ccb-ccip", new Object[0]));
        } else {
            Element childElement = new Element(child);
            if (!StringUtils.isEmpty(CDData)) {
                childElement.setContent(Lists.newArrayList(new CDATA[]{new CDATA(CDData)}));
            }
            root.addContent(childElement);
            return childElement;
        }
    }
}
