/*
 * Queries the bank for the outcome of a payable-note revocation that RevocationNotePayableImpl
 * submitted; that class names this one as its default query class. pack sends a status query only
 * after CheckStatus accepts the first info's bank batch sequence id. The query is built by
 * QueryReceivablePacker with reqCode DLWYTHSQ. parse turns the bank's rows into a payment state,
 * bill number and note status on the request's info list, which it returns.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.revocation;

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

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {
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
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // Only the first info's bank batch sequence id is checked and queried. An empty info list
        // makes get(0) throw IndexOutOfBoundsException.
        boolean flag = new CheckStatus().checkStatus(infos.get(0).getBankBatchSeqId());
        if(flag) {
            // The reqCode DLWYTHSQ is the action that RevocationNotePayableImpl.pack sends, so the
            // query looks for the revocation submitted under the same clientID.
            return QueryReceivablePacker.packPay(infos.get(0).getBankBatchSeqId(), "DLWYTHSQ");
        }else{
            // When the check fails, no request is built. The service exception carries a localized
            // message asking the caller to query again later.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询",
                    "QueryRevocationNotePayableImpl_0",
                    "ebg-note-banks-citic-dc",
                    new Object[0]));
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // A code other than AAAAAAA does not throw. Every info is set to UNKNOWN with the bank's
        // own code and message.
        if(!"AAAAAAA".equals(rsp.getResponseCode())){
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element list = root.getChild("list");
            List<Element> rows = list.getChildren("row");
            for (Element object : rows) {
                String TRASTAT = object.getChildText("TRASTAT");
                String BILLNO = object.getChildText("BILLNO");
                String BILSTAT = object.getChildText("BILSTAT");
                String statusTxt = object.getChildText("statusTxt");
                // Each row overwrites the bill number and note status of the first info, so with
                // several rows the last row's values remain. Each row's state is applied to the
                // whole list.
                infos.get(0).setBillNo(BILLNO);
                infos.get(0).setNoteStatus(BILSTAT);
                // TRASTAT 000 is checked first and gives UNKNOWN whatever BILSTAT is. Otherwise
                // BILSTAT 000002 gives SUCCESS and any other value gives SUBMITED; for example,
                // TRASTAT 001 with BILSTAT 000002 gives SUCCESS.
                if ("000".equals(TRASTAT)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                } else if ("000002".equals(BILSTAT)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILSTAT, statusTxt);
                } else {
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
