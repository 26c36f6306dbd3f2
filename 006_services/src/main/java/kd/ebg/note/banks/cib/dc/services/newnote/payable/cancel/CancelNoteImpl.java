/*
 * Builds and reads one bank cancel request for a payable note. The operation code chooses the
 * business type: "02" maps to BC02 and "03" to BC03. Before packing, pack looks up the bank's
 * operable sequence number (SEQ) for the note through CommonPacker.getSeqInfoNew and sends it as
 * BIZNO. The transaction id it generates is stored on each record's reserved1. parse then sets the
 * payment state on every record in two steps: first the response header, then the STATUS element
 * of the transaction.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.cancel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.CommonPacker;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 通用的撤销接口，根据operationCode确定撤销业务类型
 */
public class CancelNoteImpl extends AbstractNotePayableImpl {


    public CancelNoteImpl() {
    }

    @Override
    public int getBatchSize() {
        // A batch of 1 means the loop in pack sees one record, so reading ACCTID from only the
        // first record matches it.
        return 1;
    }


    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryNotePayableImpl.class;
    }
    @Override
    public String getDeveloper() {
        return "ht";
    }


    @Override
    public String getBizCode() {
        return "NEWEBRECEDETRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用撤销申请","CancelNoteImpl_0",
                "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }


    @Override
    public String pack(BankNotePayableRequest request, String extParam) {
        List<NotePayableInfo> requestRs = request.getNotePayableInfoList();

        NotePayableInfo notePayableInfo = requestRs.get(0);

        Map<String, String> map = null;

        // The id is today's date as yyyyMMdd followed by a 14-character sequence, so it is 22
        // characters long. It is made once per request and shared by every CONTENT block.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv, "NEWEBRECEDETRNRQ");
        JDomUtils.addChild(EBRECEDETRNRQ, "TRNUID", TRNUID);
        Element EBRECEDETRNRQ_RQBODY = JDomUtils.addChild(EBRECEDETRNRQ, "RQBODY");
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "ACCTID", notePayableInfo.getDrawerAccNo());
        // Each record becomes one CONTENT element under RQBODY, after its SEQ lookup and its
        // operation-code check.
        for (NotePayableInfo info : requestRs) {
            try {
                // getSeqInfoNew takes a receivable-type object, so only the fields it needs are
                // copied across from the payable record.
                NoteReceivableInfo noteReceivableInfo = new NoteReceivableInfo();
                noteReceivableInfo.setOperationCode(info.getOperationCode());
                noteReceivableInfo.setBillNo(info.getBillNo());
                noteReceivableInfo.setDrawerAccNo(info.getDrawerAccNo());
                noteReceivableInfo.setDraftType(info.getDraftType());
                noteReceivableInfo.setSubRange(info.getSubRange());
                map = CommonPacker.getSeqInfoNew(noteReceivableInfo);
                // The exception thrown here is caught by the catch below. It is rethrown there,
                // with its message placed inside the query-failure text.
                if (map.get("SEQ") == null) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该票据不可撤销，请核实票据状态！", "CancelNoteImpl_4", "ebg-note-banks-cib-dc", new Object[0]));

                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("在查询可操作数据时发生异常：%s", "CancelNoteImpl_1", "ebg-note-banks-cib-dc", new Object[0]), e.getMessage()));
            }
            String operationCode = info.getOperationCode();
            String BUSINESSTYPE = "";
            // The SEQ lookup runs before this check. An unsupported code can therefore fail first
            // as a lookup error.
            if ("02".equals(operationCode)) {
                BUSINESSTYPE = "BC02";
            } else if ("03".equals(operationCode)) {
                BUSINESSTYPE = "BC03";
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s", "CancelNoteImpl_3", "ebg-note-banks-cib-dc", new Object[0]), operationCode));
            }
            // The transaction id is kept on the record, so it stays tied to the request that was
            // sent.
            info.setReserved1(TRNUID);
            Element CONTENT = JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(CONTENT, "DRAFTNO", info.getBillNo());
            String subBillRng = NoteHandlerHelper.getFixSubBillRng(info);
            JDomUtils.addChild(CONTENT, "DRAFTRANGE", subBillRng);
            JDomUtils.addChild(CONTENT, "DRAFTAMT", info.getAmount() + "");
            JDomUtils.addChild(CONTENT, "BIZTYPE", BUSINESSTYPE);
            JDomUtils.addChild(CONTENT, "BIZNO", map.get("SEQ"));
            JDomUtils.addChild(CONTENT, "REMARK", info.getExplanation());


        }
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String extParam) {
        List<NotePayableInfo> requestRs = request.getNotePayableInfoList();

        Element root = CIB_DC_Parser.parseString2Root(extParam);
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        // A non-"0" header code leaves the outcome unknown rather than failed, and STATUS is not
        // read in that case.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(requestRs, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return requestRs;
        }
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBRECEDETRNRS = eb1.getChild("NEWEBRECEDETRNRS");
        Element STATUS = EBRECEDETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // At this point the bank has accepted the message, so the transaction STATUS decides the
        // outcome. A non-"0" code fails every record. "0" marks them submitted, with an empty code
        // and the bank's message.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(requestRs, PaymentState.FAIL, code, MESSAGE);
        } else {
            EBGNotePayableUtils.setPaymentState(requestRs, PaymentState.SUBMITED, "", MESSAGE);
        }
        return requestRs;
    }
}
