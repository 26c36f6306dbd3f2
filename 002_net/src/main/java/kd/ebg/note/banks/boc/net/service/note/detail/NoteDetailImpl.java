/*
 * Runs three note queries through one b2e0112 transaction, chosen by the request header's sub
 * business type: reply, hold or info. pack maps the type to a bank query type and sends a note
 * number only for info. parse keeps each row whose own code is B001 and converts it with the
 * static toDetail, which DetailImpl also uses for its b2e0698 rows. For info, each Detail is then
 * filled with endorsement data from a separate EndorseInfoImpl call, and a failure there only
 * flags that Detail.
 */
package kd.ebg.note.banks.boc.net.service.note.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * 电票查询(b2e0112)：待签收(reply)、持有(hold)和单张票面(info)三类查询共用一个交易，按查询类型区分；
 * 单张票面查询再用 b2e0287 带回背书信息。
 */
public class NoteDetailImpl extends AbstractNoteDetailImpl {

    /**
     * Used only to log failed endorsement lookups in parse.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    /** 每页笔数 */
    private static final int PAGE_SIZE = 50;

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0112";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电票查询(b2e0112)", "NoteDetailImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Reached through OldNoteDetailPretreat only.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        String subBizType = request.getHeader().getSubBizType();
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // There is no "test" login branch here, so the pooled token is always sent.
            Element root = Packer.getHeader(la.getToken(), getBizCode());
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-b2e0112-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0112-rq");
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());
            // 01 待签收 02 持有 03 票面
            JDomUtils.addChild(rq, "querytype", "reply".equals(subBizType) ? "01" : "hold".equals(subBizType) ? "02" : "03");
            JDomUtils.addChild(rq, "draftno", "info".equals(subBizType) ? request.getBody().getNoteNo() : "");
            JDomUtils.addChild(rq, "drafttype", request.getBody().getDraftType());
            JDomUtils.addChild(rq, "transtype", request.getBody().getTranType());
            // 持有票据按请求的页码取一页，其他从第一笔起
            int page = "hold".equals(subBizType) ? Math.max(request.getBody().getPageNum(), 1) : 1;
            JDomUtils.addChild(rq, "begnum", String.valueOf((page - 1) * PAGE_SIZE + 1));
            JDomUtils.addChild(rq, "recnum", String.valueOf(PAGE_SIZE));
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        List<Detail> result = new ArrayList<>();
        Element trans = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset()).getChild("trans");
        Element trn = trans.getChild("trn-b2e0112-rs");
        // Without trn-b2e0112-rs the reply is read as a trn-b2eerror-rs body, and its message is
        // thrown as a service exception.
        if (trn == null) {
            Element status = trans.getChild("trn-b2eerror-rs").getChild("status");
            throw EBExceiptionUtil.serviceException(status.getChildTextTrim("rspmsg"));
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        // The token check runs before the code is interpreted.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // B003 无数据
        if ("B003".equals(rspcod)) {
            return result;
        }
        // Any other non-B001 code fails the whole query with the bank message.
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(status.getChildTextTrim("rspmsg"));
        }
        for (Element rs : trn.getChildren("b2e0112-rs")) {
            if (!"B001".equals(rs.getChild("status").getChildTextTrim("rspcod"))) {
                continue;
            }
            Detail detail = toDetail(rs);
            detail.setBusinessCode(request.getBody().getTranType());
            // For info, one endorsement query is sent per kept row inside this loop, using the
            // row's note number and the request account.
            if ("info".equals(request.getHeader().getSubBizType())) {
                try {
                    detail.setNoteSidesInfo(new EndorseInfoImpl().getMessage(detail.getNoteNo(), request.getAcnt().getAccNo()));
                } catch (Exception e) {
                    logger.info("查询背面信息失败，票号{}，异常信息{}", detail.getNoteNo(), e.getMessage(), e);
                    detail.setIsNoteSidesError("Y");
                }
            }
            result.add(detail);
        }
        return result;
    }

    /**
     * One note of a B2E note list: its face, parties, state and, for notes awaiting signature, the
     * serial (msgseq) of the transaction to sign as bank reference key.
     */
    public static Detail toDetail(Element rs) {
        // getChildTextTrim gives null for an absent element, so a missing leaf leaves that Detail
        // field null.
        Detail detail = new Detail();
        detail.setNoteNo(rs.getChildTextTrim("draftno"));
        detail.setDraftType(rs.getChildTextTrim("drafttype"));
        detail.setAmount(rs.getChildTextTrim("amount"));
        detail.setIssueDate(rs.getChildTextTrim("date"));
        detail.setDueDate(rs.getChildTextTrim("duedate"));
        detail.setTransferFlag(rs.getChildTextTrim("transferflg"));
        detail.setSubRange(rs.getChildTextTrim("scbintvl"));
        detail.setNoteStatus(rs.getChildTextTrim("draftstatus"));
        detail.setBankRefKey(rs.getChildTextTrim("msgseq"));
        // The drawee block fills the drawer fields, and toactn fills the payee fields.
        Element drawee = rs.getChild("drawee");
        detail.setDrawerAccNo(drawee.getChildTextTrim("actacn"));
        detail.setDrawerAccName(drawee.getChildTextTrim("actnam"));
        detail.setDrawerCnapsCode(drawee.getChildTextTrim("ibknum"));
        Element acceptor = rs.getChild("acceptor");
        detail.setAcceptorAccNo(acceptor.getChildTextTrim("actacn"));
        detail.setAcceptorAccName(acceptor.getChildTextTrim("actnam"));
        detail.setAcceptorCnapsCode(acceptor.getChildTextTrim("ibknum"));
        Element toactn = rs.getChild("toactn");
        detail.setPayeeAccNo(toactn.getChildTextTrim("actacn"));
        detail.setPayeeAccName(toactn.getChildTextTrim("actnam"));
        detail.setPayeeCnapsCode(toactn.getChildTextTrim("ibknum"));
        return detail;
    }
}
