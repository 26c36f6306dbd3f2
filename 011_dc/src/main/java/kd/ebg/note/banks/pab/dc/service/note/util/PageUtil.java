/*
 * Holds the XML body of a parsed bank response and a flag for whether more pages follow, as filled
 * in by ParserHelper.parseResponse.
 */
package kd.ebg.note.banks.pab.dc.service.note.util;

/**
 * 存储分页信息
 */
public class PageUtil {

    private String xmlStr;
    private boolean isMorePage;

    public boolean isMorePage() {
        return isMorePage;
    }

    public String getXmlStr() {
        return xmlStr;
    }

    public void setXmlStr(String xmlStr) {
        this.xmlStr = xmlStr;
    }

    public void setMorePage(boolean morePage) {
        isMorePage = morePage;
    }
}
