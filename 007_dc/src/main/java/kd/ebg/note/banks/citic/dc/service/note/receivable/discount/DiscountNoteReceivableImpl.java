/*
 * Submits a discount application for one receivable note to the bank and records the bank's
 * immediate reply. pack first asks CheckOperateReceive whether the first note allows operation
 * "11" and refuses if it does not. It then builds a "stream" XML request from that note's fields
 * and the bank username parameter, serialized in the request charset. parse decodes the reply in
 * the same charset and only marks the notes as submitted or unknown. The final outcome is left to
 * QueryDiscountNoteReceivableImpl, named by defaultQueryClass, which later queries by the same
 * bank batch sequence id that is sent here as clientID.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.discount;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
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

/**
 * 贴现申请：先通过可操作票据查询确认票据可贴现，再组装贴现请求报文
 */
public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {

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
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLTIEXSQ";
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
        // The operability check runs before any XML is built, so when it returns false a service
        // exception reports that the note cannot be discounted and no request is sent.
        boolean flag = new CheckOperateReceive().checkStatus(noteReceivableInfos.get(0),"11");
        if (!flag){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询返回无法贴现，请联系银行确认","DiscountNoteReceivableImpl_0","ebg-note-banks-citic-dc", new Object[0]));
        }
        Element root = new Element("stream");

        JDomUtils.addChild(root, "action", "DLTIEXSQ");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        JDomUtils.addChild(root, "clientID", noteReceivableInfos.get(0).getBankBatchSeqId());//交易流水号
        JDomUtils.addChild(root, "accountNo", noteReceivableInfos.get(0).getDrawerAccNo());//账号
        JDomUtils.addChild(root, "billNo", noteReceivableInfos.get(0).getBillNo());//票号
        // dsbkIsCitic and the dsbkAccNo choice below both come from isSamebank applied to the
        // payee bank name.
        JDomUtils.addChild(root, "dsbkIsCitic", isSamebank(noteReceivableInfos.get(0).getPayeeBankName()));//转入账户开户行行别
        JDomUtils.addChild(root, "dsbkName", noteReceivableInfos.get(0).getPayeeAccName());//贴现申请人
        // The payee account number is sent only when isSamebank gives "1"; any other result sends
        // the literal "0". An empty payee bank name yields "1", so in that case the payee account
        // is sent too.
        if ("1".equals( isSamebank(noteReceivableInfos.get(0).getPayeeBankName()))){
            JDomUtils.addChild(root, "dsbkAccNo", noteReceivableInfos.get(0).getPayeeAccNo());//贴现申请人账号

        }else {
            JDomUtils.addChild(root, "dsbkAccNo", "0");//贴现转入账号
        }
        JDomUtils.addChild(root, "dsbkBnm", noteReceivableInfos.get(0).getPayeeBankCnaps());//贴现申请人开户行行号
        JDomUtils.addChild(root, "dscntType", "RM00");//贴现类型
        // The rpd fields are always sent as empty elements.
        JDomUtils.addChild(root, "rpdStartDate", "");
        JDomUtils.addChild(root, "rpdDueDate", "");
        JDomUtils.addChild(root, "rpdRate", "");
        JDomUtils.addChild(root, "rpdAmt", "");
        // Rate, acceptor details, transfer flag and amount pass through from the note as given,
        // with no formatting here.
        JDomUtils.addChild(root, "dscntRate", noteReceivableInfos.get(0).getDisCountRate());//贴现利率
        JDomUtils.addChild(root, "aoaiAccNo", noteReceivableInfos.get(0).getAcceptorAccNo());//承兑人账号
        JDomUtils.addChild(root, "aoaiBnm", noteReceivableInfos.get(0).getAcceptorBankCnaps());//承兑人开户行行号
        JDomUtils.addChild(root, "endorseMk", noteReceivableInfos.get(0).getTransferFlag());//是否可转让
        JDomUtils.addChild(root, "realAmt", noteReceivableInfos.get(0).getDisCountAmount());//贴现应付金额
        // Maps discountType to inteMthd: "1" gives "02", "2" gives "01", and anything else, null
        // included, gives "03". For example, discountType "2" produces an inteMthd element
        // containing 01.
        if ("1".equals(noteReceivableInfos.get(0).getDiscountType())){
            JDomUtils.addChild(root, "inteMthd", "02");//利息结清方式
        }else if ("2".equals(noteReceivableInfos.get(0).getDiscountType())){
            JDomUtils.addChild(root, "inteMthd", "01");//利息结清方式
        }else {
            JDomUtils.addChild(root, "inteMthd", "03");//利息结清方式
        }
        JDomUtils.addChild(root, "payMthd", "");//支付方式
        JDomUtils.addChild(root, "contractNo", "");//贸易合同号
        JDomUtils.addChild(root, "invoiceNo", "");//发票号
        JDomUtils.addChild(root, "ecdsBatNo", "");//电票批次
        JDomUtils.addChild(root, "memo", noteReceivableInfos.get(0).getExplanation());//交易附言

        // preFlg is fixed at "0" and preDate is left empty, so every request carries the same flag
        // and no date.
        JDomUtils.addChild(root, "preFlg", "0"); //实时转预约标志
        JDomUtils.addChild(root, "preDate", ""); //预约日期

        // parse decodes the reply with this same context charset, so both directions of the
        // exchange use one encoding.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }
    /**
     * Returns "1" when StringUtils.isEmpty accepts the value, without consulting SameBankUtil.
     * Otherwise it returns whatever SameBankUtil.isSameBank gives for the current bank version id
     * and the value. pack compares the result only against "1".
     */
    public static String  isSamebank(String accno){
        if(StringUtils.isEmpty(accno)){
            return "1";
        }
        return SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(),accno);

    }
    /**
     * A reply code other than AAAAAAA marks the request's note list UNKNOWN rather than failed,
     * and AAAAAAA marks it SUBMITED. In both cases the bank's code and message are stored with the
     * state, and the final result is left to the query step.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return noteReceivableInfos;
    }
}
