/*
 * Sends a pledge request for one note receivable and records whether the bank accepted it. `pack`
 * takes the first note of the request and builds an XML message: a head from `BOCOM_DC_NotePacker`
 * for code 420305 and a body of pledge fields. The message is written in the request-context
 * charset with no XML declaration. `parse` decodes the reply with the same charset, reads the
 * envelope through `BOCOM_DC_Parser` and sets one payment state on every note of the request. This
 * class never reaches a final success itself; the outcome is read later by the query class
 * returned from `defaultQueryClass`.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.banks.bocom.dc.service.news.util.CommonUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 质押
 *
 */
public class CodelessPledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessPledgeNoteReceivableImpl.class);

    //目前一次只能发送一张票 所以设置为1
    @Override
    public int getBatchSize() {
        // `pack` sends only the first note, while `parse` marks every note in the list, so a batch
        // of one keeps both methods working on the same single note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // This submission stops at SUBMITED at best, so this query class is the one that reads the
        // pledge result afterwards.
        return CodelessQueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // The request must hold at least one note; an empty list throws IndexOutOfBoundsException
        // here, before anything is built.
        NoteReceivableInfo receivableInfo = receivableInfos.get(0);
        /////////////////////////// 填充Head ///////////////////////////
        Element root = BOCOM_DC_NotePacker.packRootForNote("420305", receivableInfo.getBankDetailSeqId());
        /////////////////////////// 填充body ///////////////////////////
        Element body = JDomUtils.addChild(root, "body");
        // The drawer account is sent as the querying account of the pledge.
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo()); // 出票（入质）人账号 ???本方账号 涉及多账号
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo()); //票据号码
        JDomUtils.addChild(body, "OperateFlag", "0");//操作标志 0：入质；1：解质；
        // The application date is the server's current date at packing time, not a date taken from
        // the note.
        JDomUtils.addChild(body, "ApplDt", DateUtil.formatDate(new Date()));//申请日期
        // `BtchNb` carries the detail sequence id, while the head above carries the bank detail
        // sequence id, so the message holds both identifiers.
        JDomUtils.addChild(body, "BtchNb", receivableInfo.getDetailSeqId());// 业务申请委托书号
        JDomUtils.addChild(body, "RmrkByPropsr", receivableInfo.getExplanation());//业务申请方备注
        JDomUtils.addChild(body, "Biztyp", "CL01"); //质押方式 CL01：单项质押 CL02：混合质押
        // The pledge account is always sent as an empty element.
        JDomUtils.addChild(body, "CollztnAcctId", "");//质押账号 本身票号记录的账号 待定
        JDomUtils.addChild(body, "PawneeName", receivableInfo.getPayeeAccName()); //质权人名称
        JDomUtils.addChild(body, "PawneeAcctSvcr", receivableInfo.getPayeeBankCnaps());// 质权人开户行
        JDomUtils.addChild(body, "QryDt", CommonUtils.createClientTime());//?业务申请方日期时间
        JDomUtils.addChild(body, "NoteFlag", "1");// 纸电标志
        JDomUtils.addChild(body, "NoteStart", receivableInfo.getStartNo());//票据起始productNo
        JDomUtils.addChild(body, "NoteEnd", receivableInfo.getEndNo());// 票据终止productNo
        // `toPlainString` keeps the amount out of exponent form; for example, 1E+6 is sent as
        // "1000000". A null amount throws NullPointerException.
        JDomUtils.addChild(body, "ReqAmt", receivableInfo.getAmount().toPlainString() );//票面金额（分包后传入包总金额）
        ////////////////////////// end //////////////////////////
        String charset = RequestContextUtils.getCharset();
        // `parse` reads the reply with the same context charset used to write this message.
        return JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String charset = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, charset);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // Only the envelope code "0000" counts as accepted, and even then the state is SUBMITED
        // rather than SUCCESS; the follow-up query decides the final state.
        if ("0000".equals(rsp.getResponseCode())) {//成功
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else{
            // Any other code, empty ones included, gives UNKNOWN and not FAIL. The state carries a
            // localized prompt for manual confirmation together with the bank's own code and
            // message.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态","CodelessPledgeNoteReceivableImpl_0",
                            "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        // The same list taken from the request is returned, with states set in place.
        return noteReceivableInfos;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This matches the transaction code written into the head by `pack`.
        return "420305";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押","CodelessPledgeNoteReceivableImpl_1",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note is accepted; this implementation applies no filter.
        return true;
    }


    @Override
    public long getBankInterval() {
        return 0;
    }

}
