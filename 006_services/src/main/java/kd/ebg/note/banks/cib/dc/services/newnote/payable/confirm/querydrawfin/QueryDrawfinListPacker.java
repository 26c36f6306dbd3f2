/*
 * Builds the XML request that lists online financing draw applications for one drawer account over
 * a single day. The account and issue date come from the first NotePayableInfo of the batch, and
 * the XML is returned in the request context charset.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryDrawfinListPacker {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryDrawfinListPacker.class);


    public QueryDrawfinListPacker() {
    }


    /**
     * The array must hold at least one element; the other elements play no part in the request.
     */
    public String packNoteInfoRequest(NotePayableInfo[] notePayableInfos){
        logger.info("******在线融资出票同步-查询申请列表");
        // Uses the same transaction id scheme as the detail request: the date as yyyyMMdd plus a
        // Sequence.gen14Sequence value.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element QUERYDRAWFINDTLTRNRQ = JDomUtils.addChild(msgsv, "NEWEBQUERYDRAWFINLISTTRNRQ");
        JDomUtils.addChild(QUERYDRAWFINDTLTRNRQ, "TRNUID", TRNUID);
        Element EBSIGNQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(QUERYDRAWFINDTLTRNRQ, "RQBODY", "PAGE", "1");
        // Only page 1 with a size of 100 is asked for, so rows beyond that page are not fetched
        // here.
        EBSIGNQUERYTRNRQ_RQBODY.setAttribute("SIZE", "100");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "BIZCODE", "301");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ACCTID", notePayableInfos[0].getDrawerAccNo());
        // The start and end dates are both the issue date, so the range covers that one day.
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "STAPPLYDATE", LocalDateUtil.formatDate(notePayableInfos[0].getIssueDate(),"yyyyMMdd"));
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ENDAPPLYDATE", LocalDateUtil.formatDate(notePayableInfos[0].getIssueDate(),"yyyyMMdd"));
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }

}
