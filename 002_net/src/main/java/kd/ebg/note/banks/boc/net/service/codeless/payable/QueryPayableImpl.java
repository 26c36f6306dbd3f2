/*
 * Queries the bank with transaction b2e0703 for one payable draft and turns the reply into a
 * payment state on the request's infos. pack takes a login access, builds the XML request from the
 * account, the draft number and obssid, and releases the access in finally. parse reads the outer
 * status, then a nested status pair, and maps the codes to SUBMITED, FAIL, SUCCESS or UNKNOWN. On
 * success it stores the bank's msgseq on the first info and, unless the login ID is "test", runs
 * QueryPayableStatusImpl on the same request to fill in the draft's details.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable;

import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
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

public class QueryPayableImpl extends AbstractQueryNotePayableImpl {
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
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Posts to the same servlet path as QueryPayableStatusImpl; only the transaction code in
        // the header tells the two requests apart.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        // The access taken here is released in the finally block on every path, including when the
        // token lookup or the packing throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();
            String token;
            // A login ID of "test" swaps the real token for a fixed placeholder, but the lock is
            // still taken and released.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            // The header carries the token and the transaction code; trans, trn-b2e0703-rq and
            // b2e0703-rq are then nested under it in that order.
            Element root = Packer.getHeader(token, "b2e0703");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0703-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0703-rq");
            JDomUtils.addChild(rq, "actacn", bankNotePayableRequest.getAcnt().getAccNo());
            // Only the first info is packed, so an empty request throws
            // ArrayIndexOutOfBoundsException here.
            JDomUtils.addChild(rq, "draftno", infos[0].getBillNo());
            JDomUtils.addChild(rq, "obssid", infos[0].getObssid());

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }

    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        // Decodes with the same request charset that pack used to encode.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0703-rs");
        // This branch expects a trn-b2eerror-rs with a status child in place of the normal reply.
        if (trn == null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            // The bank's error code and message are recorded against the whole list as UNKNOWN,
            // not as FAIL.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        } else {
            Element status = trn.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            // The outer code goes to the login access's token check before any state is chosen.
            LoginAccessManager.searchLock().checkTokenValid(rspcod );
            if (!"B001".equals(rspcod)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
                return infos;
            } else {
                Element rs = trn.getChild("b2e0703-rs");
                List<Element> statusList = rs.getChildren("status");
                // The reply must hold at least two status children: the first carries the inner
                // rspcod and rspmsg, and the text of the second is the business code used below.
                Element another_status = statusList.get(0);
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_msg = another_status.getChildTextTrim("rspmsg");
                String code = statusList.get(1).getText();
                // Example: inner B053 with business code "B" gives FAIL, and B053 with any other
                // code gives UNKNOWN. B054 gives SUBMITED whatever the business code.
                if ("B054".equals(another_rspcod)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, another_rspcod, another_msg);
                } else if ("B053".equals(another_rspcod)) {
                    if ("B".equals(code)) {
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, another_rspcod, another_msg);
                    } else {
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, another_msg);
                    }
                } else if ("B999".equals(another_rspcod)) {
                    // 交易失败
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, another_msg);
                } else if ("B001".equals(another_rspcod)) {
                    //查询业务主状态
                    if (code.equals("A")) {
                        //正常
                        String msgseq = rs.getChildTextTrim("msgseq");
                        // Only the first info gets the reference. QueryPayableStatusImpl.pack
                        // sends it as msgseq, so it must be set before the status query below.
                        infos.get(0).setBankRefKey(msgseq);

                        // SUCCESS is recorded with code "A" and an empty message before the detail
                        // sync runs.
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, "");

                        QueryPayableStatusImpl impl = new QueryPayableStatusImpl();
                        // The status query works on this same request, and its parse writes the
                        // note status, amount, dates and other details onto the same first info.
                        if (!"test".equals(EBContext.getContext().getBankLoginID())) {
                            impl.doBiz(bankNotePayableRequest);
                        }
                    } else if (code.equals("B")) {
                        String rsltreason = rs.getChildTextTrim("rsltreason");
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, code, rsltreason);
                    } else if (code.equals("7")) {
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, code, "");
                    } else {
                        //进亚人工处理
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, "");

                    }
                }
                // An inner code other than B054, B053, B999 or B001 returns the infos without
                // setting any state on them.
                return infos;
            }
        }

    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
