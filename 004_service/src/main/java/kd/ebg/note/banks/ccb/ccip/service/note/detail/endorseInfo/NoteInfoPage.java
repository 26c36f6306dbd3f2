/*
 * Holds the paging rules of the endorsement query: tags start at "1" and step by PAGE_SIZE, giving
 * "1", "51", "101" and so on. isLastPage ends paging when any of these holds: the response has no
 * trn-b2e0287-rs element, totalnum is empty, rspcod is not B001, or the tag is beyond totalnum.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.detail.endorseInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NoteInfoPage {
    /**
     * The tag advances by this amount each round, not by one.
     */
    private int PAGE_SIZE = 50;

    public String getNextPageTag(String pageTag) {
        return (Integer.parseInt(pageTag) + PAGE_SIZE) + "";
    }

    public String getFirstPageTag() {
        return "1";
    }

    public boolean isLastPage(String rspStr, String pageTag) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        // This bank answers with a Transaction document (no "trans" element); such an answer is
        // the last page, since the request does not change with the page tag.
        Element trans = root.getChild("trans");
        Element trn = trans == null ? null : trans.getChild("trn-b2e0287-rs");
        if (trn == null) {
            return true;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        status.getChildTextTrim("rspmsg");
        String totalnum = trn.getChildTextTrim("totalnum");
        if (StringUtils.isEmpty(totalnum)) {
            return true;
        }
        if (!"B001" .equals(rspcod)) {
            return true;
        }
        // Compares the tag with totalnum: with totalnum 120, tag 101 gives false and tag 151 gives
        // true.
        int t = Integer.parseInt(pageTag);
        int num = Integer.parseInt(totalnum);
        if (t > num) {
            return true;
        }
        return false;
    }
}
