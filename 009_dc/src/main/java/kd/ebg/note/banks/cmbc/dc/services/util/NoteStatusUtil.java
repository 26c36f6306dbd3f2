/*
 * Looks up the current status name of one draft for an account with a single QryDraftInfo request.
 * getinfo builds the request with packNoteInfoRequest, posts it over a new connection, reads the
 * whole reply and hands it to parserNoteInfoResponse, which returns the trimmed curStatusName.
 * Unlike the list utilities there is no paging, and any failure is rethrown as a service
 * exception.
 */
package kd.ebg.note.banks.cmbc.dc.services.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NoteStatusUtil {

    /**
     * 日志
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteStatusUtil.class);


    public String getinfo(String bussqNo, String accno) {


        // Empty when no records match or the status text is blank; every other outcome either sets
        // a name or throws.
        String noteNo = "";


        try {


            String rspStr = "";
            String rqstStr = packNoteInfoRequest(bussqNo, accno);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            // The length is measured in bytes of the context charset so it agrees with what
            // sendFully writes for that string.
            int length = rqstStr.getBytes(RequestContextUtils.getCharset()).length;
            factory.setHttpHeader("Content-Length", String.valueOf(length));
            String url = Packer.getURL();
            factory.setUri(url);
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();

            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.sendFully(os, rqstStr);

                try (InputStream inp = conn.getInputStream()) {
                    rspStr = IOUtils.readFully(inp);

                    conn.closeConnection();

                } catch (Exception e) {
                    throw EBExceiptionUtil.serviceException(e);
                }

            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(e);
            }


            //解析报文
            noteNo = parserNoteInfoResponse(rspStr);


        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

        return noteNo;
    }


    /**
     * The id passed as bussqNo is sent as rgctId; an empty id still yields an rgctId element with
     * empty text.
     */
    public String packNoteInfoRequest(String bussqNo, String accno) {
        if (StringUtils.isEmpty(bussqNo)) {
            bussqNo = "";
        }

        Element root = Packer.createMessageWithHead("QryDraftInfo");
        Element xdataBody = JDomUtils.addChild(root, Constants.xDataBody);
        JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody, "rgctId", bussqNo);
        JDomUtils.addChild(xdataBody, "appAcNo", accno);


        return (JDomUtils.root2String(root, RequestContextUtils.getCharset()));

    }

    public String parserNoteInfoResponse(String rspStr) throws ParseException {

        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // A code other than "0" fails the lookup, while the no-records text returns an empty
        // status instead of failing.
        if (!"0".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应异常", "NoteStatusUtil_0", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "NoteStatusUtil_1", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            return "";
        }

        Element xdatabody = root.getChild("xDataBody");

        // If curStatusName is absent, getChildText yields null, trim then throws, and the catch in
        // getinfo turns that into a service exception.
        String curStatusName = xdatabody.getChildText("curStatusName");

        // The raw text is logged before trimming, so any surrounding spaces appear in the log.
        logger.info("获取到的票据状态：" + curStatusName);
        return curStatusName.trim();
    }


}
