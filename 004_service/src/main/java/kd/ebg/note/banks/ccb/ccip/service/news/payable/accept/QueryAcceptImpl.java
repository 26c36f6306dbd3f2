/*
 * Queries the acceptance result of one batch and maps each returned bill's transaction status onto
 * the matching records. pack sends the first record's note type, and its obssid as Btch_No. parse
 * unwraps the front layer, whose failure throws, and then the bank layer, whose failure marks all
 * records UNKNOWN. On success, parse matches every Rslt_GRP to records by bill number. For each
 * match it sets the bank reference, circulation status and note status, and picks a payment state
 * from TRN_ST_CD.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.accept;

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
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 *批量票据信息查询,每次只传一个包

 */
public class QueryAcceptImpl extends AbstractQueryNotePayableImpl {
    /**
     * Logs empty results, groups that don't match a record, and each matched bill's two status
     * codes.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryAcceptImpl.class);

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
        // Only element 0 supplies the query keys, so the request must be non-empty, and all its
        // records are answered by this one batch query.
        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();
        //生成报文
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        // 报文头
        Element headr = CommonPacker.packCommonHeader("P1CPEQ506", Sequence.genSequence());
        // 交易体
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "","0","200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);
        // These two fields are the only query keys the body carries beyond the common entity
        // fields.
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", notePayableInfos[0].getDraftType());
        JDomExtUtils.addChildCDData(common, "Btch_No", notePayableInfos[0].getObssid());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();

        //Step1: 判断第一层解析返回的报文是否正常
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        // A front-machine failure throws with the front code and message before any record is
        // touched.
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("示例前置机返回异常。%1$s %2$s","QueryAcceptImpl_0","ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        //Step2: 判断第二层解析上送的报文
        rspStr = rsp.getBankMsg();

        CCBHCBankResponse bankResp= CommonParser.getBankPreResponse(rspStr);
        // A bank-layer failure marks every record UNKNOWN instead of leaving its earlier state.
        if (!bankResp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        }else{
            Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> lists =  response.getChildren("Rslt_GRP");
            // An empty result list is only logged, and the records keep whatever state they came
            // in with.
            if(lists.size() == 0){
                logger.info("返回的节点长度为0");
            }else{
             // Every record is compared with every Rslt_GRP, so n records and m groups mean n×m
             // comparisons. If two groups carry the same bill number, the later group overwrites
             // the earlier one on that record.
             for(int i = 0 ;i < notePayableInfos.size() ;i++ ){
                 NotePayableInfo info = notePayableInfos.get(i);
                 for(Element list : lists){
                     String BkListNo1 =   JDomUtils.getChildTextTrim(list,"Bill_No" );
                     JDomUtils.getChildTextTrim(list,"SbBll_Rng_Strt_SN" );
                     JDomUtils.getChildTextTrim(list,"SbBll_Rng_End_SN" );
                     // Matching uses the exact trimmed Bill_No text against the record's bill
                     // number.
                     if( BkListNo1.equals(info.getBillNo())){
                         String BkFlag2= JDomUtils.getChildTextTrim(list,"TRN_ST_CD" );
                         String BkFlag1=   JDomUtils.getChildTextTrim(list,"EBill_Bl_StCd" );
                         String BkSumry=   JDomUtils.getChildTextTrim(list,"EBill_Bl_Crcl_IndCd" );
                         String bankRefDate=   JDomUtils.getChildTextTrim(list,"Pltfrm_Dt" );
                         String bankRefKey=   JDomUtils.getChildTextTrim(list,"TxnSrlNo" );
                         // The reference key and date are copied before the state is chosen, so
                         // every matched record gets them whatever its status.
                         info.setBankRefKey(bankRefKey);
                         info.setBankRefDate(bankRefDate);

                         logger.info("票号："+info.getBillNo()+"----BkFlag2:"+BkFlag2+"----BkFlag1:"+BkFlag1);
                         // EBill_Bl_Crcl_IndCd becomes the circulation status, and several
                         // branches below also use it as the message text.
                         info.setCirStatus(BkSumry);
                         // The first branch whose code matches wins. 14 gives SUCCESS; 04, 00, 01,
                         // 02 and 10 give SUBMITED; 15 and 20 to 25 give FAIL; any other code
                         // gives UNKNOWN. Every branch also stores EBill_Bl_StCd as the note
                         // status.
                         if( BkFlag2.equals("14")){
                             // Here the third argument is the bill number rather than a bank
                             // response code, and the same holds for every branch below.
                             EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("签收成功","QueryAcceptImpl_1","ebg-note-banks-ccb-ccip", new Object[0]));
                             info.setNoteStatus(BkFlag1);

                         }
                              else if( BkFlag2.equals("04")){
                                  info.setNoteStatus(BkFlag1);
                                  //（04 待收票处理中）
                                  EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("待签收%s","QueryAcceptImpl_2","ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));

                              }else  if( BkFlag2.equals("20")  || BkFlag2.equals("21")  || BkFlag2.equals("22")  || BkFlag2.equals("23")  || BkFlag2.equals("24")  || BkFlag2.equals("25") ){
                             // For example, TRN_ST_CD 21 marks the record FAIL with the
                             // circulation indicator text as its message.
                             EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                             info.setNoteStatus(BkFlag1);

                         } else if( BkFlag2.equals("15")){
                             //（15 签收方驳回）
                             info.setNoteStatus(BkFlag1);
                             EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回","QueryAcceptImpl_3","ebg-note-banks-ccb-ccip", new Object[0]));
                         }
                        else if( BkFlag2.equals("02")
                                 ||BkFlag2.equals("01")
                                 ||BkFlag2.equals("00")
                                 ||BkFlag2.equals("10")
                                 ||BkFlag2.equals("20"))
                         {
                             info.setNoteStatus(BkFlag1);
                             EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString("银行已接收","QueryAcceptImpl_4","ebg-note-banks-ccb-ccip", new Object[0]));
                         }else {
                              //其他未知状态
                             info.setNoteStatus(BkFlag1);
                             // An unrecognised code such as 99 gives UNKNOWN, with the circulation
                             // indicator appended to the localized message.
                             EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, String.format(ResManager.loadKDString("票状态未知%s","QueryAcceptImpl_5","ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                         }
                     }else{
                         // This line is logged once for every group that doesn't match the current
                         // record, so with several records most groups log it.
                         logger.info("返回的日志中不包含当前票号");
                     }
                 }
             }
            }

        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
