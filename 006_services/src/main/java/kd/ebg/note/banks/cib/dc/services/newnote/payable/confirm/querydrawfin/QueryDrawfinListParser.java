/*
 * Reads the bank's reply to the financing application list query and looks for the row whose
 * SRVRID equals the srvrId stored in the first NotePayableInfo's reserved field. On a match it
 * copies that row's serials onto the info and runs QueryConfirmNoteImpl for the whole request. A
 * no-data reply or a missing RSBODY ends without any change.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.QueryConfirmNoteImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryDrawfinListParser {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryDrawfinListParser.class);


    public QueryDrawfinListParser() {
    }

    public void parserNoteInfoResponse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();
        NotePayableInfo notePayableInfo = notePayableInfos[0];
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");

        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("NEWEBQUERYDRAWFINLISTTRNRS");
        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");

        // A non-zero code whose message contains the localized no-data text is logged and treated
        // as an empty result; any other non-zero code throws with the bank's message.
        if (!"0".equals(code)) {
            if (!StringUtils.isEmpty(MESSAGE) && MESSAGE.contains(ResManager.loadKDString("查询无数据", "QueryDrawfinListParser_0", "ebg-note-banks-cib-dc", new Object[0]))) {
                logger.info("未查询到数据：" + MESSAGE);
                return;
            }
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }

        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        if (RSBODY == null) {
            return;
        }
        String srvrID = getValue(notePayableInfo.getReserved4(), "srvrId");
        logger.info(notePayableInfo.getReserved4() + "网银跟踪号：" + srvrID);
        List contentList = RSBODY.getChildren("CONTENT");
        for (int i = 0; i < contentList.size(); i++) {
            Element rs = (Element) contentList.get(i);
            String applyCode = rs.getChildText("APPLYCODE");
            // A CONTENT row with no SRVRID is skipped. If srvrId was not found in the reserved
            // field, it is "" and matches only an empty SRVRID.
            if (!srvrID.equals(rs.getChildText("SRVRID"))) {
                continue;
            }
            logger.info("匹配成功");
            // SRVRID becomes the response serial and APPLYCODE the request serial, both set before
            // doBiz runs.
            notePayableInfo.setRspserialno(rs.getChildText("SRVRID"));
            notePayableInfo.setRqstserialno(applyCode);
            new QueryConfirmNoteImpl().doBiz(bankNotePayableRequest);
            // Only the first matching row is processed.
            break;
        }
    }

    /**
     * Parses a reserved string of entries separated by | in name=value form. For example,
     * clientref=A_1|srvrId=S9 with name srvrId gives S9. The first entry with that name wins, and
     * "" is returned when none matches.
     */
    private String getValue(String source, String name) {
        String[] entryArray = source.split("\\|");
        for (String s : entryArray) {
            if (name.equals(s.split("=")[0])) {
                return s.split("=")[1];
            }
        }
        return "";
    }

}
