/*
 * Turns a bank's XML reply to a payable submission into state on the submitted entries. The reply
 * string is parsed to a root element by CCB_DC_Parser, and its response code sets the payment
 * state on every entry in the list. Code "000000" marks the entries submitted and then records
 * batch numbers and bank references. Which fields are used depends on the list size and on the
 * first entry's draft type.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CommonParser {

    /**
     * Mutates the given entries in place and returns nothing. On the success path with 30 or fewer
     * entries, the list must be non-empty, because the first entry's draft type is read.
     */
    public static void parsePayable(List<NotePayableInfo> infos, String rspStr){

        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        if ("000000".equals(response.getResponseCode())) {
            // The response message is substituted into the localized "%s提交银行成功" text (submitted to
            // bank successfully) before batch numbers are set.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, response.getResponseCode(), String.format(ResManager.loadKDString("%s提交银行成功","CommonParser_1","ebg-note-banks-ccb-dc",new Object[0]), response.getResponseMessage()));
            Element TX_INFO = root.getChild("TX_INFO");
            // For example, 31 entries take this branch and get Btch_No, while exactly 30 fall to
            // the STS_TRACE_ID branch.
            if (infos.size() > 30) {
                // 大于30笔时保存批次号
                String Btch_No = TX_INFO.getChildText("Btch_No");
                EBGNotePayableUtils.setBatchNo(infos, Btch_No);
            } else {
                // 不超过30笔时以 STS_TRACE_ID 作为批次号
                if ("AC01".equals(infos.get(0).getDraftType())) {
                    String BkListNo1 = TX_INFO.getChildText("STS_TRACE_ID");
                    EBGNotePayableUtils.setBatchNo(infos, BkListNo1);
                    List<Element> info_grp = TX_INFO.getChildren("BkRspInfo_GRP");//明细交易
                    // Each detail group is compared with every entry by bill number. Entries with
                    // no matching group keep their old reference, and entries sharing a bill
                    // number all get the same serial number and date.
                    for (Element info : info_grp) {
                        String txnSrlNo = info.getChildText("TxnSrlNo");            //交易流水号
                        String pltfrm_dt = info.getChildText("Pltfrm_Dt");          //请求日期
                        String Bl_Acpt_Agrm_Bl_No = info.getChildText("Bl_Acpt_Agrm_Bl_No");   //票据号
                        for (NotePayableInfo payableInfo : infos) {
                            if (Bl_Acpt_Agrm_Bl_No.equals(payableInfo.getBillNo())) { // 票据号与明细票据号匹配
                                payableInfo.setBankRefKey(txnSrlNo);
                                payableInfo.setBankRefDate(pltfrm_dt);
                            }

                        }
                    }
                } else if ("AC02".equals(infos.get(0).getDraftType())) {
                    // TxnSrlNo:交易流水号   STS_TRACE_ID:本次请求交易流水   Pltfrm_Dt:请求日期
                    String BkListNo1 = TX_INFO.getChildText("STS_TRACE_ID");
                    EBGNotePayableUtils.setBatchNo(infos, BkListNo1);
                    String txnSrlNo = TX_INFO.getChildText("TxnSrlNo");            //交易流水号
                    String pltfrm_dt = TX_INFO.getChildText("Pltfrm_Dt");          //请求日期
                    // For AC02, only the first entry receives the reply-level serial number and
                    // date. The other entries get just the batch number and state.
                    infos.get(0).setBankRefKey(txnSrlNo);
                    infos.get(0).setBankRefDate(pltfrm_dt);
                }
            }
        } else if ("YCEECDA65156".equals(response.getResponseCode())) {
            // This one code is treated as a definite failure.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, response.getResponseCode(), response.getResponseMessage());
        } else {
            // Every other code becomes UNKNOWN rather than FAIL, so those entries are not marked
            // as failed.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        }
    }
}
