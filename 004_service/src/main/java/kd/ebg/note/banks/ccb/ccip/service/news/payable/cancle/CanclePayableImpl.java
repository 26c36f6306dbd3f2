/*
 * Builds the bank request that undoes an earlier note-payable operation, and reads the bank's
 * reply to it. pack takes the first NotePayableInfo of the request and maps its operation code to
 * an undo type code. It adds the drawer account from the request context and the original platform
 * date and trace number, then serializes a Transaction XML document. parse first checks the
 * front-end processor result and then the bank result embedded in it. It marks every info UNKNOWN
 * on a bank failure, or SUBMITED with the bank serial number as batch number on success;
 * QueryCancleImpl builds the follow-up status query.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CanclePayableImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleImpl.class;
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
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String path) {
        // Only element 0 is packed, so the request must hold at least one info; any further infos
        // are not sent.
        NotePayableInfo[] NotePayleinfos = bankNotePayableRequest.getNotePayableInfosAsArray();
        String BlUdoTpCd1=NotePayleinfos[0].getOperationCode();
        // Maps the operation code to the undo type code: "03" becomes "0002" and "02" becomes
        // "0001". Any other value, null included, throws a service exception that quotes the code.
        if ("03".equals(BlUdoTpCd1))
        {
            BlUdoTpCd1="0002";
        }
        else if ("02".equals(BlUdoTpCd1))
        {
            BlUdoTpCd1="0001";
        }
        else
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持票据类型信息查询：%s",
                    "CanclePayableImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), BlUdoTpCd1));

        // Drawer account number, name and CNAPS code below come from the account bound to the
        // current request context, not from the NotePayableInfo.
        BankAcnt bankacct = RequestContextUtils.getRequestContext().getAcnt();

        NotePayableInfo info = NotePayleinfos[0];
        Element Document = new Element("Transaction");
        Element body = JDomExtUtils.addChild(Document, "Transaction_Body");
        //报文头部
        Element header = CommonPacker.packCommonHeader("P1CPEN015", Sequence.genSequence());
        //报文body
        Element comEntity = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "" + 200);
        JDomUtils.addChild(body, comEntity);
        // The body is attached at creation and the header only here, so Transaction_Body comes
        // before the header among the root's children.
        Document.addContent(header);
        JDomExtUtils.addChildCDData(comEntity, "Bill_No", NotePayleinfos[0].getBillNo());
        String grdBag=info.getGrdBag();
        // With no grdBag (null or empty) both sub-bill range numbers are sent as "0"; otherwise
        // the info's start and end numbers are sent.
        if (StringUtils.isEmpty(grdBag)){
            JDomExtUtils.addChildCDData(comEntity, "SbBll_Rng_Strt_SN", "0");
            JDomExtUtils.addChildCDData(comEntity, "SbBll_Rng_End_SN", "0");
        }
        else
        {
            JDomExtUtils.addChildCDData(comEntity, "SbBll_Rng_Strt_SN", info.getStartNo());
            JDomExtUtils.addChildCDData(comEntity, "SbBll_Rng_End_SN", info.getEndNo());
        }
        // Sends the mapped code, e.g. "0002" for operation code "03", not the raw operation code.
        JDomExtUtils.addChildCDData(comEntity, "Bl_Udo_TpCd", BlUdoTpCd1);
        JDomExtUtils.addChildCDData(comEntity, "Aply_Psn_AccNo", bankacct.getAccNo());//出票人账号
        JDomExtUtils.addChildCDData(comEntity, "Bl_Aply_Psn_AccNm", bankacct.getAccName());//出票人名称
        JDomExtUtils.addChildCDData(comEntity, "Aply_Psn_DepBnk_BrNo", bankacct.getCnaps());//出票人行号
        JDomExtUtils.addChildCDData(comEntity, "Udo_Rsn", NotePayleinfos[0].getExplanation());//撤销原因
        JDomExtUtils.addChildCDData(comEntity, "Ori_Pltfrm_Dt", info.getBankRefDate());//原平台日期
        JDomExtUtils.addChildCDData(comEntity, "Ori_Pltfrm_TrcNo", info.getBankRefKey());//原平台流水号

        // Serialized with the charset of the current request context.
        return JDomExtUtils.root2String(Document, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String bankRsp) {
        // The infos in this list are updated in place, and the same list is returned.
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        //金蝶前置机返回码
        CCBHCBankResponse FrontRsp = CommonParser.getFrontResponse(bankRsp);
        // A front-end failure throws before any state is written, so the infos keep their previous
        // state.
        if (!FrontRsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s",
                    "CanclePayableImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]), FrontRsp.getResponseCode(), FrontRsp.getResponseMessage()));
        }
        //银行返回码
        bankRsp = FrontRsp.getBankMsg();
        // The bank result is parsed from the message that getBankMsg extracted from the front-end
        // reply.
        CCBHCBankResponse BankRsp = CommonParser.getBankPreResponse(bankRsp);
        if (!BankRsp.isSuccess()) {
            // A bank rejection sets UNKNOWN, not FAIL, on every info and keeps the bank's code and
            // message.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, BankRsp.getResponseCode(), BankRsp.getResponseMessage());
        } else {
            Element Document = JDomExtUtils.string2Root(bankRsp, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(Document, "Transaction_Body");
            Element response11 = JDomExtUtils.getChildElement(body, "response");
            // The bank serial number is read from Transaction_Body/response and stored as the
            // batch number of every info in the list.
            String BkListNo1 = response11.getChildText("TxnSrlNo");
            EBGNotePayableUtils.setBatchNo(notePayableInfos, BkListNo1);
            // The bank message is formatted into the "submitted to bank" text, and every info
            // becomes SUBMITED.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, BankRsp.getResponseCode(), String.format(ResManager.loadKDString("%s提交银行成功",
                    "CanclePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), BankRsp.getResponseMessage()));
        }
        return notePayableInfos;
    }
}
