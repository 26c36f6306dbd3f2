/*
 * Queries the bank with transaction b2e0697 for the status and details of one payable note, using
 * the drawer account and the bank reference stored earlier by QueryPayableImpl. pack maps the
 * info's sub-business type to a transtype code and throws on any type it does not know. parse
 * throws a service exception when the reply block is missing, when the outer code is not B001, or
 * when any inner code is neither B001 nor B054. Otherwise it copies the status, circulation
 * status, type, number, amount, dates and other fields from each b2e0697-rs onto the first info of
 * the request.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryPayableStatusImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The same code serves as the header transaction code in pack and matches the trn-b2e0697
        // element names.
        return "b2e0697";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付同步", "QueryPayableStatusImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {

        // The access is released in finally, including when an unsupported sub-business type
        // throws below.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();
            // Only the first info is queried; an empty list throws IndexOutOfBoundsException.
            NotePayableInfo info = notePayableInfoList.get(0);
            String token;
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            // Each branch either sets a code or throws, so an empty transtype is never sent.
            // Example: remit_accept gives 002 and remit_cancle gives 032. A null sub-business type
            // throws NullPointerException at the first equals.
            String type = "";
            if (info.getSubBizType().equals("remit_register")) {
                type = "001";
            } else if (info.getSubBizType().equals("remit_accept")) {
                type = "002";
            } else if (info.getSubBizType().equals("remit_receive")) {
                type = "003";
            } else if (info.getSubBizType().equals("remit_cancle")) {
                type = "032";
            } else if (info.getSubBizType().equals("remit_revocation")) {
                type = "004";
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应付票据未实现的类型，请检查业务类型是否输入正确", "QueryPayableStatusImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            Element root = Packer.getHeader(token, getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0697-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0697-rq");
            // Uses the info's drawer account, whereas QueryPayableImpl sends the request's account
            // number.
            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
            // msgseq is the bank reference that QueryPayableImpl.parse stored from the b2e0703
            // reply, so that call must come first.
            JDomUtils.addChild(rq, "msgseq", info.getBankRefKey());
            JDomUtils.addChild(rq, "transtype", type);

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }


    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfoList.get(0);

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0697-rs");
        // A missing trn-b2e0697-rs always ends in a service exception with a fixed message; no
        // payment state is set on this path.
        if (trn == null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            b2eerror.getChild("status");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据状态时银行返回内容为空", "QueryPayableStatusImpl_2", "ebg-note-banks-boc-net", new Object[0]));
        }else{
            Element status = trn.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            // The outer code goes to the token check before it is compared.
            LoginAccessManager.searchLock().checkTokenValid(rspcod );
            if (!"B001".equals(rspcod)) {
                //交易异常
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据状态时银行返回外层状态码错误", "QueryPayableStatusImpl_3", "ebg-note-banks-boc-net", new Object[0]));
            }
            List list = trn.getChildren("b2e0697-rs");
            int size = list.size();
            Element rs;
            // Every iteration writes into the same first info, so when there are several
            // b2e0697-rs elements the last one's values are the ones kept.
            for (int i = 0; i < size; i++) {
                //一笔票据为一个b2e0697-rs
                rs = (Element) list.get(i);
                List<Element> inner_status = rs.getChildren("status");
                String another_rspcod = inner_status.get(0).getChildTextTrim("rspcod");
                // Only B001 and B054 are accepted. Any other code aborts the whole parse, even
                // after earlier elements have already been copied onto the info.
                if (!"B001".equals(another_rspcod) && !"B054".equals(another_rspcod)) {
                    //交易异常
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据状态时银行返回内层状态码错误", "QueryPayableStatusImpl_4", "ebg-note-banks-boc-net", new Object[0]));
                }
                // The text of the second status child is stored unchanged as the note status.
                String noteStatus = inner_status.get(1).getText();
                notePayableInfo.setNoteStatus(noteStatus);
                // getChildTextTrim returns null when the child element is absent, so these setters
                // may receive null.
                String blcrclsts = rs.getChildTextTrim("blcrclsts");
                notePayableInfo.setCirStatus(blcrclsts);
                String drafttype = rs.getChildTextTrim("drafttype");
                notePayableInfo.setDraftType(drafttype);
                String draftno = rs.getChildTextTrim("draftno");
                notePayableInfo.setBillNo(draftno);
                String amount = rs.getChildTextTrim("amount");
                // Amount, date and due date are only set when non-empty, so earlier values survive
                // blank fields. Non-numeric amount text throws NumberFormatException.
                if (StringUtils.isNotEmpty(amount)) {
                    notePayableInfo.setAmount(new BigDecimal(amount));
                }
                String date = rs.getChildTextTrim("date");
                if (StringUtils.isNotEmpty(date)) {
                    notePayableInfo.setBookingDate(LocalDateUtil.parserDate(date));
                }
                String duedate = rs.getChildTextTrim("duedate");
                if (StringUtils.isNotEmpty(duedate)) {
                    notePayableInfo.setDueDate(LocalDateUtil.parserDate(duedate));
                }
                String transferflg = rs.getChildTextTrim("transferflg");
                notePayableInfo.setTransferFlag(transferflg);
                String memo = rs.getChildTextTrim("memo");
                notePayableInfo.setExplanation(memo);
                String scbintvl = rs.getChildTextTrim("scbintvl");
                notePayableInfo.setSubRange(scbintvl);
            }
        }



        // Returns the request's own list; only its first element has been changed.
        return notePayableInfoList;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
