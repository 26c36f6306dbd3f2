/*
 * Pages through bank results for business code 6WH230 by reading page counters from the TX_INFO
 * element of each response. isLastPage and getNextPageTag both parse the same response. They
 * ignore the incoming page tag and use only CURR_TOTAL_PAGE and TOTAL_PAGE. A response without
 * TX_INFO, or with a non-numeric counter, fails with an exception instead of ending the paging.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.register;

import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractQueryNotePayableImpl;

import org.jdom2.Element;

public class CodelessUpdateRegisterImpl extends CodeLessAbstractQueryNotePayableImpl {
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
        return "6WH230";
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
    public boolean isLastPage(String rspStr, String pageTag) {
        Element element = CCB_DC_Parser.parseString2Root(rspStr);
        Element tx_info = element.getChild("TX_INFO");
        String total_page = tx_info.getChildTextTrim("TOTAL_PAGE");
        int total = Integer.parseInt(total_page);
        String curr_total_page = tx_info.getChildTextTrim("CURR_TOTAL_PAGE");
        int cur = Integer.parseInt(curr_total_page);
        if (cur < total) {
            return false;
        }
        return true;
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        Element element = CCB_DC_Parser.parseString2Root(rspStr);
        Element tx_info = element.getChild("TX_INFO");
        String curr_total_page = tx_info.getChildTextTrim("CURR_TOTAL_PAGE");
        int cur = Integer.parseInt(curr_total_page);
        cur++;
        return cur + "";
    }

}
