/*
 * Sends and reads the b2e0703 exchange that looks up a bill's identification number (msgseq) from
 * the account, draft number and obssid. generateSendMsg builds the request under the current
 * login's token. parseMsg reads the reply and either returns msgseq or throws a service exception.
 * It checks in layers: the error envelope, the token-expiry codes, the outer status, the first
 * inner status, and then the second inner status value.
 */
package kd.ebg.note.banks.boc.net.service.codeless.utils;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;

import org.jdom2.Element;

/**
 * <pre>
 *    查询票据标识号
 *
 * </pre>
 */
public class QueryMsgSeqImpl {


    /**
     * 生成请求报文
     */
    public static String generateSendMsg(String accNo, String billNo, String obssid) {
        // The token comes from the login shared per bank login ID, and unavailableRelease in
        // finally adds the configured pause even when packing fails.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = Packer.getHeader(token, "b2e0703");
            //修改报文体
            Element trans = JDomUtils.addChild(root, "trans");
            //修改报文体元素
            Element trn = JDomUtils.addChild(trans, "trn-b2e0703-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0703-rq");
            JDomUtils.addChild(rq, "actacn", accNo);
            JDomUtils.addChild(rq, "draftno", billNo);
            JDomUtils.addChild(rq, "obssid", obssid);
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());

        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * 解析返回的报文信息
     */
    public static String parseMsg(String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0703-rs");
        // A reply without trn-b2e0703-rs is treated as the bank's generic error envelope, and its
        // rspmsg becomes the exception text.
        if (trn == null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询票据标识号银行返回异常：%s",
                            "QueryMsgSeqImpl_0", "ebg-note-banks-boc-net"), rspmsg));
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // A B107 or 1033 code drops the token of this login, in memory and in the cache.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        loginAccess.checkTokenValid(rspcod);

        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询票据标识号银行返回异常：%s",
                            "QueryMsgSeqImpl_0", "ebg-note-banks-boc-net"), rspmsg));
        }
        //成功执行下面的逻辑
        Element rs = trn.getChild("b2e0703-rs");
        // Inside b2e0703-rs the status elements are read by position: the first must carry rspcod
        // B001, and the second's text must be 7 or A.
        List<Element> statusList = rs.getChildren("status");
        Element another_status = statusList.get(0);
        String another_rspcod = another_status.getChildTextTrim("rspcod");
        if (!"B001".equals(another_rspcod)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询票据标识号银行返回异常：%s",
                            "QueryMsgSeqImpl_0", "ebg-note-banks-boc-net"), rspmsg));
        }
        String code = statusList.get(1).getText();
        // For any other value, such as "3", the bank's rsltreason text is put into the exception.
        if (!code.equals("7") && !code.equals("A")) {
            String rsltreason = rs.getChildTextTrim("rsltreason");
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询票据标识号失败，失败原因%s",
                            "QueryMsgSeqImpl_1", "ebg-note-banks-boc-net"), rsltreason));
        }
        return rs.getChildTextTrim("msgseq");
    }

}
