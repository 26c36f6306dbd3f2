/*
 * Submits a discount application for one receivable note to the bank over HTTP and records whether
 * the bank accepted it. pack first asks NoteDiscountlUtil for the discountable bills of the drawer
 * account and draft type, and takes the bank-side id of this note from that map. It then builds a
 * DiscountableBillApply XML message from the note's fields. doBizNoPage sends the message, reads
 * the reply and passes it to parse, which stores the bank serial number and sets the payment state
 * on the request's notes. The final result is read later by the query class that defaultQueryClass
 * returns.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.discount;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.NoteDiscountlUtil;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @description 应收票据贴现
 */
public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {


    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DiscountNoteReceivableImpl.class);

    @Override
    public int getBatchSize() {
        // One note per request, because pack and parse read only element 0 of the note list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // The outcome of a submitted discount is looked up later through
        // QueryDiscountNoteReceivableImpl, which sends the bank serial number that parse stores.
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String reqSeq) {
        List<NoteReceivableInfo> list = request.getNoteReceivableInfos();
        // Only the first note is used, which matches the batch size of one; an empty list makes
        // get(0) throw IndexOutOfBoundsException.
        NoteReceivableInfo noteReceivableInfo = list.get(0);
        //用于查找票据ID
        String billno = null;
        NoteDiscountlUtil noteDiscountlUtil = new NoteDiscountlUtil();
        //查询可贴现票据
        Map<String, String> querymap = noteDiscountlUtil.getinfo("QryDiscountableBill", noteReceivableInfo.getDrawerAccNo(), noteReceivableInfo.getDraftType());
        // The discountable-bill map is keyed by bill number, and the value found here is sent as
        // rgctId further down.
        billno = querymap.get(noteReceivableInfo.getBillNo());
        // A note missing from the discountable list (null or empty value) stops here with a
        // service exception, before any message is built or sent.
        if (StringUtils.isEmpty(billno)) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("银行返回该票无法贴现，请确认票据状态", "DiscountNoteReceivableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        Element root = Packer.createMessageWithHead("DiscountableBillApply");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        // The reply echoes insId, and parse saves it as the bank serial number that the status
        // query is keyed on.
        JDomUtils.addChild(xdataBody, "insId", noteReceivableInfo.getBankBatchSeqId());
        JDomUtils.addChild(xdataBody, "rgctId", billno);
        JDomUtils.addChild(xdataBody, "appAcNo", noteReceivableInfo.getDrawerAccNo());
        JDomUtils.addChild(xdataBody, "discType", "0");
        JDomUtils.addChild(xdataBody, "discRate", noteReceivableInfo.getDisCountRate());
        // Formats the booking date as year-month-day joined by dashes; a null booking date throws
        // a NullPointerException here.
        JDomUtils.addChild(xdataBody, "disDate", noteReceivableInfo.getBookingDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        // The mapping is inverted: auto-accept "0" sends settlementMark "1", and any other value,
        // null included, sends "0".
        if ("0".equals(noteReceivableInfo.getAutoAccept())) {
            JDomUtils.addChild(xdataBody, "settlementMark", "1");
        } else {
            JDomUtils.addChild(xdataBody, "settlementMark", "0");
        }
        JDomUtils.addChild(xdataBody, "inAcctNo", noteReceivableInfo.getAcceptorAccNo());
        JDomUtils.addChild(xdataBody, "inBankNo", noteReceivableInfo.getAcceptorBankCnaps());
        // Only an exact transfer flag of "EM00" sends banEndorsementMark "0"; null or any other
        // flag sends "1".
        if ("EM00".equals(noteReceivableInfo.getTransferFlag())) {
            JDomUtils.addChild(xdataBody, "banEndorsementMark", "0");
        } else {
            JDomUtils.addChild(xdataBody, "banEndorsementMark", "1");
        }
        JDomUtils.addChild(xdataBody, "receiverAcctNo", noteReceivableInfo.getPayeeAccNo());
        JDomUtils.addChild(xdataBody, "receiverBankNo", noteReceivableInfo.getPayeeBankCnaps());
        // receiverName is filled from the payee bank name field of the note.
        JDomUtils.addChild(xdataBody, "receiverName", noteReceivableInfo.getPayeeBankName());
        JDomUtils.addChild(xdataBody, "remark", noteReceivableInfo.getExplanation());
        // Serialised with the request-context charset, which is the same charset doBizNoPage uses
        // to compute Content-Length.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        List<NoteReceivableInfo> list = bankNoteReceivableRequest.getNoteReceivableInfos();
        String charset = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(s, charset);
        BankResponse response = Parser.parseResponse(root);
        // Any response code other than "0" marks every note UNKNOWN rather than FAIL, and the
        // bank's code and message are kept on the notes.
        if (!"0".equals(response.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        } else {
            // A success reply must contain xDataBody; if it is absent, getChild returns null and
            // the next line throws.
            Element xdatabody = root.getChild("xDataBody");
            String insId = xdatabody.getChildText("insId");
            list.get(0).setBankSerialNo(insId);
            // SUBMITED only records that the bank accepted the application; SUCCESS or FAIL is set
            // later by the query class.
            EBGNoteReceivableUtils.setPaymentState(list, PaymentState.SUBMITED, response.getResponseCode(), ResManager.loadKDString("贴现提交银行成功", "DiscountNoteReceivableImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));
        }

        return list;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return doBizNoPage(request);
    }

    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest bankNoteReceivableRequest) {
        try {
            // reqSeq is passed as null; pack does not read it.
            String requestString = pack(bankNoteReceivableRequest, null);
            ConnectionFactory factory = getConnectionFactory();
            // Content-Length counts encoded bytes in the request charset, not string characters,
            // so multibyte text such as Chinese remarks is measured correctly.
            int length = requestString.getBytes(RequestContextUtils.getCharset()).length;
            factory.setHttpHeader("Content-Length", String.valueOf(length));
            factory.setUri(Packer.getURL());
            IConnection connection = getConnection(factory);
            openConnection(connection);
            // Try-with-resources closes both streams, and the input stream is opened only after
            // the request has been sent.
            try (OutputStream out = getOutputStream(connection)) {
                send(out, requestString);
                try (InputStream in = getInputStream(connection);) {
                    String responseData = recv(in);
                    return new EBBankNoteReceivableResponse(parse(bankNoteReceivableRequest, responseData));
                }
            } catch (Throwable e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应付票据业务出现异常", "DiscountNoteReceivableImpl_2", "ebg-note-banks-cmbc-dc", new Object[0]), e);
            }

        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
