package kd.ebg.note.banks.cib.dc.services.newnote.receivable.pledge;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteStatusUtil;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.QueryNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 票据质押：each note is first checked by the operable-note query (BC11), then up to ten notes go
 * in one request to the pledgee (the note's payee). The result is followed by the receivable status
 * query through the TRNUID kept in reserved1.
 */
public class ReceivablePledgeNoteImpl extends AbstractNoteReceivableImpl {
    /**
     * A logger per instance.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivablePledgeNoteImpl.class);

    /**
     * The framework splits the notes into requests of at most ten each.
     */
    @Override
    public int getBatchSize() {
        return 10;
    }

    /**
     * The pledge result is followed up through QueryNoteReceivableImpl.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "NEWEBPLEDGETRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据质押", "ReceivablePledgeNoteImpl_0", "ebg-note-banks-cib-dc");
    }

    /**
     * Accepts every note, so this class handles all pledges of the bank.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String builtContent) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // TRNUID is the date as yyyyMMdd plus a generated sequence, shared by all notes in this
        // request.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element trnrq = JDomUtils.addChild(msgsv, "NEWEBPLEDGETRNRQ");
        JDomUtils.addChild(trnrq, "TRNUID", TRNUID);
        Element body = JDomUtils.addChild(trnrq, "RQBODY");
        // ACCTID is the first note's drawer account; an empty note list fails here with an
        // IndexOutOfBoundsException.
        JDomUtils.addChild(body, "ACCTID", receivableInfos.get(0).getDrawerAccNo());
        for (NoteReceivableInfo info : receivableInfos) {
            // The check runs once per note with code BC11, while packing. If a note fails the
            // check, the whole request is abandoned with a service exception naming the bill, and
            // no message is sent. Notes before the failing one keep the reserved1 they were
            // already given.
            NoteReceivableInfo infoChecked = NoteStatusUtil.INSTANCE.queryOperableNoteDetails(info, "BC11");
            if (infoChecked == null) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("可操作票据查询报错，%s无法质押，请核实票据状态", "ReceivablePledgeNoteImpl_1", "ebg-note-banks-cib-dc"), info.getBillNo()));
            }
            info.setReserved1(TRNUID);
            Element content = JDomUtils.addChild(body, "CONTENT");
            JDomUtils.addChild(content, "DRAFTNO", info.getBillNo());
            // The range sent comes from the checked copy, so it reflects what the bank reports as
            // operable rather than the caller's value.
            JDomUtils.addChild(content, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(infoChecked));
            // The face amount falls back to the pledge amount when no draft amount is set; for
            // example, a draft amount of null with an amount of 5000 sends 5000 for both DRAFTAMT
            // and PLEDGEAMT.
            BigDecimal draftAmt = info.getDraftAmount() == null ? info.getAmount() : info.getDraftAmount();
            JDomUtils.addChild(content, "DRAFTAMT", draftAmt + "");
            JDomUtils.addChild(content, "PLEDGEAMT", info.getAmount() + "");
            // The pledgee account, name and bank number are taken from the note's payee fields.
            JDomUtils.addChild(content, "PLEDGEEACCTID", info.getPayeeAccNo());
            JDomUtils.addChild(content, "PLEDGEENAME", info.getPayeeAccName());
            JDomUtils.addChild(content, "PLEDGEEBANKNUM", info.getPayeeBankCnaps());
            JDomUtils.addChild(content, "REMARK", info.getExplanation());
        }
        // The message is encoded in the charset of the current request context.
        return JDomUtils.root2String(cms, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(rsp);
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        // A sign-on code other than "0" leaves the result UNKNOWN rather than FAIL, because the
        // transaction itself was not judged.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return receivableInfos;
        }
        // This chain expects SECURITIES_MSGSRSV1 and NEWEBPLEDGETRNRS to be present whenever the
        // sign-on succeeded.
        Element status = root.getChild("SECURITIES_MSGSRSV1").getChild("NEWEBPLEDGETRNRS").getChild("STATUS");
        String code = JDomUtils.getChildText(status, "CODE");
        String message = JDomUtils.getChildText(status, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + message);
        // A transaction code of "0" only means the bank accepted the request. The notes become
        // SUBMITED with an empty code, and their final state is left to the status query.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, message);
        } else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, "", message);
        }
        return receivableInfos;
    }
}
