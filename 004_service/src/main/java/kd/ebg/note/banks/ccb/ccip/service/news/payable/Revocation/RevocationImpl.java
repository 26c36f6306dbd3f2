/*
 * Builds and reads the bank message for a single payable-note revocation request. pack reads only
 * the first record in the request. It writes one G_GROUP holding that record's bill number,
 * sub-bill range and amount, plus the applicant account from the request context, and serialises
 * the Transaction tree with the context charset. parse unwraps two response layers: a failed
 * front-machine layer throws, a failed bank layer marks every record UNKNOWN, and a successful one
 * copies TxnSrlNo into the batch number and marks the records SUBMITED. QueryRevocationImpl,
 * returned by defaultQueryClass, is the status query paired with this request.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation;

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

public class RevocationImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRevocationImpl.class;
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
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        // Only index 0 is read below, so the request must hold at least one record. An empty
        // request throws ArrayIndexOutOfBoundsException at the first infos[0] access, and any
        // records after the first are left out of the message.
        NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();
        //生成报文
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // 报文头
        Element headr = CommonPacker.packCommonHeader("P1CPEN016", Sequence.genSequence());
        // 交易体
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "","0","200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);
        NotePayableInfo info =  infos[0];
        // Txn_Tdnum is fixed at 1 because exactly one G_GROUP is written, and that group gets
        // Txn_SN 1.
        JDomExtUtils.addChildCDData(common, "Txn_Tdnum", "1");
        // 票据包信息组
        Element Bkcpsq_GRP = JDomUtils.addChild(common, "G_GROUP");
        JDomExtUtils.addChildCDData(Bkcpsq_GRP, "Txn_SN", "1");
        JDomExtUtils.addChildCDData(Bkcpsq_GRP, "Bill_No",infos[0].getBillNo());
        String grdBag = info.getGrdBag();
        // With no grd bag on the record, the sub-bill range is sent as 0 to 0. Otherwise the
        // record's start and end numbers bound the range; for example, start 1 and end 100 send
        // SbBll_Rng_Strt_SN 1 and SbBll_Rng_End_SN 100.
        if(StringUtils.isEmpty(grdBag)){
            JDomExtUtils.addChildCDData(Bkcpsq_GRP, "SbBll_Rng_Strt_SN", "0");
            JDomExtUtils.addChildCDData(Bkcpsq_GRP, "SbBll_Rng_End_SN", "0");
        }else{
            JDomExtUtils.addChildCDData(Bkcpsq_GRP, "SbBll_Rng_Strt_SN", info.getStartNo());
            JDomExtUtils.addChildCDData(Bkcpsq_GRP, "SbBll_Rng_End_SN", info.getEndNo());
        }
        // The applicant account number, name and CNAPS branch number come from the account bound
        // to the current request context, not from the note record, so pack needs a context with
        // an account set.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();

        // The amount must be non-null here, and its toString text is sent unchanged.
        JDomExtUtils.addChildCDData(Bkcpsq_GRP, "Bl_Aply_Amt", infos[0].getAmount().toString());
        JDomExtUtils.addChildCDData(Bkcpsq_GRP, "Bl_Prtc_SgnSl_MtdCd", "PS01");
        JDomExtUtils.addChildCDData(Bkcpsq_GRP, "Bl_Prtc_Elc_Sgn","");
        JDomExtUtils.addChildCDData(Bkcpsq_GRP, "Aply_Psn_AccNo", acnt.getAccNo());
        JDomExtUtils.addChildCDData(Bkcpsq_GRP, "Bl_Aply_Psn_AccNm", acnt.getAccName());
        JDomExtUtils.addChildCDData(Bkcpsq_GRP, "Aply_Psn_DepBnk_BrNo", acnt.getCnaps());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        // A front-machine failure leaves no bank reply to read, so parse aborts with a service
        // exception carrying the front code and message, and no record state is set.
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("示例前置机返回异常。%1$s %2$s","RevocationImpl_0","ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        rspStr =  rsp.getBankMsg();
        CCBHCBankResponse bankResp= CommonParser.getBankPreResponse(rspStr);

        // A bank-layer failure is recorded as UNKNOWN on every record, with the bank's code and
        // message, rather than as FAIL.
        if (!bankResp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        }else{
            Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> list =  response.getChildren("G_GROUP");
            // Each G_GROUP overwrites the batch number and state on all records, so with several
            // groups the last TxnSrlNo wins. With no groups, the records keep their incoming
            // state.
            for(Element element : list){
                String BkListNo1 = element.getChildText("TxnSrlNo");
                EBGNotePayableUtils.setBatchNo(infos, BkListNo1);
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, bankResp.getResponseCode(),  String.format(ResManager.loadKDString("提交银行成功%s","RevocationImpl_1","ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseMessage()));
            }
        }
        return infos;
    }
}
