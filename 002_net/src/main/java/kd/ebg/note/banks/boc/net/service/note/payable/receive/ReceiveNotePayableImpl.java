/*
 * Builds and reads the bank's b2e0108 XML exchange, which submits payable notes for receipt, and
 * maps each per-draft reply back onto the request's infos. pack takes a login session from
 * LoginAccessManager, writes a head with bank parameters and the session token, then writes one
 * b2e0108-rq per info, and releases the session in a finally block. parse checks the overall
 * status first and, only on B001, matches each b2e0108-rs to an info by draft number to set that
 * info's state. QueryReceiveNotePayableImpl is the default class for later status queries.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0108";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票(b2e0108)", "ReceiveNotePayableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // The session is taken before the try, so the finally releases it on every exit from the
        // try, including the exception from the size check.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {
            // The token goes into the head; parse later hands the bank's response code to
            // checkTokenValid on the session that searchLock returns.
            String token = loginAccess.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0108");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0108-rq");
            // A list of 51 infos is rejected before any b2e0108-rq is written, while exactly 50 is
            // accepted.
            if (infos.size() > 50) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不能超过50笔", "ReceiveNotePayableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            for (int i = 0; i < infos.size(); i++) {
                Element rq =JDomUtils.addChild(trn,"b2e0108-rq");
                JDomUtils.addChild(rq, "ibknum", infos.get(i).getDrawerBankCnaps());
                JDomUtils.addChild(rq, "actacn", infos.get(i).getDrawerAccNo());
                JDomUtils.addChild(rq, "draftno", infos.get(i).getBillNo());
                // Each info gets a fresh sequence, which is sent as memo and also stored on that
                // same info object, so the caller's list carries the value that was sent.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", sequence);
                infos.get(i).setSequence(sequence);
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // parse works on the request's own info objects and returns that same list with their
        // states updated.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // This runs on the whole document before the trans element is read.
        Parser.parserB2eError(root);

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0108-rs");
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // Any top-level code other than B001 marks every info in the request FAIL with that code
        // and message, and no per-draft elements are read.
        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL,rspcod,rspmsg);
        } else {
            List list = trn.getChildren("b2e0108-rs");
            int size = list.size();

            // Each response element is matched to the first info whose bill number equals its
            // draftno, and the break ends the search there. If two infos share a bill number, only
            // the first gets a state from that element, and infos with no matching element keep
            // the payment state they had.
            for(int i = 0; i < size;i++){
                Element rs = (Element) list.get(i);
                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");

                String obssid = rs.getChildTextTrim("obssid");
                String draftno = rs.getChildTextTrim("draftno");

                for(NotePayableInfo notePayableInfo :notePayableInfos){
                    notePayableInfo.setObssid(obssid);
                    if(draftno.equals(notePayableInfo.getBillNo())){
                        // B001 or B266 become SUBMITED and B999 becomes FAIL. Any other code,
                        // including a missing rspcod (null fails every equals check), becomes
                        // UNKNOWN.
                        if("B001".equals(another_rspcod) || "B266".equals(another_rspcod)){
                            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.SUBMITED,another_rspcod,another_rspmsg);
                        }else if("B999".equals(another_rspcod)){
                            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.FAIL,another_rspcod,another_rspmsg);
                        }else {
                            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.UNKNOWN,another_rspcod,another_rspmsg);
                        }
                        break;
                    }
                }
            }
        }
        return notePayableInfos;
    }
}
