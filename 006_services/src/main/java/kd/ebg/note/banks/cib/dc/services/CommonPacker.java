/*
 * Queries the bank for a note's revocable application in one pass. It packs the XML request under
 * the CIB_DC head, sends it over the exchange connection in the request charset, parses the reply
 * and keeps the first matching record. Nothing is kept between calls.
 */
package kd.ebg.note.banks.cib.dc.services;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 撤回前查询可撤回的业务记录（NEWEBRECEDEQUERYTRNRQ）：按账号、票号、子票区间查询，返回该票据
 * 可撤回申请的业务流水号。
 */
public class CommonPacker {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CommonPacker.class);

    /**
     * Asks the bank for the note's revocable application. The map holds "SEQ" (the application's
     * business number, BIZNO) and "BIZTYPE" of the first record with the note's number; it is
     * empty when the bank has none. A non-zero status throws with the bank's message.
     */
    public static Map<String, String> getSeqInfoNew(NoteReceivableInfo info) throws Exception {
        // A new transaction id on each call: today's date as yyyyMMdd followed by a generated
        // sequence.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element trnrq = JDomUtils.addChild(msgsv, "NEWEBRECEDEQUERYTRNRQ");
        JDomUtils.addChild(trnrq, "TRNUID", TRNUID);
        // Only page 1 with at most 100 records is requested; the note is looked for among those
        // records only.
        Element body = JDomUtils.addChildAttribute(trnrq, "RQBODY", "PAGE", "1");
        body.setAttribute("SIZE", "100");
        JDomUtils.addChild(body, "ACCTID", info.getDrawerAccNo());
        JDomUtils.addChild(body, "DRAFTNO", info.getBillNo());
        // The sub-bill range is built from the info by NoteHandlerHelper.getFixSubBillRng.
        JDomUtils.addChild(body, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(info));
        String encoding = RequestContextUtils.getCharset();
        String rqstStr = JDomUtils.root2String(cms, encoding);
        logger.info("可撤回记录查询请求：" + rqstStr);

        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        // The same charset encodes the request, names the content type and decodes the reply, e.g.
        // "text/xml; charset=GBK".
        factory.setHttpHeader("content-type", "text/xml; charset=" + encoding);
        IConnection conn = factory.createExchangeConnection();
        conn.openConnection();
        String rspStr;
        // Each stream is closed once its side is done, and the finally block closes the connection
        // even when sending or reading throws.
        try {
            OutputStream os = conn.getOutputStream();
            IOUtils.sendFully(os, rqstStr, encoding);
            IOUtils.closeOutputStreamQuietly(os);
            InputStream is = conn.getInputStream();
            rspStr = IOUtils.readFully(is, encoding);
            IOUtils.closeInputStreamQuietly(is);
        } finally {
            conn.closeConnection();
        }
        logger.info("可撤回记录查询返回：" + rspStr);

        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        // JDOM's getChild returns null for a missing element, so a reply without these elements or
        // STATUS throws a NullPointerException on the next access.
        Element trnrs = root.getChild("SECURITIES_MSGSRSV1").getChild("NEWEBRECEDEQUERYTRNRS");
        Element status = trnrs.getChild("STATUS");
        // Any CODE other than "0", including a missing CODE, throws with the reply's MESSAGE.
        if (!"0".equals(JDomUtils.getChildText(status, "CODE"))) {
            throw EBExceiptionUtil.serviceException(JDomUtils.getChildText(status, "MESSAGE"));
        }
        Map<String, String> map = new HashMap<>();
        Element rsbody = trnrs.getChild("RSBODY");
        // A successful reply without RSBODY means the bank has no record, so the result is an
        // empty map, not an error.
        if (rsbody == null) {
            return map;
        }
        List<Element> contents = rsbody.getChildren("CONTENT");
        for (Element content : contents) {
            // Matches on DRAFTNO only: the first record in reply order with the note's number
            // wins, and if none matches the map stays empty.
            if (info.getBillNo().equals(content.getChildText("DRAFTNO"))) {
                map.put("SEQ", content.getChildText("BIZNO"));
                map.put("BIZTYPE", content.getChildText("BIZTYPE"));
                break;
            }
        }
        return map;
    }
}
