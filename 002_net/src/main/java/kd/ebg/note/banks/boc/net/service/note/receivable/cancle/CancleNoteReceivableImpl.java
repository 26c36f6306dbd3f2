/*
 * Submits a withdrawal request for receivable notes to the bank's B2E servlet and turns the reply
 * into payment states. The framework calls pack to build the request XML and posts it to the URI
 * set in configFactory. It then hands the response to parse. Later status checks go through
 * QueryCancleNoteReceivableImpl, named by defaultQueryClass.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.util.CancleNotePacker;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // Returning 1 puts one info in each request, which fits parse reading only the first
        // b2e0106-rs entry.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0106";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据申请撤回(b2e0106)", "CancleNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        CancleNotePacker cancleNotePacker = new CancleNotePacker();
        // All XML building, including the request head, is done by CancleNotePacker. pageTag is
        // not used.
        return cancleNotePacker.packReceivableCancleInfo(noteReceivableInfos);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0106-rs");
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The top-level code goes to the login lock's token check before any state is written.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // There are two status levels. The outer one in trn-b2e0106-rs covers the whole
        // transaction, and the inner per-entry status is read only when the outer code is B001.
        // Any other outer code marks every info UNKNOWN with the bank's code and message.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            List list = trn.getChildren("b2e0106-rs");
            // Only the first entry is read. The list must be non-empty, or get(0) throws.
            Element rs = (Element) list.get(0);
            Element anotherStatus = rs.getChild("status");

            String anotherRspcod = anotherStatus.getChildTextTrim("rspcod");
            String anotherRspmsg = anotherStatus.getChildTextTrim("rspmsg");

            if ("B001".equals(anotherRspcod)) {
                // An inner B001 gives SUBMITED, not SUCCESS, because the withdrawal has only been
                // handed to the bank; the final result comes from the query class. The bank
                // message is put into the localized template through %s.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, anotherRspcod, String.format(ResManager.loadKDString("%s撤回已提交到银行", "CancleNoteReceivableImpl_2", "ebg-note-banks-boc-net", new Object[0]), anotherRspmsg));
            } else {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, anotherRspcod, anotherRspmsg);
            }
        }
        return noteReceivableInfos;
    }
}
