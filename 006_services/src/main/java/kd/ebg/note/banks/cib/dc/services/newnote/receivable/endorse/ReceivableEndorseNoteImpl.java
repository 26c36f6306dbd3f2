/*
 * Builds the bank's XML request for endorsing up to ten receivable notes at once and maps the
 * bank's reply onto them. pack writes one ACCTID taken from the first note. For each note it
 * queries the operable details, stamps the shared TRNUID into its reserved1 and adds a CONTENT
 * block with amounts, flag, remark and endorsee details. Any note whose query fails aborts the
 * whole batch. parse applies the same two-level status mapping to every note: the header code
 * first, then the transaction STATUS.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.endorse;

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

public class ReceivableEndorseNoteImpl extends AbstractNoteReceivableImpl {
    /**
     * Used only by parse, to log the transaction status CODE and MESSAGE.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivableEndorseNoteImpl.class);
    @Override
    public int getBatchSize() {
        // Up to ten notes share one TRNUID and one ACCTID.
        return 10;
    }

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
        // Same name as the transaction element pack builds under SECURITIES_MSGSRQV1.
        return "NEWEBENDRSTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据背书", "ReceivableEndorseNoteImpl_0", "ebg-note-banks-cib-dc");

    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note; rejection happens in pack by throwing.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String builtContent) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);
        // One TRNUID covers the batch and is written into every note's reserved1.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBENDRSTRNRQ = JDomUtils.addChild(msgsv, "NEWEBENDRSTRNRQ");

        JDomUtils.addChild(EBENDRSTRNRQ, "TRNUID", TRNUID);
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBENDRSTRNRQ, "RQBODY");
        // Only the first note's drawer account is written; the other notes' drawer accounts are
        // not read.
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            // Each note is queried. Its own result supplies its DRAFTRANGE and, for a whole note,
            // its DRAFTAMT; a note that is not operable rejects the whole batch.
            NoteReceivableInfo noteChecked = NoteStatusUtil.INSTANCE.queryOperableNoteDetails(noteReceivableInfo, "BC07");
            if (noteChecked == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询报错，当前票据无法背书，请核实票据状态", "ReceivableEndorseNoteImpl_1", "ebg-note-banks-cib-dc"));
            }
            // 记录请求流水号
            noteReceivableInfo.setReserved1(TRNUID);
            Element RQBODY_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTNO", noteReceivableInfo.getBillNo());
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(noteChecked));
            // 票据要素信息
            // 整票
            if ("1".equals(noteReceivableInfo.getGrdBag())){
                JDomUtils.addChild(RQBODY_CONTENT, "DRAFTAMT",noteChecked.getReserved4());
            } else { // 零票
                BigDecimal draftAmt = noteReceivableInfo.getDraftAmount()==null?noteReceivableInfo.getAmount():noteReceivableInfo.getDraftAmount();
                JDomUtils.addChild(RQBODY_CONTENT, "DRAFTAMT", draftAmt + "");
            }
            JDomUtils.addChild(RQBODY_CONTENT, "ENDRDRAFTAMT", noteReceivableInfo.getAmount() + "");
            // Unlike discount, ENDORSEFLAG is set per note from its transferFlag, and REMARK is
            // sent without an emptiness check.
            JDomUtils.addChild(RQBODY_CONTENT, "ENDORSEFLAG", noteReceivableInfo.getTransferFlag());

            JDomUtils.addChild(RQBODY_CONTENT, "REMARK", noteReceivableInfo.getExplanation());

            // The endorsee is taken from the note's payee account, name and bank CNAPS number.
            JDomUtils.addChild(RQBODY_CONTENT, "ENDRSEACCTID", noteReceivableInfo.getPayeeAccNo());
            JDomUtils.addChild(RQBODY_CONTENT, "ENDRSENAME", noteReceivableInfo.getPayeeAccName());
            JDomUtils.addChild(RQBODY_CONTENT, "ENDRSEBANKNUM", noteReceivableInfo.getPayeeBankCnaps());
        }
        // Serialised with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);

        return xml;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(rsp);

        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        // A non-"0" header code marks all notes in the batch UNKNOWN with the bank's code and
        // message, skipping the transaction STATUS.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return receivableInfos;
        }
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBENDRSTRNRS = eb1.getChild("NEWEBENDRSTRNRS");
        Element STATUS = EBENDRSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // One STATUS applies to the whole batch. Code "0" marks every note SUBMITED with an empty
        // code; any other code marks them all FAIL with that code and MESSAGE.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL,
                    code, MESSAGE);
        }
        else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, "", MESSAGE);
        }
        return receivableInfos;
    }
}
