/*
 * Builds the XML request that asks the bank for the details of one online financing draw
 * application, identified by its application code and bank serial. It returns the request as a
 * string in the charset of the current request context.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;

import org.jdom2.Element;

public class QueryDrawfinDtailPacker {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryDrawfinDtailPacker.class);

    public QueryDrawfinDtailPacker() {

    }
    public String packNoteInfoRequest(String applyCode, String srvrId) {
        logger.info( "********在线融资出票申请同步-融资申请详情查询");
        // The transaction id is today's date as yyyyMMdd followed by a Sequence.gen14Sequence
        // value, so each call gets a fresh id.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element QUERYDRAWFINDTLTRNRQ = JDomUtils.addChild(msgsv, "NEWEBQUERYDRAWFINDTLTRNRQ");
        JDomUtils.addChild(QUERYDRAWFINDTLTRNRQ, "TRNUID", TRNUID);
        // Only the first page of detail rows is requested.
        Element body = JDomUtils.addChildAttribute(QUERYDRAWFINDTLTRNRQ, "RQBODY", "PAGE", "1");
        JDomUtils.addChild(body, "VERSION", "2.0");
        JDomUtils.addChild(body, "OPERATEFLAG", "1");
        JDomUtils.addChild(body, "APPLYCODE", applyCode);//申请编号
        JDomUtils.addChild(body, "SRVRID", srvrId);//交易流水
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }
}
