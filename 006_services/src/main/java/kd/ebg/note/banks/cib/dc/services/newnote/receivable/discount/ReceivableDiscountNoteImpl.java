/*
 * Builds the bank's XML request for discounting a receivable note and maps the bank's reply back
 * onto the note. pack first checks the discount rate, the interest-payment mode and the
 * explanation, throwing a service exception if any is missing or invalid. It then queries the
 * note's operable details and writes one CONTENT block per note, stamping the generated TRNUID
 * into each note's reserved1. parse reads a header-level response code and then the transaction
 * STATUS, and sets the payment state of every note in the request from them.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.discount;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class ReceivableDiscountNoteImpl extends AbstractNoteReceivableImpl {
    /**
     * Used only by parse, to log the transaction status CODE and MESSAGE.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivableDiscountNoteImpl.class);
    @Override
    public int getBatchSize() {
        // One note per request: the rate, settlement account, interest mode and USEAGE in RQBODY
        // are all read from the first note, so they describe exactly one note.
        return 1;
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
        return "NEWEBDISCNTTRNRQ";

    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据贴现", "ReceivableDiscountNoteImpl_0", "ebg-note-banks-cib-dc");

    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note; the checks that can reject a note happen in pack and throw there.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String builtContent) {
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        NoteReceivableInfo info = receivableInfos[0];
        // The same TRNUID goes into the TRNUID element and into every packed note's reserved1,
        // tying the notes to this request.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();

        // The request nests as head/SECURITIES_MSGSRQV1/NEWEBDISCNTTRNRQ; parse reads the mirrored
        // SECURITIES_MSGSRSV1/NEWEBDISCNTTRNRS path.
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBDRAWTRNRQ = JDomUtils.addChild(msgsv, "NEWEBDISCNTTRNRQ");

        JDomUtils.addChild(EBDRAWTRNRQ, "TRNUID", TRNUID);
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBDRAWTRNRQ, "RQBODY");
        // BC08 is also the code passed to queryOperableNoteDetails in the loop below.
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DISCNTTYPE", "BC08");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ENDORSEFLAG", "EM00");
        String disCountRate = receivableInfos[0].getDisCountRate();
        // 利率
        if(StringUtils.isEmpty(disCountRate)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴现利率不能为空", "ReceivableDiscountNoteImpl_11", "ebg-note-banks-cib-dc"));

        }
        // Dividing by 1 only sets the scale: the rate goes out with exactly four decimals, rounded
        // HALF_UP, e.g. "2.5" becomes "2.5000" and "2.34567" becomes "2.3457". Text that is not a
        // number makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(receivableInfos[0].getDisCountRate());
        BigDecimal b2 = b1.divide(new BigDecimal("1"), 4, RoundingMode.HALF_UP);
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "INTRSTRATE", b2 + "");
        // ACCTID comes from the account in the request context, not from the note.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ACCTID", acnt.getAccNo());
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DSCNTBRHBANKNO", info.getPayeeBankCnaps());// 贴现受理部行号
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "SETTLEMODE", "ST02");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CLEARTYPE", "CT01"); // 清算方式
        // 清算账户
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "SETTLEACCTNAME", info.getAcceptorAccName());
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "SETTLEACCTID", info.getAcceptorAccNo());
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "SETTLEBANKNO", info.getAcceptorBankCnaps());
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DRAFTTYPE", info.getDraftType());// 票据类型
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DSCNTPROTYPE", "1");// 贴现方式

        // 付息方式
        String discountType = info.getDiscountType();
        // discountType "1" sends PAYINTRMODE 01; "2" sends 02 plus an empty BUYERPAYINTRCNTNO. An
        // empty value or any other value aborts packing before anything is sent.
        if (StringUtils.isEmpty(discountType)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付息方式获取失败", "ReceivableDiscountNoteImpl_12", "ebg-note-banks-cib-dc"));
        } else if ("2".equals(discountType)) {
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "PAYINTRMODE", "02");
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "BUYERPAYINTRCNTNO", "");
        } else if ("1".equals(discountType)) {
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "PAYINTRMODE", "01");
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取付息方式异常，付息方式：%s", "ReceivableDiscountNoteImpl_4", "ebg-note-banks-cib-dc"), discountType));
        }

        // 摘要
        if(StringUtils.isEmpty(info.getExplanation())){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要不能为空！", "ReceivableDiscountNoteImpl_5", "ebg-note-banks-cib-dc"));

        }
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "USEAGE", info.getExplanation());
        // Numbers the CONTENT blocks from 1 as INDEX.
        int count = 0;
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            // 可操作票据查询
            NoteReceivableInfo infoChecked = NoteStatusUtil.INSTANCE.queryOperableNoteDetails(info, "BC08");
            // A null query result aborts the whole request, so no partial XML is ever returned.
            if(infoChecked == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询报错，当前票据无法背书，请核实票据状态", "ReceivableDiscountNoteImpl_13", "ebg-note-banks-cib-dc"));

            }
            // 记录请求流水号
            noteReceivableInfo.setReserved1(TRNUID);
            count++;
            Element RQBODY_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(RQBODY_CONTENT, "INDEX", count + "");
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTNO", noteReceivableInfo.getBillNo());
            // reserved4 from the query result must be non-empty even for a partial note, although
            // only the whole-note branch uses it as DRAFTAMT.
            if (StringUtils.isEmpty(infoChecked.getReserved4())){
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("可操作票据查询报错，%s无法贴现，请核实票据状态", "ReceivableDiscountNoteImpl_14", "ebg-note-banks-cib-dc"), infoChecked.getBillNo()));

            }
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(infoChecked));

            // 票据要素信息
            // 整票
            if ("1".equals(noteReceivableInfo.getGrdBag())){
                JDomUtils.addChild(RQBODY_CONTENT, "DRAFTAMT", infoChecked.getReserved4());
            } else { // 零票
                BigDecimal draftAmt = noteReceivableInfo.getDraftAmount()==null?noteReceivableInfo.getAmount():noteReceivableInfo.getDraftAmount();
                JDomUtils.addChild(RQBODY_CONTENT, "DRAFTAMT", draftAmt + "");
            }

            JDomUtils.addChild(RQBODY_CONTENT, "DSCNTDRAFTAMT", noteReceivableInfo.getAmount() + "");
            JDomUtils.addChild(RQBODY_CONTENT, "DUEDATE", LocalDateUtil.formatDate(noteReceivableInfo.getDueDate()));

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
        // A non-"0" header code marks every note UNKNOWN with the bank's code and message, and
        // returns without reading the transaction STATUS.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return receivableInfos;
        }
        // Assumes the SECURITIES_MSGSRSV1/NEWEBDISCNTTRNRS/STATUS path exists once the header code
        // is "0".
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBDISCNTTRNRS = eb1.getChild("NEWEBDISCNTTRNRS");
        Element STATUS = EBDISCNTTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // A STATUS CODE of "0" marks the notes SUBMITED with an empty code. Any other code marks
        // them FAIL with that code and MESSAGE.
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
