/*
 * Sends the bank's auxiliary note queries over one connection path and reads their XML answers.
 * The b2e0114 and b2e0116 builders take a LoginAccess from LoginAccessManager.searchLock() and put
 * its token in the Packer header. They serialise the tree in the request charset and release the
 * login in a finally block, all before any network call. sendAndRecvMsg opens the connection,
 * writes the request and reads the reply as a string. parseMsgForRev and the tail of
 * sendAndRecvMsg0116 then pass the outer rspcod to checkTokenValid, require B001 and compare the
 * echoed memo with the caller's sequence.
 */
package kd.ebg.note.banks.boc.net.service.note.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 电票辅助交易：发送已组好的报文，以及提示类交易的回执查询(b2e0114)和签收记录明细查询(b2e0116)。
 */
public class NoteSendMsgHelper extends AbstractImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteSendMsgHelper.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Every message this helper sends goes to this one servlet path; the transaction code
        // given to Packer.getHeader is what tells b2e0114 and b2e0116 apart.
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Sends a packed message to the front-end and gives back its answer as received.
     */
    public String sendAndRecvMsg(String rqstStr) {
        // Any failure, from opening the connection through reading the reply, is rethrown wrapped
        // by EBExceiptionUtil.serviceException.
        try {
            IConnection conn = getConnection(getConnectionFactory());
            openConnection(conn);
            // The reply is read only after send has written the whole request. The input and
            // output streams close before the finally runs, and the finally closes the connection
            // even when send or recv throws.
            try (OutputStream out = getOutputStream(conn)) {
                send(out, rqstStr);
                try (InputStream in = getInputStream(conn)) {
                    return recv(in);
                }
            } finally {
                conn.closeConnection();
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 提示类交易回执查询(b2e0114)：按交易流水号(msgseq)和交易类型查询对方的签收回执。
     */
    public String sendAndRecvMsg0114(String msgseq, String transtype, String accNo) {
        // searchLock() takes the login of the current context. The finally releases it on every
        // path, including when packing throws.
        LoginAccess la = LoginAccessManager.searchLock();
        String rqstStr;
        try {
            Element root = Packer.getHeader(la.getToken(), "b2e0114");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0114-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0114-rq");
            // ibknum goes out empty; the receipt is identified by the account, the sequence of the
            // earlier application and its transaction type.
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", accNo);
            JDomUtils.addChild(rq, "msgseq", msgseq);
            JDomUtils.addChild(rq, "transtype", transtype);
            rqstStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
        // The send runs after the login is released, so the LoginAccess is not held while waiting
        // on the bank.
        return sendAndRecvMsg(rqstStr);
    }

    /**
     * Reads a b2e0114 receipt of an application (endorsement, discount, payment, pledge): gives the
     * counterparty's flag bacflg (empty while it has not signed) when the applicant's memo in the
     * receipt equals the sequence sent with the application, otherwise "noMatch".
     */
    public String parseMsgForRev(String rspStr, String sequence, String type) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trn = root.getChild("trans").getChild("trn-b2e0114-rs");
        // A reply without the b2e0114 response block gives noMatch instead of throwing.
        if (trn == null) {
            return "noMatch";
        }
        String rspcod = trn.getChild("status").getChildTextTrim("rspcod");
        // The outer code reaches checkTokenValid before any branch, so the login sees session
        // answers even when the result is noMatch.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        Element rs = trn.getChild("b2e0114-rs");
        // Both the transaction status and the record status must be B001. For example, an outer
        // B001 with an inner B002 gives noMatch.
        if (!"B001".equals(rspcod) || rs == null || !"B001".equals(rs.getChild("status").getChildTextTrim("rspcod"))) {
            return "noMatch";
        }
        Element applyinfo = rs.getChild("applyinfo");
        String memo = applyinfo == null ? null : applyinfo.getChildTextTrim("applymemo");
        logger.info("{}回执申请备注:{},本次流水:{}", type, memo, sequence);
        // A null sequence never matches, even when the receipt carries no memo either.
        if (sequence == null || !sequence.equals(memo)) {
            return "noMatch";
        }
        // A missing bacflg element becomes an empty string, the same as an unsigned counterparty,
        // so callers test for emptiness and not for null.
        String bacflg = rs.getChildTextTrim("bacflg");
        return bacflg == null ? "" : bacflg;
    }

    /**
     * 签收记录明细查询(b2e0116)：按签收记录的流水号查询，签收时上送的备注(memo)等于第一笔票据的流水(sequence)
     * 且票号相同时为"Match"，否则为"notMatch"。
     */
    public String sendAndRecvMsg0116(List<NoteReceivableInfo> infos, String msgseq) {
        // Only the first info is used, both for the request account and for the comparison; an
        // empty list throws IndexOutOfBoundsException here, before any login is taken.
        NoteReceivableInfo info = infos.get(0);
        LoginAccess la = LoginAccessManager.searchLock();
        String rqstStr;
        try {
            Element root = Packer.getHeader(la.getToken(), "b2e0116");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0116-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0116-rq");
            JDomUtils.addChild(rq, "ibknum", "");
            // The drawer account of that first note is sent as actacn.
            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
            JDomUtils.addChild(rq, "msgseq", msgseq);
            rqstStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
        // The reply is parsed here, with the same outer-code handling as parseMsgForRev but
        // without the inner status check.
        Element root = JDomUtils.string2Root(sendAndRecvMsg(rqstStr), RequestContextUtils.getCharset());
        Element trn = root.getChild("trans").getChild("trn-b2e0116-rs");
        if (trn == null) {
            return "notMatch";
        }
        String rspcod = trn.getChild("status").getChildTextTrim("rspcod");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        Element rs = trn.getChild("b2e0116-rs");
        if (!"B001".equals(rspcod) || rs == null) {
            return "notMatch";
        }
        // Both the sequence against memo and the bill number against draftno must agree. For
        // example, sequence S1 with memo S1 but another draftno gives notMatch. String.valueOf
        // turns a null bill number into the text "null", which matches only a draftno of that
        // text.
        boolean match = info.getSequence() != null && info.getSequence().equals(rs.getChildTextTrim("memo"))
                && String.valueOf(info.getBillNo()).equals(rs.getChildTextTrim("draftno"));
        return match ? "Match" : "notMatch";
    }
}
