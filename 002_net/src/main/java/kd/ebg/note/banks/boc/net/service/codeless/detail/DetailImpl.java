/*
 * Lists paperless notes waiting for this account to sign, using the b2e0698 transaction, and
 * returns them as Detail objects. pack sends the account number, draft type and transaction type
 * under a login token. parse reads the overall status: B003 gives an empty list, and any other
 * code except B001 raises a service exception with the bank message. On B001 it maps each row
 * whose own code is B001 through NoteDetailImpl.toDetail. Every returned Detail gets the request's
 * transaction type as its business code.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.detail.NoteDetailImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * 无纸化待签收票据查询(b2e0698)：本账号待签收的票据（含子票区间），msgseq 作为签收时的银行参考号带回。
 */
public class DetailImpl extends AbstractNoteDetailImpl {

    @Override
    public String getDeveloper() {
        return "ebgdev";
    }

    @Override
    public String getBizCode() {
        return "b2e0698";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待签收票据查询", "DetailImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Reached through NoteDetailPretreat.getReplyClass only.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String extra) {
        // The access is taken before the try, so unavailableRelease in finally runs whether
        // building the message succeeds or throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // With bank login ID "test" the fixed token "testToken" is sent and the pooled token
            // is never read.
            String token = "test".equals(EBContext.getContext().getBankLoginID()) ? "testToken" : la.getToken();
            Element root = Packer.getHeader(token, getBizCode());
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-b2e0698-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0698-rq");
            JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());
            JDomUtils.addChild(rq, "drafttype", request.getBody().getDraftType());
            JDomUtils.addChild(rq, "transtype", request.getBody().getTranType());
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        List<Detail> result = new ArrayList<>();
        Element trn = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset()).getChild("trans").getChild("trn-b2e0698-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        // The overall code passes through the login access's token check before it is interpreted
        // below.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // B003 无数据，其他非 B001 报错
        if ("B003".equals(rspcod)) {
            return result;
        }
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(status.getChildTextTrim("rspmsg"));
        }
        for (Element rs : trn.getChildren("b2e0698-rs")) {
            // Rows whose own code is not B001 are dropped without notice, so three rows with one
            // failed give two Details.
            if ("B001".equals(rs.getChild("status").getChildTextTrim("rspcod"))) {
                Detail detail = NoteDetailImpl.toDetail(rs);
                detail.setBusinessCode(request.getBody().getTranType());
                result.add(detail);
            }
        }
        return result;
    }
}
