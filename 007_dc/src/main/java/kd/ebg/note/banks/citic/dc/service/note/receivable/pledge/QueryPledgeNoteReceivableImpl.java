/*
 * Queries the outcome of a pledge submission and turns the bank's transaction state into a final
 * state on the request's notes. pack builds the query only after CheckStatus confirms the first
 * note's batch sequence id, passing the submitted action DLZHYASQ to QueryReceivablePacker. parse
 * throws on any reply code other than "AAAAAAA". It then reads each row of the reply's list and
 * maps TRASTAT to SUCCESS, FAIL or UNKNOWN, using the same table as the payment query.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.pledge;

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

public class QueryPledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NoteReceivableInfo querNoteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // When CheckStatus returns false, no query is built and a service exception tells the
        // caller to query again later; an empty note list fails at get(0).
        boolean flag = new CheckStatus().checkStatus(noteReceivableInfos.get(0).getBankBatchSeqId());
        if (flag) {
            return QueryReceivablePacker.packPay(noteReceivableInfos.get(0).getBankBatchSeqId(), "DLZHYASQ");
        } else {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询",
                            "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]));
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);

        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // A rejected reply throws with the bank's message, so this call changes no note state; a
        // null message turns into the text "null".
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException("" + rsp.getResponseMessage());
        }
        Element list = root.getChild("list");

        List<Element> rows = list.getChildren("row");
        // Each row overwrites the state of all notes, so the last row wins; an empty list leaves
        // the notes untouched.
        for (Element row : rows) {
            String TRASTAT = row.getChildText("TRASTAT");
            String BILLNO = row.getChildText("BILLNO");
            String BILSTAT = row.getChildText("BILSTAT");
            String statusTxt = row.getChildText("statusTxt");
            String STT = row.getChildText("STT");
            // TRASTAT "000" gives UNKNOWN without touching the note status; in every branch,
            // BILSTAT and statusTxt are stored as the code and message.
            if ("000".equals(TRASTAT)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
            } else {
                // Other codes first copy BILSTAT into the first note's status; for example "A08"
                // gives FAIL, "A05" gives SUCCESS, and an unlisted "A03" gives UNKNOWN.
                noteReceivableInfos.get(0).setNoteStatus(BILSTAT);
                if (TRASTAT.equals("A05")) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, BILSTAT,
                            statusTxt);
                } else if (TRASTAT.equals("A04") || TRASTAT.equals("A06") || TRASTAT.equals("A09") || TRASTAT.equals("A08") || TRASTAT.equals("A10")) {
                    // The failing set is exactly A04, A06, A08, A09 and A10; any code added to the
                    // bank's list must be added here too, or it will fall through to UNKNOWN.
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
