/*
 * Polls the bank for the outcome of a DLTSSPSQ request sent by ReceiveNotePayableImpl, which
 * returns this class from defaultQueryClass. pack builds no query until CheckStatus returns true
 * for the first item's bank batch sequence id, then leaves the XML to QueryReceivablePacker under
 * the same action code. parse reads the response root and maps each returned row's TRASTAT to a
 * payment state. Bill number and note status are written to the first NotePayableInfo only, while
 * payment state is written to every item in the list.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.receive;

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

public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLTSSPSQ";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String tranSeqId) {
        List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();
        // Only the first item's bank batch sequence id is checked. When CheckStatus returns false,
        // no packet is built and the caller gets a service exception asking to query again later.
        boolean flag = new CheckStatus().checkStatus(notePayableInfoList.get(0).getBankBatchSeqId());
        if (flag) {
            return QueryReceivablePacker.packPay(notePayableInfoList.get(0).getBankBatchSeqId(), "DLTSSPSQ");
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-citic-dc"));
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspMsg) {
        List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();

        String charset = RequestContextUtils.getCharset();
        Element element = JDomUtils.string2Root(rspMsg, charset);
        // ParserProxy takes the response code from the parsed root. Any code other than AAAAAAA,
        // including none, sets UNKNOWN with the bank's code and message, so a failed query never
        // marks the items failed.
        BankResponse error = ParserProxy.parseResponeCode(element);
        if (!"AAAAAAA".equals(error.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.UNKNOWN, error.getResponseCode(), error.getResponseMessage());
        } else {

            Element list = element.getChild("list");
            List<Element> rows = list.getChildren("row");
            // Each row overwrites the first item's bill number and note status and resets the
            // state of every item, so with several rows the last row decides. With no rows the
            // list comes back unchanged.
            for (Element object : rows) {
                String TRASTAT = object.getChildText("TRASTAT");
                String BILLNO = object.getChildText("BILLNO");
                String BILSTAT = object.getChildText("BILSTAT");
                String statusTxt = object.getChildText("statusTxt");

                notePayableInfoList.get(0).setBillNo(BILLNO);
                notePayableInfoList.get(0).setNoteStatus(BILSTAT);


                // TRASTAT 000 keeps UNKNOWN, A05 gives SUCCESS, A04, A06, A08, A09 and A10 give
                // FAIL, and any other code gives SUBMITED. In each case BILSTAT and statusTxt
                // become the state code and message.
                if ("000".equals(TRASTAT)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                } else if (TRASTAT.equals("A05")) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.SUCCESS, BILSTAT, statusTxt);
                } else if (TRASTAT.equals("A04") || TRASTAT.equals("A06") || TRASTAT.equals("A09") || TRASTAT.equals("A08") || TRASTAT.equals("A10")) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.FAIL, BILSTAT, statusTxt);
                } else {
                    EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.SUBMITED, BILSTAT, statusTxt);
                }
            }
        }

        return notePayableInfoList;
    }

}
