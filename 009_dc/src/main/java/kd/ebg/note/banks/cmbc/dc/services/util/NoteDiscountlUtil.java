/*
 * Pages through a bank bill list query for an account, filtered by billClass 2 and a bill type
 * derived from the caller's billType, and returns bill numbers mapped to rgctId values. getinfo
 * repeats build, send and parse until DetailPageUtil reports the last page, feeding every page
 * into the same map. packNoteInfoRequest and parserNoteInfoResponse mirror NoteCancelUtil's, apart
 * from the billType field and the logging. Errors at any step surface as service exceptions.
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
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NoteDiscountlUtil {

    /**
     * 日志
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDiscountlUtil.class);


    public Map<String, String> getinfo(String code, String accno, String billType) {

        Map<String, String> map = new HashMap<String, String>();

        DetailPageUtil page = new DetailPageUtil();

        try {

            String pageTag = page.getFirstPageTag();
            String rspStr = "";

            // Because the loop is a do-while, the first page is always requested, and isLastPage
            // receives the tag of the page that would come next.
            do {

                String rqstStr = packNoteInfoRequest(code, pageTag, accno, billType);
                ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
                // The header value is the encoded byte length in the context charset, not the
                // character count, so it stays right for non-ASCII content.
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
     * The page tag is sent as currentIndex with pageSize 100, the per-page count that isLastPage
     * multiplies by.
     */
    public String packNoteInfoRequest(String code, String bussqNo, String accno, String billType) {
        if (StringUtils.isEmpty(bussqNo)) {
            bussqNo = "";
        }

        logger.info("票据类型为：" + billType);

        Element root = Packer.createMessageWithHead(code);
        Element xdataBody = JDomUtils.addChild(root, Constants.xDataBody);
        JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody, "pageSize", "100");
        JDomUtils.addChild(xdataBody, "appAcNo", accno);
        JDomUtils.addChild(xdataBody, "currentIndex", bussqNo);
        JDomUtils.addChild(xdataBody, "billClass", "2");
        // Only the exact string AC01 selects billType 1; every other value, null included, sends
        // 2.
        if ("AC01".equals(billType)) {
            JDomUtils.addChild(xdataBody, "billType", "1");
        } else {
            JDomUtils.addChild(xdataBody, "billType", "2");

        }


        return (JDomUtils.root2String(root, RequestContextUtils.getCharset()));

    }

    public Map parserNoteInfoResponse(String rspStr, Map map) throws ParseException {

        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // Rejects any code other than "0". The no-records check matches the text anywhere in the
        // severity-plus-message string Parser builds, and in that case the map is returned as
        // given. Entries come from the Map children of List under xDataBody, and a later duplicate
        // billNo overwrites the earlier one.
        if (!"0".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应异常", "NoteDiscountlUtil_0", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "NoteDiscountlUtil_1", "ebg-note-banks-cmbc-dc", new Object[0]))) {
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
