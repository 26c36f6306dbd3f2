/*
 * Polls the bank for the result of an acceptance submitted by AcceptNotePayableImpl. pack builds
 * no query until CheckStatus confirms the first note's batch sequence id, then builds it with
 * QueryReceivablePacker.packPay using the same DLTSCDSQ code. parse copies the bill number and
 * bill status of each returned row onto the first note. It then maps that row's transaction status
 * onto the payment state of every note in the request.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.accept;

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

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl{
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLTSCDSQ";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
//		检查交易唯一标识
        CheckStatus checkStatus = new CheckStatus();
        // The check uses the same batch sequence id that AcceptNotePayableImpl sent as clientID.
        boolean flag = checkStatus.checkStatus(infos.get(0).getBankBatchSeqId());
        // A false check throws instead of returning a query string, so the caller gets a service
        // exception asking it to query again later.
        if (flag) {
            return QueryReceivablePacker.packPay(infos.get(0).getBankBatchSeqId(),"DLTSCDSQ");
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-citic-dc",
                    new Object[0]));
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        if (!"AAAAAAA".equals(rsp.getResponseCode())){
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }else{
            // This branch is reached only on code AAAAAAA. There the response is read as a list
            // element holding row children.
            Element list = root.getChild("list");
            List<Element> rows = list.getChildren("row");
            // Each row overwrites the same first note and resets the state of the whole list, so
            // with several rows the last row decides the result.
            for (Element row : rows) {
                String TRASTAT = row.getChildText("TRASTAT");
                String BILLNO = row.getChildText("BILLNO");
                String BILSTAT = row.getChildText("BILSTAT");
                String statusTxt = row.getChildText("statusTxt");
                infos.get(0).setBillNo(BILLNO);
                infos.get(0).setNoteStatus(BILSTAT);
                // TRASTAT 000 gives UNKNOWN, A05 gives SUCCESS, and A04, A06, A08, A09 and A10
                // give FAIL. Any other code leaves the notes SUBMITED. For example, a row with
                // TRASTAT A06 marks every note FAIL, with BILSTAT as the code and statusTxt as the
                // message.
                if ("000".equals(TRASTAT)){
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                }else if (TRASTAT.equals("A05")){
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILSTAT, statusTxt);
                }else if (TRASTAT.equals("A04") || TRASTAT.equals("A06") || TRASTAT.equals("A09") || TRASTAT.equals("A08") || TRASTAT.equals("A10") ){
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, BILSTAT, statusTxt);
                }else {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, BILSTAT, statusTxt);
                }

            }
        }
        return infos;

    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
