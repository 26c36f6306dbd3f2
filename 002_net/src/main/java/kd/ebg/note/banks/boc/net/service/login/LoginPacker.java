/*
 * Builds the b2e0001 login request. The header carries a fixed literal where other requests carry
 * the session token, and trans/trn-b2e0001-rq/b2e0001-rq holds the current timestamp and the
 * oprpwd bank parameter; the result is serialized with the request charset.
 */
package kd.ebg.note.banks.boc.net.service.login;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;

import org.jdom2.Element;

/**
 * Description: 银企联登录打包器
 *
 */
public class LoginPacker {

    public String packLogin() throws Exception {


        Element root = Packer.getHeader("9CCTTGGRR1", "b2e0001");

        //修改报文体
        Element trans = JDomUtils.addChild(root, "trans");
        //修改报文体元素
        Element trn = JDomUtils.addChild(trans, "trn-b2e0001-rq");
        Element rq = JDomUtils.addChild(trn, "b2e0001-rq");
        JDomUtils.addChild(rq, "custdt", DateUtil.formatDateTime(new Date()));//服务接入应用系统时间戳
        // The password is read from the bank parameters on each call, so a changed value takes
        // effect at the next login.
        JDomUtils.addChild(rq, "oprpwd", RequestContextUtils.getBankParameterValue("oprpwd"));
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

}
