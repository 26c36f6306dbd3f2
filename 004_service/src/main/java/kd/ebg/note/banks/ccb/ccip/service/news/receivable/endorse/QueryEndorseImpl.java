/*
 * Polls CCB for the outcome of a submitted endorsement batch. pack sends a P1CPEQ512 transaction
 * keyed by the first note's draft type and Obssid, which is sent as Btch_No. parse unwraps the
 * front-end and bank responses. It then matches each BkPjxx_GRP record to the request's notes by
 * bill number. It copies the bank references and statuses onto each matched note and maps the
 * TRN_ST_CD code to a payment state.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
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

public class QueryEndorseImpl extends AbstractQueryNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryEndorseImpl.class);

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
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extra) {
        // Only note 0 is read, for the draft type and batch number, so the query covers one batch
        // and needs at least one note.
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root,"Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CPEQ512", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(),"","0","200");
        JDomUtils.addChild(body,common);
        root.addContent(headr);

        JDomExtUtils.addChildCDData(common,"ExgBill_Plc_Bl_CtCd",receivableInfos[0].getDraftType());//票据分类
        JDomExtUtils.addChildCDData(common,"Btch_No",receivableInfos[0].getObssid()); //银行批次号

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        // The notes are updated in place, and the same list is returned.
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        // A front-end failure throws with its code and message and leaves every note unchanged.
        CCBHCBankResponse rsp1 = CommonParser.getFrontResponse(rsp);
        if(!rsp1.isSuccess()){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s","QueryEndorseImpl_0","ebg-note-banks-ccb-ccip",new Object[0]), rsp1.getResponseCode(),rsp1.getResponseMessage()));
        }

        rsp = rsp1.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);
        // A bank-level failure sets every note in the batch to UNKNOWN.
        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rsp,RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root,"Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body,"response");
            // Each BkPjxx_GRP element carries the status of one bill in the batch.
            List<Element> lists = response.getChildren("BkPjxx_GRP");

            // Every note is compared with every group, and the bill number is the only key. If two
            // groups carry the same bill number, the later group's values are the ones left on the
            // note.
            for(NoteReceivableInfo info : receivableInfos){
                for(Element list : lists){
                    String BkListNo1 = JDomUtils.getChildTextTrim(list,"Bill_No");
                    String BkListNo2 = JDomUtils.getChildTextTrim(list, "SbBll_Rng_Strt_SN");
                    String BkListNo3 = JDomUtils.getChildTextTrim(list, "SbBll_Rng_End_SN");
                    if (BkListNo1.equals(info.getBillNo())) {
                        String BkFlag2 = JDomUtils.getChildTextTrim(list, "TRN_ST_CD");
                        String BkFlag1 = JDomUtils.getChildTextTrim(list,"EBill_Bl_StCd");
                        String BkSumry = JDomUtils.getChildTextTrim(list,"EBill_Bl_Crcl_IndCd");
                        logger.info("票号："+info.getBillNo()+"----BkFlag2:"+BkFlag2+"----BkFlag1:"+BkFlag1);

                        // The platform date, transaction serial number and circulation code are
                        // stored for every matched group, whatever its status.
                        String bankRefDate = JDomUtils.getChildTextTrim(list,"Pltfrm_Dt");
                        String bankRefKey = JDomUtils.getChildTextTrim(list,"TxnSrlNo");
                        info.setBankRefDate(bankRefDate);
                        info.setBankRefKey(bankRefKey);
                        info.setCirStatus(BkSumry);

                        // Code "14" is final success. The circulation code is kept as the note
                        // status.
                        if(BkFlag2.equals("14")){//终态
                            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUCCESS,BkListNo1,ResManager.loadKDString("签收成功","QueryEndorseImpl_1","ebg-note-banks-ccb-ccip",new Object[0]));
                            info.setNoteStatus(BkFlag1);
                        }else if(BkFlag2.equals("04")){ //未终态
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED,BkListNo1,String.format(ResManager.loadKDString("待签收%s","QueryEndorseImpl_2","ebg-note-banks-ccb-ccip",new Object[0]),BkSumry));
                        }else if(BkFlag2.equals("20")||BkFlag2.equals("21")||BkFlag2.equals("22") || BkFlag2.equals("23")||BkFlag2.equals("24")||BkFlag2.equals("25")){
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL,BkListNo1,BkSumry);
                            info.setNoteStatus(BkFlag1);
                        }else if(BkFlag2.equals("15")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.FAIL,BkListNo1,ResManager.loadKDString("签收方驳回","QueryEndorseImpl_3","ebg-note-banks-ccb-ccip",new Object[0]));
                        }else if(BkFlag2.equals("02")||BkFlag2.equals("01")||BkFlag2.equals("00")||BkFlag2.equals("10")||BkFlag2.equals("20")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED,BkListNo1,ResManager.loadKDString("银行已接收","QueryEndorseImpl_4","ebg-note-banks-ccb-ccip",new Object[0]));
                        }else{
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1,String.format(ResManager.loadKDString("提示收票状态未知%s","QueryEndorseImpl_5","ebg-note-banks-ccb-ccip",new Object[0]),BkSumry));
                        }
                    }
                }
            }

    }
        // Notes that no group matched are returned unchanged.
        return  receivableInfos;

    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
