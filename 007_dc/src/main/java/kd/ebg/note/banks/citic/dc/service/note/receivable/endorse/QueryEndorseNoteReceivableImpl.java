/*
 * Looks up the result of an endorsement submitted by EndorseNoteReceivableImpl and sets a final
 * payment state on the request's notes. pack builds the query only after CheckStatus accepts the
 * first note's bank batch sequence id, asking QueryReceivablePacker for that id with the submit
 * action "DLBSZRSQ". Otherwise it throws a service exception asking to query again later. parse
 * insists on reply code AAAAAAA, then maps each returned row's TRASTAT to SUCCESS, FAIL or UNKNOWN
 * by the same rules as the discount query.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.endorse;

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

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * This biz code is the same one the discount query uses; the action given to packPay in pack
     * is what tells the two apart.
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
        List<NoteReceivableInfo> noteReceivableInfos=bankNoteReceivableRequest.getNoteReceivableInfos();
        // The query is built only after CheckStatus accepts the sequence id; asking earlier throws
        // instead of returning a state.
        boolean isSubmit = new CheckStatus().checkStatus(noteReceivableInfos.get(0).getBankBatchSeqId());
        if (isSubmit) {
            // "DLBSZRSQ" is the action that EndorseNoteReceivableImpl.pack sends, and that
            // request's clientID is this same sequence id.
            return QueryReceivablePacker.packPay(noteReceivableInfos.get(0).getBankBatchSeqId(),"DLBSZRSQ");
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询","QueryEndorseNoteReceivableImpl_0","ebg-note-banks-citic-dc", new Object[0]));
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // A reply other than AAAAAAA throws with the bank's message and leaves the notes' states
        // untouched, unlike the submit step, which sets UNKNOWN.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(rsp.getResponseMessage() + "");
        }
        org.jdom2.Element list = root.getChild("list");
        List<org.jdom2.Element> row = list.getChildren("row");
        // Every row updates the whole list, so when several rows are returned, the last row
        // processed decides the outcome.
        for (org.jdom2.Element rows : row) {
            String TRASTAT = rows.getChildText("TRASTAT");
            rows.getChildText("BILLNO");
            String BILSTAT = rows.getChildText("BILSTAT");
            String statusTxt = rows.getChildText("statusTxt");
            rows.getChildText("STT");
            // "000" maps to UNKNOWN without recording BILSTAT as the note status.
            if ("000".equals(TRASTAT)){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT,statusTxt);
            } else {
                // BILSTAT becomes the first note's status and is also stored as the code alongside
                // statusTxt. For example, TRASTAT A05 marks the notes SUCCESS with that row's
                // BILSTAT and statusTxt.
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
        // Returns the request's own list, which is the same list updated above.
        return bankNoteReceivableRequest.getNoteReceivableInfos();
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
