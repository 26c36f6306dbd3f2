/*
 * Queries the status of codeless receive requests page by page, with business code 6WH231.
 * isNeedPage turns paging on; both paging methods parse the reply with CCB_DC_Parser and read
 * TX_INFO, isLastPage comparing its current and total page numbers and getNextPageTag deriving the
 * next tag from the current one.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.receive;

import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractQueryNotePayableImpl;

import org.jdom2.Element;

public class CodelessQueryReceivePayableImpl extends CodeLessAbstractQueryNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "6WH231";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // pageTag is ignored: CURR_TOTAL_PAGE 2 yields "3"; a missing TX_INFO or a non-numeric
        // value throws.
        Element element = CCB_DC_Parser.parseString2Root(rspStr);
        Element tx_info = element.getChild("TX_INFO");
        String curr_total_page = tx_info.getChildTextTrim("CURR_TOTAL_PAGE");
        int cur = Integer.parseInt(curr_total_page);
        cur++;
        return cur + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        Element element = CCB_DC_Parser.parseString2Root(rspStr);
        Element tx_info = element.getChild("TX_INFO");
        String total_page = tx_info.getChildTextTrim("TOTAL_PAGE");
        int total = Integer.parseInt(total_page);
        String curr_total_page = tx_info.getChildTextTrim("CURR_TOTAL_PAGE");
        int cur = Integer.parseInt(curr_total_page);
        // A reply showing page 2 of 3 is not last, while 3 of 3 is; a total of 0 also counts as
        // last.
        if (cur < total) {
            return false;
        }
        return true;
    }
}
