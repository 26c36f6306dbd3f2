/*
 * pack builds a single-note cancel message (P1CPEN015) from the first note in the request. It maps
 * that note's operation code to the bank's cancel type code and fills the applicant from the
 * account in the request context. parse reads the reply in two layers, first the front-end
 * envelope and then the bank message inside it, and writes the batch number and payment state onto
 * every note of the request. If the bank rejects the request, the state becomes UNKNOWN rather
 * than a failure, so the outcome is left to the query class. The descriptive getters return null,
 * 0 or false.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment.QueryPaymentImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 应收票据撤销（P1CPEN015）：撤销本方发起、对方尚未应答的申请（如背书），每次一笔。
 * 银行返回的交易流水号记为批次号，结果由 QueryPaymentImpl 按票号查询交易流水（P1CPEQ528）确认。
 */
public class CancleReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // The query class used to confirm the cancel. The serial number that parse stores as the
        // batch number is what links the two.
        return QueryPaymentImpl.class;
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
        // Returns false for every note, whatever it holds.
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extra) {
        NoteReceivableInfo[] infos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        // Only element 0 is packed. An empty array throws ArrayIndexOutOfBoundsException, and any
        // further notes are ignored here even though parse marks all of them.
        NoteReceivableInfo info = infos[0];
        // 被撤销业务的类型，与签收回复的类型编码一致
        String code = info.getOperationCode();
        // Example: a note with operation code "03" is sent with Bl_Udo_TpCd "0002", and "20"
        // becomes "0014". Any other value, including null, falls to the else branch and raises a
        // service exception whose message shows the code (printed as "null" when absent).
        if ("10".equals(code)) {
            code = "0003";
        } else if ("03".equals(code)) {
            code = "0002";
        } else if ("02".equals(code)) {
            code = "0001";
        } else if ("20".equals(code)) {
            code = "0014";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持撤销类型：%s",
                    "CancleReceivableImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), code));
        }
        // 申请人为当前账号
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        Element root = new Element("Transaction");
        // The body is attached before the header, so the header element follows Transaction_Body
        // in the serialized XML.
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // The header and the common entity each call Sequence.genSequence, so they carry two
        // separately generated sequence values. The other packComEntity arguments are fixed
        // literals.
        Element header = CommonPacker.packCommonHeader("P1CPEN015", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomExtUtils.addChild(body, common);
        root.addContent(header);
        JDomExtUtils.addChildCDData(common, "Bill_No", info.getBillNo());
        // A note whose grdBag is null or empty is sent with both range bounds "0". Otherwise the
        // note's own start and end numbers go out unchanged, with no check that start is less than
        // or equal to end.
        if (StringUtils.isEmpty(info.getGrdBag())) {
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", "0");
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", "0");
        } else {
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", info.getStartNo());
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", info.getEndNo());
        }
        JDomExtUtils.addChildCDData(common, "Bl_Udo_TpCd", code);
        JDomExtUtils.addChildCDData(common, "Aply_Psn_AccNo", acnt.getAccNo());
        JDomExtUtils.addChildCDData(common, "Bl_Aply_Psn_AccNm", acnt.getAccName());
        JDomExtUtils.addChildCDData(common, "Aply_Psn_DepBnk_BrNo", acnt.getCnaps());
        JDomExtUtils.addChildCDData(common, "Udo_Rsn", info.getExplanation());
        // 原业务的平台日期和流水号
        JDomExtUtils.addChildCDData(common, "Ori_Pltfrm_Dt", info.getBankRefDate());
        JDomExtUtils.addChildCDData(common, "Ori_Pltfrm_TrcNo", info.getBankRefKey());
        // Serialized with the context charset, the same charset parse uses to read the bank
        // message back.
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // A front-end failure throws before any note is touched, so the notes keep their previous
        // state and no batch number is set.
        CCBHCBankResponse frontResp = CommonParser.getFrontResponse(rsp);
        if (!frontResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s",
                    "CancleReceivableImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]), frontResp.getResponseCode(), frontResp.getResponseMessage()));
        }
        // rsp now holds the bank's message unwrapped from the front-end envelope. Both the bank
        // status check and the XML parse below work on this inner text.
        rsp = frontResp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);
        if (!bankResp.isSuccess()) {
            // Bank rejection records the bank's code and message with state UNKNOWN for all notes,
            // not FAIL, and no batch number is written.
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rsp, RequestContextUtils.getCharset());
            Element response = JDomExtUtils.getChildElement(JDomExtUtils.getChildElement(root, "Transaction_Body"), "response");
            // TxnSrlNo under Transaction_Body/response becomes the batch number of every note in
            // the request. Each note is then marked SUBMITED, with the bank message appended to
            // the localized success text.
            EBGNoteReceivableUtils.setNoteBatchNo(infos, response.getChildText("TxnSrlNo"));
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, bankResp.getResponseCode(),
                    String.format(ResManager.loadKDString("提交银行成功%s", "CancleReceivableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseMessage()));
        }
        return infos;
    }
}
