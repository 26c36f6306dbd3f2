/*
 * Asks the bank for the result of a discount application submitted by DiscountNoteReceivableImpl
 * and turns it into a final payment state. pack calls CheckStatus with the first note's bank batch
 * sequence id. Only when that check passes does it build the query through QueryReceivablePacker,
 * using that id and the submit action "DLTIEXSQ"; otherwise it throws a service exception asking
 * to query again later. parse requires reply code AAAAAAA, then walks the returned rows and maps
 * each row's TRASTAT to SUCCESS, FAIL or UNKNOWN on the request's notes.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.discount;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.receivable.QueryReceivablePacker;
import kd.ebg.note.banks.citic.dc.service.note.status.CheckStatus;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * This biz code is the same one the endorsement query uses; the action passed to packPay in
     * pack decides which submission is looked up.
     */
    @Override
    public String getBizCode() {
        return "DLBCMSTK";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // The result query is built only once CheckStatus accepts the sequence id; asking earlier
        // throws instead of reporting a state.
        boolean isSubmit = new CheckStatus().checkStatus(noteReceivableInfos.get(0).getBankBatchSeqId());
        if (isSubmit) {
            // "DLTIEXSQ" is the action that DiscountNoteReceivableImpl.pack sends, and that
            // request's clientID is this same sequence id.
            return QueryReceivablePacker.packPay(noteReceivableInfos.get(0).getBankBatchSeqId(),"DLTIEXSQ");
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询","QueryDiscountNoteReceivableImpl_0","ebg-note-banks-citic-dc", new Object[0]));
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos=bankNoteReceivableRequest.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // Unlike the submit step, a reply other than AAAAAAA throws with the bank's message
        // instead of setting UNKNOWN, so the note states are left as they were.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(rsp.getResponseMessage() + "");
        }
        org.jdom2.Element list = root.getChild("list");
        List<org.jdom2.Element> row = list.getChildren("row");
        // Each row writes its state onto the whole note list, so when several rows come back, the
        // last row processed decides the final state.
        for (org.jdom2.Element rows : row) {
            String TRASTAT = rows.getChildText("TRASTAT");
            rows.getChildText("BILLNO");
            String BILSTAT = rows.getChildText("BILSTAT");
            String statusTxt = rows.getChildText("statusTxt");
            rows.getChildText("STT");
            // TRASTAT "000" gives UNKNOWN and, unlike the other branches, does not record BILSTAT
            // as the note status.
            if ("000".equals(TRASTAT)){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT,statusTxt);
            } else {
                // BILSTAT becomes the first note's status before the state is chosen, and it is
                // also passed as the code with statusTxt as the message. For example, TRASTAT A06
                // marks the notes FAIL, carrying that row's BILSTAT and statusTxt.
                noteReceivableInfos.get(0).setNoteStatus(BILSTAT);
                noteReceivableInfos.get(0).getOperationCode();
                //A05 为成功，A04/A06/A08/A09/A10 为失败，其余状态未知
                if (TRASTAT.equals("A05")) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, BILSTAT, statusTxt);
                }else if (TRASTAT.equals("A04")
                        ||TRASTAT.equals("A06")
                        ||TRASTAT.equals("A09")
                        ||TRASTAT.equals("A08")
                        ||TRASTAT.equals("A10")) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, BILSTAT, statusTxt);
                } else {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                }
            }
        }
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
