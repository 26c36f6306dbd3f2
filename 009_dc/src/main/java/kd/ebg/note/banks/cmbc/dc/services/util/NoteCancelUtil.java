/*
 * Collects bill numbers and their rgctId values for an account by paging through a bank list query
 * whose transaction code the caller supplies. In getinfo, packNoteInfoRequest builds the request
 * for the current page and the XML is posted over a fresh connection. parserNoteInfoResponse then
 * adds that page's entries into one shared map, and DetailPageUtil advances the page tag and
 * decides whether to stop. Failures, including a bank response code other than "0", are rethrown
 * as service exceptions.
 */
package kd.ebg.note.banks.cmbc.dc.services.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NoteCancelUtil {

    public Map<String, String> getinfo(String code, String accno) {


        Map<String, String> map = new HashMap<String, String>();

        DetailPageUtil page = new DetailPageUtil();

        try {

            String pageTag = page.getFirstPageTag();
            String rspStr = "";

            // A do-while always sends at least one request; the stop check runs on the response
            // just read, with the tag already advanced to the next page.
            do {

                String rqstStr = packNoteInfoRequest(code, pageTag, accno);
                ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
                // Content-Length counts bytes in the request context charset, the same charset the
                // request string was built with, so multi-byte text is counted by bytes rather
                // than characters.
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
                map = parserNoteInfoResponse(rspStr, map);

                //下一页
                pageTag = page.getNextPageTag(rspStr, pageTag);

            } while (!page.isLastPage(rspStr, pageTag));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

        return map;
    }


    /**
     * The second argument is the page tag, sent as currentIndex with a page size of 100 that
     * DetailPageUtil.isLastPage relies on; an empty tag still produces a currentIndex element with
     * empty text.
     */
    public String packNoteInfoRequest(String code, String bussqNo, String accno) {
        if (StringUtils.isEmpty(bussqNo)) {
            bussqNo = "";
        }

        Element root = Packer.createMessageWithHead(code);
        Element xdataBody = JDomUtils.addChild(root, Constants.xDataBody);
        JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody, "pageSize", "100");
        JDomUtils.addChild(xdataBody, "appAcNo", accno);
        JDomUtils.addChild(xdataBody, "currentIndex", bussqNo);
        if ("QryDiscountableBill".equals(code)) {
            JDomUtils.addChild(xdataBody, "billClass", "2");
        }


        return (JDomUtils.root2String(root, RequestContextUtils.getCharset()));

    }

    public Map parserNoteInfoResponse(String rspStr, Map map) throws ParseException {

        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // Fails on any code other than "0", and a no-records message returns the map unchanged.
        // Otherwise each Map child under xDataBody/List maps billNo to rgctId, and a billNo
        // repeated across pages keeps the last rgctId seen. The map passed in is the one filled
        // and returned.
        if (!"0".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应异常", "NoteCancelUtil_0", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "NoteCancelUtil_1", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            return map;
        }

        Element xdatabody = root.getChild("xDataBody");

        Element List1 = xdatabody.getChild("List");


        List<Element> elements = List1.getChildren("Map");

        for (Element element : elements) {
            String billNo = element.getChildText("billNo");
            String rgctId = element.getChildText("rgctId");
            map.put(billNo, rgctId);

        }

        return map;
    }


}
