/*
 * Queries the bank for the endorsement side of a draft, page by page, and turns the replies into
 * NoteSidesInfo records. getInfo drives the loop. For each page tag it builds the XML request with
 * packNoteInfoRequest, posts it over an exchange connection, passes the reply text to
 * parserNoteInfoResponse and appends the records that come back. The Page helper supplies the
 * first tag, derives the next tag from each reply and decides when to stop. Any exception inside
 * the loop is rethrown as a service exception, so a failure on a later page discards the records
 * already gathered.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.detail.endorseinfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class EndorseInfoImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    public EndorseInfoImpl() {

    }

    /**
     * Returns the transfer, pledge and pledge-release rows of all pages in the order the pages
     * were fetched. billNo, accno and subrange are sent unchanged on every page, and only the page
     * tag changes between requests.
     */
    public List<NoteSidesInfo> getInfo(String billNo, String accno, String subrange) {
        List<NoteSidesInfo> list = new ArrayList<>();
        try {
            String rspStr = "";
            Page page = new Page();
            String pageTag = page.getFirstPageTag();
            do {
                String rqstStr = packNoteInfoRequest(billNo, pageTag, accno, subrange);
                logger.info("背书联查询的票号：" + billNo);
                logger.info("背书联查询的请求数据：" + rqstStr);
                // A new factory and connection are set up for every page. The content type carries
                // the request charset, so the bank decodes the XML in the encoding it was written
                // in.
                ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
                String encoding = RequestContextUtils.getCharset();
                factory.setHttpHeader("content-type", "text/xml; charset=" + encoding);
                IConnection conn = factory.createExchangeConnection();
                conn.openConnection();
                OutputStream os = conn.getOutputStream();
                IOUtils.sendFully(os, rqstStr);
                IOUtils.closeOutputStreamQuietly(os);
                InputStream is = conn.getInputStream();
                rspStr = IOUtils.readFully(is);
                // The reply is parsed before the input stream is closed. A reply with a nonzero
                // status code throws from here and ends the whole query.
                list.addAll(parserNoteInfoResponse(rspStr));
                IOUtils.closeInputStreamQuietly(is);
                conn.closeConnection();
                logger.info("获取到的背面信息合集" + list.size());
                // The next tag is derived from the reply just read and the current tag, and the
                // loop stops once Page reports that tag as the last page.
                pageTag = page.getNextPageTag(rspStr, pageTag);
            } while (!page.isLastPage(pageTag));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return list;
    }


    /**
     * Builds one page request. The transaction id is today's date as yyyyMMdd followed by a
     * generated sequence, so each request gets a new id.
     */
    public String packNoteInfoRequest(String billNo, String pageTap, String accno, String subrange) {
        logger.info("*****查询背书联报文******");
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBBACKQUERYTRNRQ = JDomUtils.addChild(msgsv, "NEWEBBACKQUERYTRNRQ");
        JDomUtils.addChild(EBBACKQUERYTRNRQ, "TRNUID", TRNUID);
        // The page number is the text before the first underscore, so a tag of 2_x sends PAGE 2. A
        // tag with no underscore makes indexOf return -1, and substring then throws.
        String pageNo = pageTap.substring(0, pageTap.indexOf("_"));
        Element EBSIGNQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBACKQUERYTRNRQ, "RQBODY", "PAGE", pageNo);
        EBSIGNQUERYTRNRQ_RQBODY.setAttribute("SIZE", "100");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "DRAFTNO", billNo);
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ACCTID", accno);
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "DRAFTRANGE", subrange);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }

    /**
     * Checks the reply status first. Any CODE other than 0 throws with the bank's MESSAGE, and a
     * successful reply without RSBODY yields an empty list.
     */
    public List<NoteSidesInfo> parserNoteInfoResponse(String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("NEWEBBACKQUERYTRNRS");
        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }
        List<NoteSidesInfo> result = new ArrayList<>();
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        if (RSBODY == null) {
            return result;
        }
        List contentList = RSBODY.getChildren("CONTENT");
        for (int i = 0; i < contentList.size(); i++) {
            NoteSidesInfo detail = new NoteSidesInfo();
            // A CONTENT row that lacks REQINFO or RSPINFO makes the getChildText calls below
            // throw.
            Element rs = (Element) contentList.get(i);
            String BUSINESSTYPE = rs.getChildText("BEHAVETYPE");
            String SIGNDATE = rs.getChildText("BEHAVEDATE");
            Element PROPSR = rs.getChild("REQINFO");//背书人信息
            String PROPSRNAME = PROPSR.getChildText("ACCTNAME");
            String PROPSRACCTID = PROPSR.getChildText("ACCTID");
            Element RCVRR = rs.getChild("RSPINFO");//被背书人信息
            String RCVRRACCTID = RCVRR.getChildText("ACCTID");
            String RCVRRNAME = RCVRR.getChildText("ACCTNAME");
            String NEGTBL = rs.getChildText("BEHAVESEQ");

            detail.setInitiatorName(PROPSRNAME);
            detail.setInitiatorAcNo(PROPSRACCTID);
            detail.setOpponentName(RCVRRNAME);
            detail.setOpponentAcNo(RCVRRACCTID);
            // An empty or missing BEHAVEDATE leaves the sign date unset instead of writing an
            // empty value.
            if (!StringUtils.isEmpty(SIGNDATE)) {
                detail.setSignDate(SIGNDATE);
            }
            // Resv1 holds the row's position within this page only, so it restarts at 0 on every
            // page and can repeat across pages.
            detail.setResv1(i + "");
            detail.setTransferFlag(NEGTBL);
            // Only three behaviour types are kept, mapped to business codes 10, 18 and 19. A row
            // of any other type is built and then dropped.
            if ("ET05".equals(BUSINESSTYPE)) {//转让
                detail.setBusinessCode("10");
                result.add(detail);
            } else if ("ET03".equals(BUSINESSTYPE)) {//质押 （出质）
                detail.setBusinessCode("18");
                result.add(detail);
            } else if ("ET04".equals(BUSINESSTYPE)) {//解除质押 （质押解冻）
                detail.setBusinessCode("19");
                result.add(detail);
            }

        }
        logger.info("获取到的背面数量：" + result.size());
        return result;
    }
}
