/*
 * Asks the bank for the status of an already submitted pledge batch and copies the per-note
 * results back onto the request's notes. pack takes its query keys from the first note only: its
 * draft type, its submit date as both start and end of the range, and its obssid as the batch
 * number. parse reads the same two-layer response as the submit step, then matches each returned
 * bill group to notes by bill number. It turns the bank's transaction status code into a payment
 * state and, in most cases, a note status.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryPledgeImpl extends AbstractQueryNoteReceivableImpl {

    private static final String EBG_NOTE_BANKS_CCB_CCIP = "ebg-note-banks-ccb-ccip";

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
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extraInfo) {
        // Only element 0 is read, so the request must hold at least one note, and every note is
        // assumed to belong to that note's batch.
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        Element root = new Element("Transaction");//请求根节点
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");       //  请求正体
        //报文公共请求头
        Element headr = CommonPacker.packCommonHeader("P1CPEQ514", Sequence.genSequence());
        //报文公共请求体
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        //业务报文信息
        JDomUtils.addChild(body, common);
        root.addContent(headr);
        JDomExtUtils.addChildCDData(common,"ExgBill_Plc_Bl_CtCd",receivableInfos[0].getDraftType());
        // The start and end dates are both the submit date, which gives a one-day window. A note
        // submitted on one day is looked up on that day only.
        JDomExtUtils.addChildCDData(common,"Enqr_StDt", LocalDateUtil.formatDate(receivableInfos[0].getSubmitSuccessTime()));
        JDomExtUtils.addChildCDData(common,"QRY_END_DT", LocalDateUtil.formatDate(receivableInfos[0].getSubmitSuccessTime()));
        JDomExtUtils.addChildCDData(common,"Btch_No", receivableInfos[0].getObssid());

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        CCBHCBankResponse rsp1 = CommonParser.getFrontResponse(rsp);
        if (!rsp1.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "QueryPledgeImpl_0", EBG_NOTE_BANKS_CCB_CCIP, new Object[0]), rsp1.getResponseCode(),
                    rsp1.getResponseMessage()));
        }
        rsp = rsp1.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);//银行返回报文的状态
        // When the bank rejects the query itself, every note is marked UNKNOWN and no group is
        // read.
        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());

        } else {
            Element root = JDomExtUtils.string2Root(rsp, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> lists = response.getChildren("BkPjxx_GRP");
          // For each note, every group is scanned and matched by Bill_No alone. If several groups
          // carry the same bill number, each one overwrites the last, so the final match wins. A
          // note with no matching group keeps its previous state.
          for(NoteReceivableInfo info :receivableInfos){
              for (Element list : lists) {
                  String BkListNo1 = JDomUtils.getChildTextTrim(list, "Bill_No");
                  String BkListNo2 = JDomUtils.getChildTextTrim(list, "SbBll_Rng_Strt_SN");
                  String BkListNo3 = JDomUtils.getChildTextTrim(list, "SbBll_Rng_End_SN");
                  if (BkListNo1.equals(info.getBillNo())){
                      String BkFlag2 = JDomUtils.getChildTextTrim(list, "TRN_ST_CD");
                      String BkFlag1 = JDomUtils.getChildTextTrim(list, "EBill_Bl_StCd");
                      String BkSumry = JDomUtils.getChildTextTrim(list, "EBill_Bl_Crcl_IndCd");
                      String bankRefDate = JDomUtils.getChildTextTrim(list, "Pltfrm_Dt");
                      String bankRefKey = JDomUtils.getChildTextTrim(list, "TxnSrlNo");
                      // The reference key, the reference date and the circulation code are copied
                      // for any matched group, whatever its transaction status.
                      info.setBankRefKey(bankRefKey);
                      info.setBankRefDate(bankRefDate);
                      info.setCirStatus(BkSumry);//流通状态
                      // Transaction status mapping: 14 means success, 04 means submitted and
                      // awaiting signing, 20 to 25 mean fail with the circulation code as the
                      // message, 15 means fail because the signer rejected it, and 00, 01, 02 and
                      // 10 mean submitted and received by the bank. The bill number is passed in
                      // the code position of setPaymentState.
                      if (BkFlag2.equals("14")) {//说明该明细交易成功
                          EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("签收成功","QueryPledgeImpl_1",EBG_NOTE_BANKS_CCB_CCIP, new Object[0]));
                          info.setNoteStatus(BkFlag1);
                      } else if (BkFlag2.equals("04")) { //待签收
                          info.setNoteStatus(BkFlag1);
                          EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("待签收%s", "QueryPledgeImpl_2", EBG_NOTE_BANKS_CCB_CCIP, new Object[0]), BkSumry));
                      } else if (BkFlag2.equals("20") || BkFlag2.equals("21") || BkFlag2.equals("22") || BkFlag2.equals("23") || BkFlag2.equals("24") || BkFlag2.equals("25")) {//状态20至25按失败处理
                          EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                          info.setNoteStatus(BkFlag1);
                      } else if (BkFlag2.equals("15")) {//状态15：签收方驳回
                          info.setNoteStatus(BkFlag1);
                          EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回", "QueryPledgeImpl_3", EBG_NOTE_BANKS_CCB_CCIP,new Object[0]));
                      } else if (BkFlag2.equals("02") || BkFlag2.equals("01") || BkFlag2.equals("00") || BkFlag2.equals("10") || BkFlag2.equals("20")) {
                          info.setNoteStatus(BkFlag1);
                          EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString("银行已接收", "QueryPledgeImpl_4", EBG_NOTE_BANKS_CCB_CCIP,new Object[0]));
                      } else {
                          EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, String.format(ResManager.loadKDString("提示收票状态未知%s", "QueryPledgeImpl_5", EBG_NOTE_BANKS_CCB_CCIP, new Object[0]), BkSumry));
                      }
                  }
              }

          }
        }
        // The input list is returned with its notes updated in place.
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
