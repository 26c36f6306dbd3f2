/*
 * Queries the result of release-of-pledge instructions on receivable notes through one unpaged
 * status query with type "0007". It then maps each returned detail row onto the note that carries
 * the same bill number. pack ignores the page tag and passes the whole note list to the shared
 * packer. parse updates those same note objects in place and returns the request's list.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.repledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.banks.ccb.dc.services.note.QueryNoteStatusPacker;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 极简流程查询解质押结果
 */
public class QueryRepledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String pack(BankNoteReceivableRequest bankRequest, String pageTag) {
        return QueryNoteStatusPacker.packQueryPay(bankRequest.getNoteReceivableInfos(),"0007");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // get(0) throws on an empty list, so at least one note is required.
        NoteReceivableInfo noteReceivableinfo = receivableInfos.get(0);
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse xmlResponse = CCB_DC_Parser.parseResponse(root);
        // Only "000000" and "YBLECDA66261" lead to reading details; any other code marks all notes
        // UNKNOWN with the bank's code and message.
        if (!xmlResponse.getResponseCode().equals("000000") && !xmlResponse.getResponseCode().equals("YBLECDA66261")) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, xmlResponse.getResponseCode(), xmlResponse.getResponseMessage());
        } else {
            Element txBody = root.getChild("TX_INFO");
            Element detaillist = txBody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");
            for(NoteReceivableInfo info:receivableInfos){
                for(Element list:lists){
                    String BkListNo1 = JDomUtils.getChildTextTrim(list,"BkListNo1");
                    // A note without a matching DETAILINFO keeps its previous state, and when
                    // several details match, the last one wins.
                    if (BkListNo1.equals(info.getBillNo())){
                        String BkFlag2 = JDomUtils.getChildTextTrim(list,"BkFlag2");
                        String BkSumry = JDomUtils.getChildTextTrim(list,"BkSumry");
                        // Unlike the pledge query, the stored note status is a fixed code for each
                        // branch instead of BkFlag1. The failure and UNKNOWN branches leave the
                        // status unchanged. Codes handled by the pledge query, such as "02", "06"
                        // or "07", fall through to UNKNOWN here.
                        if (BkFlag2.equals("00")){
                            info.setNoteStatus("190006");//同步成功
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("成功", "QueryRepledgeNoteReceivableImpl_0", "ebg-note-banks-ccb-dc"));
                        }else if (BkFlag2.equals("04")){
                            info.setNoteStatus("190001");//待签收
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s待签收", "QueryRepledgeNoteReceivableImpl_3", "ebg-note-banks-ccb-dc"),BkSumry));
                        }else if (BkFlag2.equals("22")||BkFlag2.equals("03")||BkFlag2.equals("05")||BkFlag2.equals("09")||BkFlag2.equals("11")||BkFlag2.equals("14")||BkFlag2.equals("23")){
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                        }else {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                        }
                    }
                }
            }
        }
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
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
        return ResManager.loadKDString("解质押同步结果","QueryRepledgeNoteReceivableImpl_2","ebg-note-banks-ccb-dc");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Returns false for every note; RepledgeNoteReceivableImpl refers to this class through
        // defaultQueryClass.
        return false;
    }
}
