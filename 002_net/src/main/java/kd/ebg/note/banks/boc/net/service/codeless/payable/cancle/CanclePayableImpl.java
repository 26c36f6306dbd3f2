/*
 * Withdraws an earlier payable transaction with b2e0690, using only the first note of the request.
 * To pack the withdrawal it first needs the original transaction's serial (msgseq). pack gets it
 * through a nested doBussiness call, sending a b2e0703 request that QueryMsgSeqImpl builds from
 * the drawer account, draft number and obssid, and then picks the withdrawal type from
 * operationCode. parse reads the single reply row, replaces the note's obssid with the
 * withdrawal's own serial, and sets the note's state.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.utils.QueryMsgSeqImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * B2E0690 应付票据撤销：先按原交易的网银流水号查出票据标识号(b2e0703)，再申请撤回；批量中只取第一笔。
 */
public class CanclePayableImpl extends AbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0690";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销", "CanclePayableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest request, String extraParam) {
        // The login access is also held across the nested b2e0703 round trip, because that call
        // sits inside this try.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // An empty note list throws IndexOutOfBoundsException here, and finally still releases
            // the access.
            NotePayableInfo info = request.getNotePayableInfoList().get(0);
            // The test flag controls two things: it sends the fixed "testToken", and it skips the
            // b2e0703 lookup by sending msgseq "test".
            boolean test = "test".equals(EBContext.getContext().getBankLoginID());
            Element root = Packer.getHeader(test ? "testToken" : la.getToken(), getBizCode());
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-b2e0690-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            Element rq = JDomUtils.addChild(trn, "b2e0690-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
            String msgseq = test ? "test" : QueryMsgSeqImpl.parseMsg(
                    doBussiness(QueryMsgSeqImpl.generateSendMsg(info.getDrawerAccNo(), info.getBillNo(), info.getObssid())));
            JDomUtils.addChild(rq, "msgseq", msgseq);
            // 操作类型映射为银行的撤回类型
            String transtype;
            // Example: operationCode "03" sends transtype A7. An unmapped code such as "05" throws
            // a service exception before any message string is returned, and finally still
            // releases the access.
            if ("02".equals(info.getOperationCode())) {
                transtype = "A3";// 提示承兑
            } else if ("03".equals(info.getOperationCode())) {
                transtype = "A7";// 提示收票
            } else if ("10".equals(info.getOperationCode())) {
                transtype = "C2";
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应付票据不支持的撤销类型，请重新配置operationCode参数",
                        "CanclePayableImpl_1", "ebg-note-banks-boc-net"));
            }
            JDomUtils.addChild(rq, "transtype", transtype);
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        NotePayableInfo info = infos.get(0);
        Element trans = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset()).getChild("trans");
        Element trn = trans.getChild("trn-b2e0690-rs");
        // A reply without trn-b2e0690-rs is read as a trn-b2eerror-rs body, and its code and
        // message fail every note.
        if (trn == null) {
            Element status = trans.getChild("trn-b2eerror-rs").getChild("status");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, status.getChildTextTrim("rspcod"), status.getChildTextTrim("rspmsg"));
            return infos;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The token check runs before the overall code is acted on.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod, rspmsg);
            return infos;
        }
        Element rs = trn.getChild("b2e0690-rs");
        // Only the first b2e0690-rs row is read, matching the single note that was packed.
        String anotherRspcod = rs.getChild("status").getChildTextTrim("rspcod");
        String anotherRspmsg = rs.getChild("status").getChildTextTrim("rspmsg");
        // 撤回交易的流水号，供同步时查询
        info.setObssid(rs.getChildText("obssid"));
        info.setRspserialno(rs.getChildText("obssid"));
        // B001 and B266 mean submitted and B999 and B076 mean failed. Any other row code leaves
        // the note UNKNOWN.
        if ("B001".equals(anotherRspcod) || "B266".equals(anotherRspcod)) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, anotherRspcod, anotherRspmsg);
        } else if ("B999".equals(anotherRspcod) || "B076".equals(anotherRspcod)) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, anotherRspcod, anotherRspmsg);
        } else {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, anotherRspcod, anotherRspmsg);
        }
        return infos;
    }
}
