package kd.ebg.note.banks.cib.dc.services.newnote.detail.endorseinfo;

import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;

import org.jdom2.Element;

/**
 * Page tags of the endorsement-side query, written "page_totalPages" (e.g. "2_3": page 2 of 3).
 * The first tag asks for page 1 with the total still unknown; each answer's RSBODY carries the
 * bank's TOTALPAGE, and the tags run out once the page passes it.
 */
public class Page {

    public String getFirstPageTag() {
        return "1_0";
    }

    /**
     * The tag after pageTag: the next page, with the total pages of this answer (0 when the answer
     * has no body or no TOTALPAGE, which ends the paging).
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        // The tag must contain "_". The part before it is the page just queried.
        int page = Integer.parseInt(pageTag.substring(0, pageTag.indexOf("_")));
        Element rsbody = CIB_DC_Parser.parseString2Root(rspStr).getChild("SECURITIES_MSGSRSV1")
                .getChild("NEWEBBACKQUERYTRNRS").getChild("RSBODY");
        String total = rsbody == null ? null : rsbody.getAttributeValue("TOTALPAGE");
        return (page + 1) + "_" + (total == null || total.trim().isEmpty() ? "0" : total.trim());
    }

    public boolean isLastPage(String pageTag) {
        int split = pageTag.indexOf("_");
        // True once the page passes the total, e.g. "4_3" after page 3 of 3. The first tag "1_0"
        // also reads as last, so page 1 must be queried first.
        return Integer.parseInt(pageTag.substring(0, split)) > Integer.parseInt(pageTag.substring(split + 1));
    }
}
