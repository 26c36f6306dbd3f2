/*
 * Builds a DLBILREG note registration for one item and hands the follow-up to
 * QueryRegisterNotePayableImpl, which defaultQueryClass returns. pack writes a stream XML element
 * from the first NotePayableInfo: drawer account, draft type, issue and due dates, amount,
 * transfer flag, and payee and acceptor details. It also adds an accpIsCitic flag chosen by draft
 * type or isSamebank, and leaves the rate, agency, contract, invoice and batch fields empty. parse
 * only tells an accepted request from a rejected one: response code AAAAAAA gives SUBMITED, and
 * anything else gives UNKNOWN.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * A batch size of 1 matches pack, which reads only the first item of the list.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLBILREG";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {

        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String tranSeqId) {
        Element root = new Element("stream");
        List<NotePayableInfo> infolist = bankNotePayableRequest.getNotePayableInfoList();
        //票据登记报文
        JDomUtils.addChild(root, "action", "DLBILREG");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        // clientID is the bank batch sequence id, the same id QueryRegisterNotePayableImpl passes
        // when it queries the registration before a bill number exists.
        JDomUtils.addChild(root, "clientID", infolist.get(0).getBankBatchSeqId());
        JDomUtils.addChild(root, "accountNo", infolist.get(0).getDrawerAccNo());
        JDomUtils.addChild(root, "drwrRate", "");
        JDomUtils.addChild(root, "drwrAgcy", "");
        JDomUtils.addChild(root, "rateDueDate", "");
        JDomUtils.addChild(root, "billType", infolist.get(0).getDraftType());
        // The issue date is the server's current date and the due date is the item's due date,
        // both as eight-digit yyyyMMdd. A null due date throws here, before anything is sent.
        JDomUtils.addChild(root, "issDate", DateTimeUtils.format(new Date(), "yyyyMMdd"));
        JDomUtils.addChild(root, "dueDate", infolist.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // The amount is sent in the string form produced by concatenation, with no scaling or
        // formatting.
        JDomUtils.addChild(root, "tranAmt", infolist.get(0).getAmount() + "");
        JDomUtils.addChild(root, "endorseMk", infolist.get(0).getTransferFlag());
        JDomUtils.addChild(root, "pyeeName", infolist.get(0).getPayeeAccName());
        JDomUtils.addChild(root, "pyeeAccNo", infolist.get(0).getPayeeAccNo());
        JDomUtils.addChild(root, "pyeeBnm", infolist.get(0).getPayeeBankCnaps());
        JDomUtils.addChild(root, "accpName", infolist.get(0).getAcceptorAccName());
        JDomUtils.addChild(root, "accpAccNo", infolist.get(0).getAcceptorAccNo());
        JDomUtils.addChild(root, "accpBnm", infolist.get(0).getAcceptorBankCnaps());

        // Draft type AC02 always sends accpIsCitic 1; other types ask isSamebank with the acceptor
        // bank name.
        if ("AC02".equals(infolist.get(0).getDraftType())) {
            JDomUtils.addChild(root, "accpIsCitic", "1");
        } else {
            JDomUtils.addChild(root, "accpIsCitic", isSamebank(infolist.get(0).getAcceptorBankName()));
        }

        JDomUtils.addChild(root, "contractNo", "");
        JDomUtils.addChild(root, "invoiceNo", "");
        JDomUtils.addChild(root, "ecdsBatNo", "");
        JDomUtils.addChild(root, "memo", infolist.get(0).getExplanation());
        JDomUtils.addChild(root, "preFlg", "0");
        JDomUtils.addChild(root, "preDate", "");
        String charset = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, charset);
    }

    /**
     * Returns "1" without any lookup when StringUtils.isEmpty holds for the argument. Otherwise it
     * returns whatever SameBankUtil reports for the current context's bank version id and the
     * given value.
     */
    public static String isSamebank(String accno) {
        if (StringUtils.isEmpty(accno)) {
            return "1";
        }
        return SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), accno);

    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspMsg) {

        List<NotePayableInfo> notePayableInfo = bankNotePayableRequest.getNotePayableInfoList();
        String charset = RequestContextUtils.getCharset();
        Element element = JDomUtils.string2Root(rspMsg, charset);
        BankResponse error = ParserProxy.parseResponeCode(element);
        // Only the response code is judged here. Even on AAAAAAA the state is SUBMITED, and either
        // way the bank's code and message are stored on every item.
        if (!"AAAAAAA".equals(error.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, error.getResponseCode(), error.getResponseMessage());
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, error.getResponseCode(), error.getResponseMessage());
        }


        return notePayableInfo;
    }
}
