/*
 * Queries the bank for the result of a receivable cancellation that CancleNoteReceivableImpl
 * submitted. pack sends a query only after CheckStatus accepts the first info's batch sequence id.
 * It maps the operation code to the same transaction type the cancel request used and passes it to
 * QueryReceivablePacker as reqCode. parse throws on a non-success response code. Otherwise it sets
 * payment state and note status from each returned row by TRASTAT.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.cancle;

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

public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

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
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The readiness check on the first info's batch sequence id decides whether a query is
        // built. When it returns false, a service exception asks the caller to query again later.
        boolean flag = new CheckStatus().checkStatus(noteReceivableInfos.get(0).getBankBatchSeqId());
        if (flag) {
            // transtype starts empty rather than null, so an unmapped operation code still sends
            // an empty reqCode.
            String transtype = "";
            // This table follows the transtype mapping in CancleNoteReceivableImpl.pack.
            String code = noteReceivableInfos.get(0).getOperationCode();
            if("03".equals(code)){
                transtype = "DLTSSPCX";
            }
            else if("10".equals(code)){
                transtype = "DLBSZRCX";
            }
            else if("17".equals(code)){
                transtype = "DLBOZHCX";
            }
            else if("18".equals(code)){
                transtype = "DLZHYACX";
            }
            else if("19".equals(code)){
                transtype = "DLZYJCCX";
            }
            else if("20".equals(code)){
                transtype = "DLTSFKCX";
            }
            else if("23".equals(code)){
                transtype = "DLTYQCCX";
            }
            else if("11".equals(code) || "15".equals(code)){
                transtype = "DLTIEXCX";
            }
            else if("02".equals(code)){
                transtype = "DLTSCDCX";
            }

            // clientID is the same batch sequence id that the cancel request sent, which lets the
            // bank match the query to that transaction.
            return QueryReceivablePacker.packPay(noteReceivableInfos.get(0).getBankBatchSeqId(), transtype);
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询",
                    "QueryCancleNoteReceivableImpl_0",
                    "ebg-note-banks-citic-dc",
                    new Object[0]));
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // A non-success code fails the whole query, with the bank's message formatted into the
        // localized text. The payable revocation query instead sets UNKNOWN.
        if(!"AAAAAAA".equals(rsp.getResponseCode())){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应异常:%s",
                    "QueryCancleNoteReceivableImpl_2",
                    "ebg-note-banks-citic-dc",
                    new Object[0]), rsp.getResponseMessage()));
        } else {
            // The success response is expected to hold a list element with row children. Each row
            // rewrites the state of the whole info list, so the last row decides the outcome.
            Element list = root.getChild("list");
            List<Element> rows = list.getChildren("row");
            for (Element object : rows) {
                String TRASTAT = object.getChildText("TRASTAT");
                String BILLNO = object.getChildText("BILLNO");
                String BILSTAT = object.getChildText("BILSTAT");
                String statusTxt = object.getChildText("statusTxt");
                String STT = object.getChildText("STT");
                // TRASTAT 000 gives UNKNOWN and leaves the note status alone. Otherwise the first
                // info takes BILSTAT as its note status, and A11 gives SUCCESS, A04 gives FAIL and
                // anything else gives UNKNOWN. For example, TRASTAT A04 with BILSTAT 000002 gives
                // FAIL with note status 000002.
                if ("000".equals(TRASTAT)) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                } else {
                    noteReceivableInfos.get(0).setNoteStatus(BILSTAT);
                    if (TRASTAT.equals("A11")) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, BILSTAT, statusTxt);
                    } else if (TRASTAT.equals("A04")) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, BILSTAT, statusTxt);
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                    }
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
