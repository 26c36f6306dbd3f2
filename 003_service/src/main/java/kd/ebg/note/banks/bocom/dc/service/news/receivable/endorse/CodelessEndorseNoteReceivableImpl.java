/*
 * Submits an endorsement request for one receivable note and reads the bank's immediate reply.
 * pack builds an XML message from the first NoteReceivableInfo of the request, puts the bank
 * detail sequence id in the header, and serializes it in the request charset. parse maps the
 * reply's response code to a payment state on the infos in the request and copies the header
 * req_no onto the first info. CodelessQueryEndorseNoteReceivableImpl, returned by
 * defaultQueryClass, later sends that stored serial number as qry_no to learn the outcome.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessEndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessEndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // A batch size of one matches pack and parse, which read only the element at index 0 of
        // the request list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Names the query implementation paired with this submission; that query sends back the
        // rspserialno that parse stores on the first info.
        return CodelessQueryEndorseNoteReceivableImpl.class;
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
        return "420302";
    }

    /**
     * 交易码描述，用于前端显示，信息维护
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-票据背书（420302）", "CodelessEndorseNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note, so no field of the info limits which notes this implementation
        // handles.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> ebInfos = request.getNoteReceivableInfos();

        NoteReceivableInfo info = ebInfos.get(0);
        Element root = BOCOM_DC_NotePacker.packRootForNote(getBizCode(),info.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");

        //必须参数
        JDomUtils.addChild(body, "QryAcct", info.getDrawerAccNo());//查询账户
        JDomUtils.addChild(body, "IdNb", info.getBillNo());//票据号码
        JDomUtils.addChild(body, "BanEndrsmtMk", info.getTransferFlag());//禁止背书标志
        JDomUtils.addChild(body, "RmrkByPropsr", info.getExplanation());//申请人说明
        // 同行传0，他行或未知收款行传1
        boolean isSameBank = false;
        if (info.getPayeeBankName() != null) {
            if (SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), info.getPayeeBankName()).equals("1")) {
                isSameBank = true;
            } else {
                isSameBank = false;
            }
        }
        JDomUtils.addChild(body, "EeBankFlg", isSameBank ? "0" : "1");//EB他行标志
        JDomUtils.addChild(body, "EeNm", info.getPayeeAccName());//被背书人名称
        JDomUtils.addChild(body, "EeAcctId", info.getPayeeAccNo());//被背书人账号
        JDomUtils.addChild(body, "EeAcctSvcr", info.getPayeeBankCnaps());//被背书人银行
        JDomUtils.addChild(body, "NoteFlag", "1");//纸质票据标采
        JDomUtils.addChild(body, "NoteStart", info.getStartNo());//起始号码
        JDomUtils.addChild(body, "NoteEnd", info.getEndNo());//止末号码
        JDomUtils.addChild(body, "IfRoam", info.getGrdBag());//跨境标志
        // toPlainString writes the amount without exponent notation, so a value held as 1E+3 is
        // sent as "1000".
        JDomUtils.addChild(body, "IsseAmt", info.getAmount().toPlainString());//票据金额

        //非必输不需要

        String charset = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> ebInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = ebInfos.get(0);
        String charset = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, charset);
        BankResponse bankResponse = BOCOM_DC_Parser.parseRoot(root);
        // Only "0000" counts as accepted and only "E042" as a definite failure. Any other code
        // marks the infos UNKNOWN with a localized note asking for manual confirmation, alongside
        // the bank's code and message.
        if ("0000".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(ebInfos, PaymentState.SUBMITED, bankResponse.getResponseCode(),bankResponse.getResponseMessage());
        } else if("E042".equals(bankResponse.getResponseCode())){
            EBGNoteReceivableUtils.setPaymentState(ebInfos, PaymentState.FAIL, bankResponse.getResponseCode(),bankResponse.getResponseMessage());
        }else {
            EBGNoteReceivableUtils.setPaymentState(ebInfos,PaymentState.UNKNOWN,ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态","CodelessEndorseNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }
        Element head = root.getChild("head");
        // The trimmed req_no from the response head becomes the first info's response serial
        // number, which the paired query sends as qry_no. It is read whatever the response code
        // was.
        String req_no = head.getChildTextTrim("req_no");
        ebInfos.get(0).setRspserialno(req_no);
        return ebInfos;
    }
}
