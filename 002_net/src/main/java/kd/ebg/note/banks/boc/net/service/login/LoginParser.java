/*
 * Reads the b2e0001 login reply and returns its session token. Parser.parserB2eError runs on the
 * root first. Then trans/trn-b2e0001-rs/status must carry rspcod B001; otherwise a service
 * exception reports both rspcod and rspmsg.
 */
package kd.ebg.note.banks.boc.net.service.login;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Parser;

import org.jdom2.Element;

/**
 * Description: 银企联登录解析器
 */
public class LoginParser {

    public String parseLogin(String rspStr) throws Exception {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        //检查中行返回根报文头
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0001-rs");
        Element status = trn.getChild("status");
        Element rspcod = status.getChild("rspcod");
        Element rspmsg = status.getChild("rspmsg");
        if (!"B001".equals(rspcod.getTextTrim())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("签到（登录）失败:[rspcod:%1$s, rspmsg:%2$s]",
                            "LoginParser_2", "ebg-note-banks-boc-net"), rspcod.getText(), rspmsg.getText()));
        }
        // On success the token is taken from the reply's head element, not from the body, and
        // trimmed.
        Element head = root.getChild("head");
        String token = head.getChildTextTrim("token");

        return token;

    }


}
