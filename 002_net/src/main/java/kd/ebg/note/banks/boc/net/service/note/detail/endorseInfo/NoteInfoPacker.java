/*
 * Builds the XML request for one page of the b2e0287 endorsement query. The head carries the
 * terminal, customer and operator parameters, a transaction id and the login token. The body names
 * the account, the bill number, the start record and a fixed page length.
 */
package kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;

import org.jdom2.Element;

/**
 * 组织向对方发送的数据
 */
public class NoteInfoPacker {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoPacker.class);

    //生成背书联查询请求的数据包
    public String packNoteInfoRequest(String billNo,String pageTag,String accno) {
        // A login access is taken from the manager for its token. It is released in the finally
        // block, so it is given back even when building the XML throws.
        LoginAccess la = LoginAccessManager.searchLock();
        logger.info("进行背书联查询："+billNo);
        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();

            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0287");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");

            Element trn = JDomUtils.addChild(trans, "trn-b2e0287-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0287-rq");
            //账号
            Element account = JDomUtils.addChild(rq, "account");
            JDomUtils.addChild(account, "ibknum", "");
            JDomUtils.addChild(account, "actacn", accno);
            //票据号码、起始笔数、请求记录总数
            JDomUtils.addChild(rq, "draftno", billNo);
            JDomUtils.addChild(rq, "begnum", pageTag);
            // The page length of 50 must stay equal to PAGE_SIZE in NoteInfoPage, which adds 50 to
            // begnum for the next request. If the two differ, records would be skipped or fetched
            // twice.
            JDomUtils.addChild(rq, "recnum", "50");
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        }finally{
            la.unavailableRelease();
        }
    }
}
