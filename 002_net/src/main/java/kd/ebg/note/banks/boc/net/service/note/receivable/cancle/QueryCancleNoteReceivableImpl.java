/*
 * Queries the bank for the outcome of a receivable note withdrawal (transaction b2e0113) and maps
 * the answer onto the infos' payment states. pack builds the query through QueryNoteStatus with
 * the code "032" and the request account number. parse reads either an error block or a list of
 * result entries. Only an accepted entry in bank state "03" yields SUCCESS. Other entries set
 * UNKNOWN, except those in state "04", which are skipped.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.QueryNoteStatus;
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
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用撤回申请查询", "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        String accno = request.getAcnt().getAccNo();
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The discount query calls the same packer with "011". Here "032" is passed along with the
        // account number.
        return new QueryNoteStatus().queryNoteReceivableStatusPacker(noteReceivableInfos, "032", accno);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0113-rs");
        // When the bank answers with trn-b2eerror-rs instead of the expected block, its code and
        // message are copied onto every info as UNKNOWN and parsing stops. The token check below
        // is not reached on this path.
        if (trn == null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return noteReceivableInfos;
        }
        Element status = trn.getChild("status");
        String rspcod = "";
        String rspmsg = "";

        // A missing status leaves rspcod empty. That fails the B001 test below and marks all infos
        // UNKNOWN with an empty code.
        if (status != null) {
            rspcod = status.getChildTextTrim("rspcod");
            rspmsg = status.getChildTextTrim("rspmsg");
        }

        trn.getChildTextTrim("totalnum");

        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            List list = trn.getChildren("b2e0113-rs");
            int size = list.size();

            for (int i = 0; i < size; i++) {
                Element rs = (Element) list.get(i);
                // Each entry carries two status children. The first holds rspcod and rspmsg; the
                // raw text of the second is the bank-side state of the withdrawal. An entry with
                // fewer than two makes get(1) throw.
                List<Element> statusAll = rs.getChildren("status");
                Element status01 = statusAll.get(0);
                Element status02 = statusAll.get(1);
                String bankStatue = status02.getText();

                String another_rspcod = status01.getChildTextTrim("rspcod");
                String another_rspmsg = status01.getChildTextTrim("rspmsg");

                // Entries in state "04" are skipped and leave the infos as they were. Otherwise,
                // an inner code other than B001 gives UNKNOWN, state "03" gives SUCCESS, and any
                // other state gives UNKNOWN with a processing message. Each call updates the whole
                // list, so the last entry not in state "04" decides. For example, entries in
                // states 03 then 02 end as UNKNOWN.
                if (!"04".equals(bankStatue)) {
                    if (!"B001".equals(another_rspcod)) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                    } else if ("03".equals(bankStatue)) {
                        // The outer rspcod, which is B001 on this path, is stored as the code
                        // together with the localized success text.
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, rspcod, ResManager.loadKDString("撤销成功", "QueryCancleNoteReceivableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, ResManager.loadKDString("撤销处理中", "QueryCancleNoteReceivableImpl_2", "ebg-note-banks-boc-net", new Object[0]));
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
