/*
 * Follows up an issued note by querying b2e0113 with transaction type 001. The query is narrowed
 * by drawer account, payee name, draft type, a one-day due-date range and an exact amount. pack
 * accepts at most one note. parse finds this note among the returned records by the obssid stored
 * on it, and reads the second status element of that record as the bank's note state. Every error
 * of the query itself sets UNKNOWN, and FAIL comes only from bank state 04.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 出票结果查询：用 b2e0113（交易类型 001 出票）按出票人账号、到期日和金额查询，出票记录的网银流水号(obssid)
 * 与出票时银行返回的相同即为本笔，登记成功时带回票号。
 */
public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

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
        return ResManager.loadKDString("出票查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Always true, so this query is taken for any note offered to it.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // 出票时每笔一个批次，查询也只查一笔
            if (infos.size() > 1) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求最多为1笔", "QueryRegisterNotePayableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            NotePayableInfo info = infos.get(0);
            // There is no "test" login branch, so the pooled token is always sent.
            Element root = Packer.getHeader(la.getToken(), getBizCode());
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-b2e0113-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0113-rq");
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
            JDomUtils.addChild(rq, "draftno", "");
            JDomUtils.addChild(rq, "draweename", "");
            JDomUtils.addChild(rq, "acceptorname", "");
            // The payee is filtered by account name, not by account number.
            JDomUtils.addChild(rq, "toname", info.getPayeeAccName());
            JDomUtils.addChild(rq, "drafttype", info.getDraftType());
            JDomUtils.addChild(rq, "transtype", "001");
            Element datescope = JDomUtils.addChild(rq, "datescope");
            JDomUtils.addChild(datescope, "from", "");
            JDomUtils.addChild(datescope, "to", "");
            // With a due date, both from and to carry the same eight-digit day, so only that day
            // matches; a null due date sends both empty.
            String duedate = info.getDueDate() == null ? "" : info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
            JDomUtils.addChild(duedatescope, "from", duedate);
            JDomUtils.addChild(duedatescope, "to", duedate);
            // A null amount likewise sends an empty amount range.
            String amount = info.getAmount() == null ? "" : info.getAmount().toString();
            Element amountscope = JDomUtils.addChild(rq, "amountscope");
            JDomUtils.addChild(amountscope, "from", amount);
            JDomUtils.addChild(amountscope, "to", amount);
            // Only records 1 to 50 are requested, and no further page is fetched.
            JDomUtils.addChild(rq, "begnum", "1");
            JDomUtils.addChild(rq, "recnum", "50");
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * Only the record whose obssid is the note's decides: bank state 02 (registered) is success
     * with the note number, 04 is a refusal, anything else is still in progress. Without such a
     * record the note keeps its state.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        NotePayableInfo info = infos.get(0);
        Element trans = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset()).getChild("trans");
        Element trn = trans.getChild("trn-b2e0113-rs");
        // A trn-b2eerror-rs reply sets every note UNKNOWN with the error's code and message.
        if (trn == null) {
            Element status = trans.getChild("trn-b2eerror-rs").getChild("status");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, status.getChildTextTrim("rspcod"), status.getChildTextTrim("rspmsg"));
            return infos;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // A non-B001 overall code also gives UNKNOWN, not FAIL.
        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }
        // There is no break, so when several records share the note's obssid, the last one
        // decides.
        for (Element rs : trn.getChildren("b2e0113-rs")) {
            // A record without obssid becomes "null" and never matches; a note with a null obssid
            // matches no record.
            if (!String.valueOf(rs.getChildTextTrim("obssid")).equals(info.getObssid())) {
                continue;
            }
            // Each record is read as having two status elements: the first holds rspcod and
            // rspmsg, and the second's text is the bank state.
            List<Element> statusAll = rs.getChildren("status");
            String anotherRspcod = statusAll.get(0).getChildTextTrim("rspcod");
            String anotherRspmsg = statusAll.get(0).getChildTextTrim("rspmsg");
            String bankStatus = statusAll.get(1).getTextTrim();
            // A non-B001 record code gives UNKNOWN before the bank state is looked at.
            if (!"B001".equals(anotherRspcod)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, anotherRspcod, anotherRspmsg);
            } else if ("02".equals(bankStatus)) {
                info.setBillNo(rs.getChildTextTrim("draftno"));
                info.setNoteStatus("010004");
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, anotherRspcod, ResManager.loadKDString("出票已登记", "QueryRegisterNotePayableImpl_2", "ebg-note-banks-boc-net", new Object[0]));
            } else if ("04".equals(bankStatus)) {
                // The refusal reason is taken from the record's memo.
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, anotherRspcod, rs.getChildTextTrim("memo"));
            } else {
                // Any other bank state, such as 01 or 03, leaves the note SUBMITED with the
                // in-progress message.
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, anotherRspcod, ResManager.loadKDString("出票处理中", "QueryRegisterNotePayableImpl_3", "ebg-note-banks-boc-net", new Object[0]));
            }
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
