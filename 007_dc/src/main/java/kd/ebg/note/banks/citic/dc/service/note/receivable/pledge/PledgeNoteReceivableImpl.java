/*
 * Submits one receivable note for pledge and records whether the bank accepted it. pack checks the
 * first note with CheckOperateReceive under code "18". It then writes an XML "stream" request with
 * action DLZHYASQ, the note's account and bill number, the payee's name, account and bank code, a
 * same-bank flag from isSamebank, and the note's other info as ecdsBatNo. parse maps the reply
 * code to SUBMITED or UNKNOWN for every note, and QueryPledgeNoteReceivableImpl, returned by
 * defaultQueryClass, settles the final state later.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.pledge;

import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.status.CheckOperateReceive;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per request; every field packed below is read from entry zero only.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLZHYASQ";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NoteReceivableInfo querNoteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        // The check runs before anything is built; a failing note raises a service exception with
        // an empty message, so the caller gets no explanatory text, and an empty list fails at
        // get(0).
        boolean flag = new CheckOperateReceive().checkStatus(noteReceivableInfos.get(0), "18");
        if (!flag) {
            throw EBExceiptionUtil.serviceException("");
        }

        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLZHYASQ");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        JDomUtils.addChild(root, "clientID", noteReceivableInfos.get(0).getBankBatchSeqId());
        JDomUtils.addChild(root, "accountNo", noteReceivableInfos.get(0).getDrawerAccNo());
        JDomUtils.addChild(root, "billNo", noteReceivableInfos.get(0).getBillNo());

        JDomUtils.addChild(root, "cobkName", noteReceivableInfos.get(0).getPayeeAccName());// 收款人户名
        JDomUtils.addChild(root, "cobkAccNo", noteReceivableInfos.get(0).getPayeeAccNo());// 收款人帐号
        JDomUtils.addChild(root, "cobkBnm", noteReceivableInfos.get(0).getPayeeBankCnaps());// 收款人行号
        // The payee bank name is passed to isSamebank.
        String isCitic = isSamebank(noteReceivableInfos.get(0).getPayeeBankName());
        // The flag is "1" when the payee bank name is empty; otherwise it is whatever SameBankUtil
        // returns for the current bank version.
        JDomUtils.addChild(root, "cobkIsCitic", isCitic);// 是否本行

        // The note's other info is sent unchanged as ecdsBatNo.
        JDomUtils.addChild(root, "ecdsBatNo", noteReceivableInfos.get(0).getOtherInfo());

        JDomUtils.addChild(root, "memo", noteReceivableInfos.get(0).getExplanation());
        JDomUtils.addChild(root, "preFlg", "0");// 是否预约: 0-否
        JDomUtils.addChild(root, "preDate", "");// 如果是预约，这里就传预约日期

        String encoding = RequestContextUtils.getCharset();

        return JDomUtils.root2String(root, encoding);
    }

    /**
     * Returns "1" when StringUtils.isEmpty reports the argument empty, without reading the
     * context. Otherwise it passes the bank version id and the argument to SameBankUtil.isSameBank
     * and returns that answer unchanged. Because it is public and static, it can be called without
     * an instance.
     */
    public static String isSamebank(String accno) {
        if (StringUtils.isEmpty(accno)) {
            return "1";
        }
        // The bank version comes from the current EBContext, so the answer depends on which bank
        // version the running request belongs to.
        String tVer = EBContext.getContext().getBankVersionID();
        return SameBankUtil.isSameBank(tVer, accno);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // Only "AAAAAAA" marks the notes SUBMITED. Any other code marks them UNKNOWN with the
        // bank's code and message, leaving the outcome to the query class.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        }
        return noteReceivableInfos;
    }

}
