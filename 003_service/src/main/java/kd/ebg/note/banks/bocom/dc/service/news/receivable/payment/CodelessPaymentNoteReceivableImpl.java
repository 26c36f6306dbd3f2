/*
 * Submits a presentment for payment (提示付款) for one receivable note and records the state implied
 * by the bank's immediate reply. pack builds the body from the first NoteReceivableInfo, puts the
 * bank detail sequence id in the header, and serializes it in the request charset. parse maps the
 * reply's response code to a payment state on the infos in the request. The result is followed up
 * through CodelessQueryPaymentNoteReceivableImpl, named by defaultQueryClass.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessPaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per request, because pack reads only index 0 of the request list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQueryPaymentNoteReceivableImpl.class;
    }

    /**
     * 开发者
     */
    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 定义交易码
     */
    @Override
    public String getBizCode() {
        return "420304";
    }

    /**
     * 交易码描述，用于前端显示，信息维护
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-提示付款（420304）","CodelessPaymentNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> ebInfos = request.getNoteReceivableInfos();

        // Every field comes from this first info; other infos in the list do not appear in the
        // message.
        NoteReceivableInfo info = ebInfos.get(0);
        Element root = BOCOM_DC_NotePacker.packRootForNote(getBizCode(), info.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");

        //必须参数
        JDomUtils.addChild(body, "QryAcct", info.getDrawerAccNo());//结算账号
        JDomUtils.addChild(body, "IdNb", info.getBillNo());//票据号码
        // The settle way value is passed through unconverted as SttlmMk.
        JDomUtils.addChild(body, "SttlmMk", info.getSettleWay());//委托收款特别标志
        JDomUtils.addChild(body, "Rmk", info.getExplanation());//申请人说明
        JDomUtils.addChild(body, "NoteFlag", "1");//纸质票据标采
        JDomUtils.addChild(body, "NoteStart", info.getStartNo());//起始号码
        JDomUtils.addChild(body, "NoteEnd", info.getEndNo());//止末号码

        //非必输不需要

        String charset = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> ebInfos = request.getNoteReceivableInfos();
        String charset = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, charset);
        BankResponse bankResponse = BOCOM_DC_Parser.parseRoot(root);
        // Only "0000" is treated as accepted, and there is no separate failure branch. Any other
        // code leaves the infos UNKNOWN with a localized note asking for manual confirmation, plus
        // the bank's code and message.
        if ("0000".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(ebInfos, PaymentState.SUBMITED, bankResponse.getResponseCode(),bankResponse.getResponseMessage());
        }else{
            EBGNoteReceivableUtils.setPaymentState(ebInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态","CodelessPaymentNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }
        // Unlike the endorsement submission, no response serial number is stored here. The paired
        // query builds its request through packQueryPay from the infos themselves.
        return ebInfos;
    }
}
