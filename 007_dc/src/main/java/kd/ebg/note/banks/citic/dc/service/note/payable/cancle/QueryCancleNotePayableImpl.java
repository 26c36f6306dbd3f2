/*
 * Polls the bank for the outcome of a cancellation sent by CancleNotePayableImpl. pack repeats the
 * mapping from operation code to transaction type and waits until CheckStatus accepts the first
 * note's batch sequence id. It then builds the query with QueryReceivablePacker.packPay. parse
 * copies the bill number and bill status of each returned row onto the first note, and sets the
 * state of every note in the request from that row's TRASTAT.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.receivable.QueryReceivablePacker;
import kd.ebg.note.banks.citic.dc.service.note.status.CheckStatus;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The business code here is DLBCMSTK, the same action string QueryPayablePacker.packPay
        // writes, not the DLBCMACX code of the cancel itself.
        return "DLBCMSTK";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // match returns false for every note, whereas the submitting classes return true.
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        String code = infos.get(0).getOperationCode();
        String transtype = null;
        // This mapping has to match CancleNotePayableImpl.pack, because the query passes on the
        // transaction type the cancel sent. A code other than 02 or 03 gives a null type.
        if ("03".equals(code)) {
            transtype = "DLTSSPCX";
        } else if ("02".equals(code)) {
            transtype = "DLTSCDCX";
        }
//		检查交易唯一标识
        CheckStatus checkStatus = new CheckStatus();
        boolean flag = checkStatus.checkStatus(infos.get(0).getBankBatchSeqId());
        // A false check throws a service exception telling the user to query again later, so no
        // request is sent.
        if (flag) {

            // The batch sequence id is the same value the cancel sent as clientID.
            return QueryReceivablePacker.packPay(infos.get(0).getBankBatchSeqId(), transtype);
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询", "QueryCancleNotePayableImpl_0", "ebg-note-banks-citic-dc",
                    new Object[0]));
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // This branch is reached only on code AAAAAAA. There the response is read as a list
            // element holding row children.
            Element list = root.getChild("list");
            List<Element> rows = list.getChildren("row");
            // Every row rewrites the first note and the state of the whole list, so with several
            // rows the last row decides the result.
            for (Element row : rows) {
                String TRASTAT = row.getChildText("TRASTAT");
                String BILLNO = row.getChildText("BILLNO");
                String BILSTAT = row.getChildText("BILSTAT");
                String statusTxt = row.getChildText("statusTxt");
                notePayableInfos.get(0).setBillNo(BILLNO);
                notePayableInfos.get(0).setNoteStatus(BILSTAT);
                // Only "A11" counts as cancelled and "A04" as rejected; every other code stays
                // SUBMITED and the query keeps being repeated.
                if ("000".equals(TRASTAT)) {
                    // TRASTAT 000 gives UNKNOWN. As in the other branches, BILSTAT becomes the
                    // state code and statusTxt the message.
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                } else if ("A11".equals(TRASTAT)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, BILSTAT, statusTxt);

                } else if ("A04".equals(TRASTAT)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, BILSTAT, statusTxt);
                } else {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, BILSTAT, statusTxt);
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
