/*
 * Reads the bank's reply to the financing application detail query and writes the bill number,
 * payment state, note status and bank message onto the matching NotePayableInfo objects in place.
 * A status code other than 0 throws a service exception first. The given infos are indexed by a
 * key taken from their clientref value, and each CONTENT row is matched to an info by its INDEX.
 * The application-level status, its name and the return reason apply to every row, while each
 * row's own bill status decides that bill's payment state.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.banks.cib.dc.services.util.Util;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryDrawfinDtailParser {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryDrawfinDtailParser.class);


    public QueryDrawfinDtailParser() {
    }

    /**
     * Rows whose INDEX is not among the given infos are ignored, infos with no matching row are
     * left unchanged, and nothing is returned.
     */
    public void parserNoteInfoResponse(NotePayableInfo[] notePayableInfos, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");

        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("NEWEBQUERYDRAWFINDTLTRNRS");
        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");

        // Any code other than 0 aborts the whole batch with the bank's MESSAGE before any info is
        // changed.
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }

        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        String applyStatus = JDomUtils.getChildText(RSBODY, "APPLYSTATUS");
        String returnReason = JDomUtils.getChildText(RSBODY, "RETURNREASON");
        String applyStatusName = JDomUtils.getChildText(RSBODY, "APPLYSTATUSNAME");
        // YT and YF applications count as submitted and TH as unknown; any other application
        // status leaves noteState null, so only the bill status below decides the state.
        String[] subCode = new String[]{"YT", "YF"};
        String[] unknownCode = new String[]{"TH"};
        PaymentState noteState;
        List<Element> contentList = RSBODY.getChildren("CONTENT");
        logger.info("******contentList大小：" + contentList.size());
        Map<String, NotePayableInfo> notePayableInfoMap = Maps.newHashMapWithExpectedSize(notePayableInfos.length);
        for (NotePayableInfo info : notePayableInfos) {
            // The key is element 1 of the clientref value split on underscores: a clientref of X_3
            // gives 3, which matches a CONTENT row with INDEX 3. A clientref without an underscore
            // makes index 1 throw ArrayIndexOutOfBoundsException, and when two infos share a key
            // only the later one stays in the map.
            notePayableInfoMap.put(Util.getFileName(info.getReserved4(), "clientref").split("_")[1], info);
            logger.info("******：" + Util.getFileName(info.getReserved4(), "clientref").split("_")[1]);
        }
        for (Element content : contentList) {
            String billCode = content.getChildText("BILLCODE");
            String billStatus = content.getChildText("BILLSTATUS");
            String indx = content.getChildText("INDEX");
            logger.info("******在线融资出票同步-融资申请详情查询:序号：" + indx);
            NotePayableInfo info = notePayableInfoMap.get(indx);
            if (info == null) {   //不属于本批次的票据，跳过
                continue;
            }
            info.setBillNo(billCode);
            logger.info("******在线融资出票同步-融资申请详情查询:票据号：" + billCode + ",状态：" + billStatus);
            // noteState is recomputed for each row from the same applyStatus, so every matched row
            // gets the same noteState.
            noteState = null;
            if (Arrays.asList(subCode).contains(applyStatus)) {
                noteState = PaymentState.SUBMITED;
            }

            if (Arrays.asList(unknownCode).contains(applyStatus)) {
                noteState = PaymentState.UNKNOWN;
            }

            // Each bill status maps to a payment state: codes ending in 0001 are waiting for
            // signature and stay SUBMITED, while 0006 and 0004 count as SUCCESS and 000002 counts
            // as FAIL. The note status is stored only for these listed codes.
            if ("000002".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, billStatus, ResManager.loadKDString("票据已作废", "QueryDrawfinDtailParser_0", "ebg-note-banks-cib-dc", new Object[0]));
                info.setNoteStatus("000002");
            } else if ("010004".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("出票已登记", "QueryDrawfinDtailParser_1", "ebg-note-banks-cib-dc", new Object[0]));
                info.setNoteStatus("010004");
            } else if ("020001".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, billStatus, ResManager.loadKDString("提示承兑待签收", "QueryDrawfinDtailParser_2", "ebg-note-banks-cib-dc", new Object[0]));
                info.setNoteStatus("020001");
            } else if ("020006".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("提示承兑已签收", "QueryDrawfinDtailParser_3", "ebg-note-banks-cib-dc", new Object[0]));
                info.setNoteStatus("020006");
            } else if ("030001".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, billStatus, ResManager.loadKDString("提示收票待签收", "QueryDrawfinDtailParser_4", "ebg-note-banks-cib-dc", new Object[0]));
                info.setNoteStatus("030001");
            } else if ("030006".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("提示收票已签收", "QueryDrawfinDtailParser_5", "ebg-note-banks-cib-dc", new Object[0]));
                info.setNoteStatus("030006");
            } else if ("100001".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, billStatus, ResManager.loadKDString("背书待签收", "QueryDrawfinDtailParser_6", "ebg-note-banks-cib-dc", new Object[0]));
                info.setNoteStatus("100001");
            } else if ("100006".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("背书已签收", "QueryDrawfinDtailParser_7", "ebg-note-banks-cib-dc", new Object[0]));
                info.setNoteStatus("100006");
            } else {
                // Any other bill status, including a missing one, is treated as still being
                // processed, and the note status is left untouched.
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, billStatus, ResManager.loadKDString("银行处理中", "QueryDrawfinDtailParser_8", "ebg-note-banks-cib-dc", new Object[0]));
            }
            // When noteState is set, setStatus runs after setPaymentState, so its id is the last
            // value written to the status field. For example, applyStatus TH with billStatus
            // 010004 ends with the UNKNOWN id. The application status name and return reason are
            // appended with a leading comma only when they are non-empty.
            StringBuilder sb = new StringBuilder(info.getBankMsg());
            if (noteState != null) {
                info.setStatus(noteState.getId());
                sb.append(StringUtils.isEmpty(applyStatusName) ? "" : "," + applyStatusName);
                sb.append(StringUtils.isEmpty(returnReason) ? "" : "," + returnReason);
                info.setBankMsg(sb.toString());
            }

        }
    }


}
