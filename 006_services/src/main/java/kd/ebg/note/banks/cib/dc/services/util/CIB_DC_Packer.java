package kd.ebg.note.banks.cib.dc.services.util;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the common part of this bank's requests: the root with its sign-on block (client time,
 * customer id, operator and password from the bank login settings). Callers add
 * SECURITIES_MSGSRQV1 and their transaction under it.
 */
public class CIB_DC_Packer implements CIB_DC_Constants {

    /**
     * The credentials are read from the current request's bank login on every call, so each
     * message signs on with that login.
     */
    public static Element buildHeadMessage() {
        Element root = JDomUtils.createRoot(ROOT);
        Element signon = JDomUtils.addChild(root, "SIGNONMSGSRQV1");
        Element sonrq = JDomUtils.addChild(signon, "SONRQ");
        // The client time is taken when the message is built, not when it is sent.
        JDomUtils.addChild(sonrq, "DTCLIENT", DateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        JDomUtils.addChild(sonrq, "CID", RequestContextUtils.getBankParameterValue(PARAM_CID));
        JDomUtils.addChild(sonrq, "USERID", RequestContextUtils.getBankParameterValue(PARAM_USERID));
        JDomUtils.addChild(sonrq, "USERPASS", RequestContextUtils.getBankParameterValue(PARAM_USERPASS));
        return root;
    }
}
