/*
 * Drives paging for the list queries. Page tags are decimal page numbers starting at "1". The loop
 * ends when the bank reports no records, when allNum is 0, or when the pages fetched so far cover
 * allNum at 100 records per page.
 */
package kd.ebg.note.banks.cmbc.dc.services.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

class DetailPageUtil implements Constants {

    private int curentNum = 0;


    public int getCurentNum() {
        return curentNum;
    }

    public void setCurentNum(int curentNum) {
        this.curentNum = curentNum;
    }

    public String getNextPageTag(String rspStr, String pageTag) {

        int page = Integer.parseInt(pageTag);
        // The response is not consulted: the tag is parsed as an int and one is added, so "1"
        // gives "2".
        int nextPage = page + 1;

        return nextPage + "";
    }

    public String getFirstPageTag() {
        return "1";
    }

    public boolean isLastPage(String rspStr, String pageTag) {

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse bankResponse = Parser.parseResponse(root);
        // The reply is parsed again here, and the no-records text is searched for inside the
        // severity-plus-message string that Parser builds.
        if (-1 != bankResponse.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "DetailPageUtil_0", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            return true;
        }
        Element xDataBodyElement = root.getChild("xDataBody");
        String allNum = xDataBodyElement.getChildTextTrim("allNum");
        if (Integer.parseInt(allNum) == 0) {
            return true;
        }
        // pageTag already points to the next page; the page just fetched is one less
        int current = Integer.parseInt(pageTag)-1;
        // 100 matches the pageSize the request packers send. With allNum 250, the checks after
        // pages 1, 2 and 3 compute 100, 200 and 300, so only the third stops; with allNum 200 the
        // second page already stops.
        if((current*100) < Integer.parseInt(allNum)) {
            return false;
        }
        return true;
    }
}
