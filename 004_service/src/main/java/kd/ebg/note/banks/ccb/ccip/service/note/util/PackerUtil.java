/*
 * Builds the common "request" element for paged queries, holding the sequence number, institution
 * number, starting record and page size as plain text children in that order.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PackerUtil {

    public static Element packComEntity(String seq, String brchNo, String start, String pageNum) {
        Element root = new Element("request");
        JDomUtils.addChild(root, "BkOthSeqNo", seq); //流水号
        JDomUtils.addChild(root, "BkHvpBrchNo", brchNo); //电票机构号
        JDomUtils.addChild(root, "__BEGIN_REC", start); // 开始笔数
        JDomUtils.addChild(root, "__MAX_REC", pageNum); // 每页笔数。
        return root;
    }
}
