/*
 * Builds the bank request for querying the issuance result of payable notes and applies the bank's
 * answer to the notes of that request. pack writes a Transaction XML holding a common header with
 * this class's business code and a common entity carrying the batch number and draft type of the
 * first note. parse checks the front-end envelope, then the bank's inner response, and then
 * matches each Rslt_GRP result group against each note, updating the matched notes in place. The
 * list it returns is the request's own note list.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.register;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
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

public class QueryRegisterImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Business code written into the request header by pack.
        return "P1CPEQ504";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票同步","QueryRegisterImpl_0","ebg-note-banks-ccb-ccip",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returns false for every note.
        return false;
    }

    @Override
    public int getBatchSize(){
        return 0;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {

        // Only index 0 is read below, so an empty array fails with an index exception when the
        // batch number is added.
        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();
        bankNotePayableRequest.getNotePayableInfosAsArray();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root,"Transaction_Body");
        // The header and the common entity each take their own value from Sequence.genSequence().
        Element headr = CommonPacker.packCommonHeader(getBizCode(), Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(),"","0","200");
        JDomExtUtils.addChild(body,common);
        root.addContent(headr);
        // Children are added to the common element after it is attached to the body; JDOM elements
        // are live, so they still appear in the serialized output.
        JDomExtUtils.addChildCDData(common,"Btch_No",notePayableInfos[0].getObssid());
        JDomExtUtils.addChildCDData(common,"ExgBill_Plc_Bl_CtCd",notePayableInfos[0].getDraftType());
        // Serialized with the request-context charset, the same charset parse uses to read the
        // bank message.
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr){
        // The notes in this list are updated in place and returned, so callers see the changes on
        // the request itself.
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        // An envelope failure aborts the whole query with a service exception carrying its code
        // and message, and leaves no note changed.
        if(!rsp.isSuccess()) throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s","QueryRegisterImpl_1","ebg-note-banks-ccb-ccip",new Object[0]),rsp.getResponseCode(),rsp.getResponseMessage()));
        // From here rspStr holds the bank's inner message, not the envelope.
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if(!bankResp.isSuccess()){
            // A bank-level failure marks every note UNKNOWN with the bank's code and message
            // instead of throwing.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
            return notePayableInfos;
        }else {
            Element root = JDomExtUtils.string2Root(rspStr,RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root,"Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body,"response");
            List<Element> list = response.getChildren("Rslt_GRP");
            // An empty result set is only logged; the loop below then changes nothing and the
            // notes come back as they were.
            if(list.size()==0){
                logger.info("返回的节点长度为0");
            }
            // Every note is compared with every result group, so when several groups match one
            // note, the last matching group's values win.
            for(int i = 0;i<notePayableInfos.size();i++){
                NotePayableInfo info = notePayableInfos.get(i);
                for(Element element:list){
                    String eBillNo = element.getChildTextTrim("Bill_No");
                    String issuerNo = element.getChildTextTrim("Bl_Acpt_Agrm_Bl_No");
                    String status = element.getChildTextTrim("Txn_Rslt");
                    String noteStatus = element.getChildTextTrim("EBill_Bl_StCd");
                    String startNo = element.getChildTextTrim("SbBll_Rng_Strt_SN");
                    String endNo = element.getChildTextTrim("SbBll_Rng_End_SN");
                    String bankRefDate = element.getChildTextTrim("Pltfrm_Dt");
                    String bankRefKey = element.getChildTextTrim("TxnSrlNo");
                    logger.info("获取到的数据出票人号码："+issuerNo+"原票号："+info.getBillNo()+"电子票据号码"+eBillNo);
                    // AC01 drafts are matched by bill number, others by payee account and amount
                    if("AC01".equals(info.getDraftType())){
                        // A note matches when its bill number equals either the acceptance
                        // agreement bill number or the electronic bill number.
                        if(info.getBillNo().equals(issuerNo)|| info.getBillNo().equals(eBillNo)){
                            // Range numbers and bank references are copied on any match, even when
                            // the status falls into none of the branches below and the payment
                            // state stays as it was.
                            info.setStartNo(startNo);
                            info.setEndNo(endNo);
                            info.setBankRefKey(bankRefKey);
                            info.setBankRefDate(bankRefDate);
                            // Status 12 or 14 gives SUCCESS. The bill number is replaced by the
                            // electronic one, so later groups in the inner loop are compared
                            // against that new number.
                            if(status.equals("12")||status.equals("14")){
                                info.setBillNo(eBillNo);
                                EBGNotePayableUtils.setPaymentState(info,PaymentState.SUCCESS,status, ResManager.loadKDString("银行返回应答结果查询成功","QueryRegisterImpl_2","ebg-note-banks-ccb-ccip",new Object[0]));
                                info.setNoteStatus(noteStatus);
                            }else  if(status.equals("00")|| status.equals("01") || status.equals("02")
                                    || status.equals("04") || status.equals("10") || status.equals("11")|| status.equals("12")){
                                info.setBillNo(eBillNo);
                                // For SUBMITED the electronic bill number, not the status, is
                                // passed as the code.
                                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, eBillNo, ResManager.loadKDString("银行已接收","QueryRegisterImpl_3","ebg-note-banks-ccb-ccip",new Object[0]));
                                info.setNoteStatus(noteStatus);
                            }else if(status.equals("22") || status.equals("23") || status.equals("15")
                                    || status.equals("24") || status.equals("21")|| status.equals("25")){
                                info.setBillNo(eBillNo);
                                EBGNotePayableUtils.setPaymentState(info,PaymentState.FAIL,status,ResManager.loadKDString("银行返回应答结果查询失败","QueryRegisterImpl_4","ebg-note-banks-ccb-ccip",new Object[0]));
                                info.setNoteStatus(noteStatus);
                            }
                        }
                    }else {
                        // Non-AC01 results are matched on payee account plus amount.
                        String payeeAccNo = element.getChildTextTrim("RcvPymtPs_AccNo");
                        String amount = element.getChildTextTrim("ExgBill_Plc_Bl_Amt");
                        // A missing or non-numeric amount makes this throw and stops the whole
                        // parse.
                        BigDecimal money = new BigDecimal(amount);
                        // compareTo ignores scale, so an info amount of 100.0 and a bank amount of
                        // 100.00 give flag 0 and count as equal.
                        int flag = info.getAmount().compareTo(money);
                        if(info.getPayeeAccNo().equals(payeeAccNo)&&flag==0){
                            info.setStartNo(startNo);
                            info.setEndNo(endNo);
                            info.setBankRefKey(bankRefKey);
                            info.setBankRefDate(bankRefDate);
                            // Unlike the AC01 branch, bill number and note status are set on any
                            // match, before the status is checked.
                            info.setBillNo(eBillNo);
                            info.setNoteStatus(noteStatus);
                            if(status.equals("12")||status.equals("14")){
                                EBGNotePayableUtils.setPaymentState(info,PaymentState.SUCCESS,status, ResManager.loadKDString("银行返回应答结果查询成功","QueryRegisterImpl_2","ebg-note-banks-ccb-ccip",new Object[0]));
                            }else if(status.equals("22") || status.equals("23") || status.equals("15")
                                    || status.equals("24") || status.equals("21")|| status.equals("25")){
                                EBGNotePayableUtils.setPaymentState(info,PaymentState.FAIL,status,ResManager.loadKDString("银行返回应答结果查询失败","QueryRegisterImpl_4","ebg-note-banks-ccb-ccip",new Object[0]));
                            }else if(status.equals("00")|| status.equals("01") || status.equals("02")
                                    || status.equals("04") || status.equals("10") || status.equals("11")|| status.equals("12")){
                                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, eBillNo, ResManager.loadKDString("银行已接收","QueryRegisterImpl_3","ebg-note-banks-ccb-ccip",new Object[0]));
                            }else {
                                // A status in none of the lists, for example 99, gives UNKNOWN
                                // here, whereas the AC01 branch leaves the state untouched.
                                EBGNotePayableUtils.setPaymentState(info,PaymentState.UNKNOWN,status, ResManager.loadKDString("状态未知","QueryRegisterImpl_5","ebg-note-banks-ccb-ccip",new Object[0]));
                            }
                        }
                    }
                }
            }
            return notePayableInfos;
        }

    }
}
