/*
 * Submits an endorsement for one receivable note and records the bank's immediate reply. pack
 * checks through CheckOperateReceive that the first note allows operation "10". It then builds a
 * "stream" XML request from the account in the request context, the note number, and endorser
 * fields taken from the note's payee fields. parse marks the notes SUBMITED on reply code AAAAAAA
 * and UNKNOWN otherwise. QueryEndorseNoteReceivableImpl, returned by defaultQueryClass, later
 * resolves the outcome using the bank batch sequence id sent here as clientID.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.status.CheckOperateReceive;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * One note per batch, which matches pack: it reads only element 0 of the note list.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLBSZRSQ";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    /**
     * Accepts every note without inspecting it.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos =bankNoteReceivableRequest.getNoteReceivableInfos();
        // The check must pass before the request is built. When it returns false, a service
        // exception reports that the note cannot be endorsed and nothing is sent.
        boolean flag = new CheckOperateReceive().checkStatus(noteReceivableInfos.get(0),"10");
        if (!flag){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询返回无法背书，请联系银行确认","EndorseNoteReceivableImpl_0","ebg-note-banks-citic-dc", new Object[0]));
        }
        // accountNo comes from the account bound to the current request context rather than from
        // the note, unlike the discount request, which uses the note's drawer account.
        BankAcnt acntInfo = RequestContextUtils.getRequestContext().getAcnt();
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLBSZRSQ");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        JDomUtils.addChild(root, "clientID", noteReceivableInfos.get(0).getBankBatchSeqId());//交易流水号
        JDomUtils.addChild(root, "accountNo", acntInfo.getAccNo());//账号
        JDomUtils.addChild(root, "billNo", noteReceivableInfos.get(0).getBillNo());//票号
        // The endorser name, account and bank code are all read from the note's payee fields.
        JDomUtils.addChild(root, "endorserName", noteReceivableInfos.get(0).getPayeeAccName());//背书人名称
        JDomUtils.addChild(root, "endorserAccNo", noteReceivableInfos.get(0).getPayeeAccNo());//背书人账号
        JDomUtils.addChild(root, "endorserBnm", noteReceivableInfos.get(0).getPayeeBankCnaps());//背书人开户行行号
        JDomUtils.addChild(root, "endorseMk", noteReceivableInfos.get(0).getTransferFlag());//是否可转让
        JDomUtils.addChild(root, "memo", noteReceivableInfos.get(0).getExplanation());//交易附言

        // preFlg is fixed at "0" and preDate is left empty, so every request carries the same flag
        // and no date.
        JDomUtils.addChild(root, "preFlg", "0"); //实时转预约标志
        JDomUtils.addChild(root, "preDate", ""); //预约日期

        // parse decodes the reply with this same charset.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // A reply code other than AAAAAAA leaves the notes UNKNOWN rather than failed, and AAAAAAA
        // only means submitted. Both branches store the bank's code and message, and the final
        // state comes from the query step.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return noteReceivableInfos;
    }
}
