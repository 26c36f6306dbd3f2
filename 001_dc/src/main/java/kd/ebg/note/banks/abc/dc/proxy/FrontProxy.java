/*
 * Shared base for front-proxy requests. It builds the XML head every request carries, reads a
 * response head into a BankResponse, and performs one send-then-receive exchange. The connection
 * comes from the factory that AbstractImpl provides. Subclasses call createHead while packing a
 * request, sendAndRecvMsg to exchange it, and parseHeader first when reading the reply.
 */
package kd.ebg.note.banks.abc.dc.proxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class FrontProxy extends AbstractImpl {

    /**
     * Each call draws a new value from Sequence.genSequence; the two-argument form lets a caller
     * supply its own.
     */
    public Element createHead(String bizType) {
        return createHead(bizType, Sequence.genSequence());
    }

    public Element createHead(String bizType, String seqno) {
        Element Head = new Element("head");
        // The date is eight digits, year then month then day, and the time is six digits of
        // 24-hour HHmmss. Both come from separate reads of the system clock.
        JDomUtils.addChild(Head, "reqDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(Head, "reqTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(Head, "bizType", bizType);
        JDomUtils.addChild(Head, "sequence", seqno);
        return Head;
    }

    public BankResponse parseHeader(Element root) {
        Element Head = JDomUtils.getChildElementNotNull(root, "head");
        // rspcode is required and reported under the localized field name. A missing rspMsg
        // becomes blank, so error texts show an empty message rather than null. Note the differing
        // case of the two element names.
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "rspcode", ResManager.loadKDString("响应码", "FrontProxy_0", "ebg-note-banks-abc-dc", new Object[0]));
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "rspMsg");
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(IBSReturnCode);
        rsp.setResponseMessage(IBSReturnMsg);
        return rsp;
    }


    public String sendAndRecvMsg(String rqstStr, String bizSeqId) {
        String rspStr = "";
        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getFrontProxyConnection(factory);
            // The connection is opened before either stream is requested.
            openConnection(connection);
            // The nested try-with-resources closes the input stream first, then the output stream,
            // even when recv fails.
            try (OutputStream os = getOutputStream(connection)) {
                send(os, rqstStr);
                // the input stream is obtained only after the request has been sent
                try (InputStream is = getInputStream(connection)) {
                    rspStr = recv(is);
                }
            }
            return rspStr;
        } catch (Exception e) {
            // Any failure, from the factory to recv, is wrapped, so callers see a single exception
            // type.
            throw EBExceiptionUtil.serviceException(e);
        }

    }

}
