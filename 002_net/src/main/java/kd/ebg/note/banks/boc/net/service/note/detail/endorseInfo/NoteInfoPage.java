/*
 * Tracks paging for the endorsement query: the start record begins at "1" and grows by 50 per
 * page, and the bank's reply decides when to stop.
 */
package kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;

import org.jdom2.Element;

/**
 * 分页查询背书信息
 */
public class NoteInfoPage {
    private int PAGE_SIZE = 50;

    //下一页的起始笔数
    public String getNextPageTag(String pageTag){
        // For example, "1" becomes "51"; a non-numeric tag makes parseInt throw.
        return Integer.parseInt(pageTag)+PAGE_SIZE+"";
    }

    //第一页
    public String getFirstPageTag(){
        return "1";
    }

    //判断是否是最后一页
    public boolean isLastPage(String rspStr, String pageTag) {
        // Paging stops when the reply has no result element or no totalnum, when rspcod is not
        // B001, or when the already advanced start exceeds totalnum.
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0287-rs");
        // 无数据
        if (trn == null) {
            return true;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // 无数据
        String totalnum = trn.getChildTextTrim("totalnum");
        if (StringUtils.isEmpty(totalnum)) {
            return true;
        }
        // The response code is handed to checkTokenValid before the B001 test, so every
        // non-success code still passes through that check.
        LoginAccess la = LoginAccessManager.searchLock();
        // 登录过期
        la.checkTokenValid(rspcod);
        // 交易失败
        if (!"B001".equals(rspcod)) {
            return true;
        }
        if (Integer.parseInt(pageTag) > Integer
                .parseInt(totalnum)) {
            return true;
        }
        return false;
    }
}
