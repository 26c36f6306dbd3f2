/*
 * Builds the b2e0697 request that asks the bank for a bill's identification number for one
 * business type. packQuery takes the shared LoginAccess for the current bank login, picks a
 * session token and maps subBiz to the bank's transtype code. It then nests actacn, msgseq and
 * transtype under trans/trn-b2e0697-rq/b2e0697-rq and serializes the tree with the request
 * charset. The finally block calls unavailableRelease on every exit, so the configured pause also
 * follows a rejected subBiz.
 */
package kd.ebg.note.banks.boc.net.service.codeless.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;

import org.jdom2.Element;

public class PackUtils {
    public static String packQuery(String subBiz, String accNo, String bankRefKey) {
        LoginAccess la = LoginAccessManager.searchLock();
        try {

            String token;
            // A bank login ID of "test" skips the login and cache path and uses a fixed token.
            if ("test".equals(EBContext.getContext().getBankLoginID()))//test
            {
                token = "testToken";//测试使用
            } else {
                token = la.getToken();
            }
            //查询票据标识号
            String type = "";
            // Five subBiz values are accepted, and any other value throws before any XML is built;
            // for example, "note_endorse" yields transtype 010.
            if (subBiz.equals("note_endorse")) {
                type="010";//背书
            } else if(subBiz.equals("note_discount")){
                type="011";//贴现
            } else if(subBiz.equals("present_payment")){
                type="020";//付款
            } else if(subBiz.equals("note_cancle")){
                type="032";//注销转出
            }else if (subBiz.equals("pledge_note")){
                type="018";
            }
            else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应收票据未实现的类型，请检查业务类型是否输入正确",
                        "PackUtils_0", "ebg-note-banks-boc-net"));
            }
            Element root = Packer.getHeader(token, "b2e0697");
            //修改报文体
            Element trans = JDomUtils.addChild(root, "trans");
            //修改报文体元素
            Element trn = JDomUtils.addChild(trans, "trn-b2e0697-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0697-rq");
            JDomUtils.addChild(rq, "actacn", accNo);
            JDomUtils.addChild(rq, "msgseq", bankRefKey);
            JDomUtils.addChild(rq, "transtype", type);//010-背书 011-贴现
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }
}
