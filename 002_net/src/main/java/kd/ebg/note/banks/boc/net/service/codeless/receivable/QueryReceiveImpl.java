/*
 * Queries b2e0703 note information for a receivable and turns the bank's ECDS business state into
 * a payment state. pack sends the request account number with the bill number and obssid of the
 * first info. parse marks all infos UNKNOWN on the error block or a non-B001 outer code, and
 * otherwise reads the inner code and the ECDS state. When the inner code is B001 and the state is
 * A, it stores msgseq as the bank reference key, marks success and, outside the test login, runs
 * QueryReceiveStatusImpl on the same request.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable;

import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/*
 *
 *
 *查询票据信息
 * b2e0703
 */
public class QueryReceiveImpl extends AbstractQueryNoteReceivableImpl {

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
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extraParam) {
        // Taken before the try so the finally block releases it on every path, including
        // exceptions while building the XML.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {
            NoteReceivableInfo[] infos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
            /*
             * <b2e0703-rq>
             * <actacn>账号</actacn>
             * <draftno>票据号码</draftno>
             * <obssid>交易流水</obssid>
             * </b2e0703-rq>	查询票据信息
             */
            String token = null;
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = loginAccess.getToken();
            }

            // The biz code is written literally here, because getBizCode returns null.
            org.jdom2.Element root = Packer.getHeader(token, "b2e0703");

            org.jdom2.Element trans = JDomUtils.addChild(root, "trans");
            org.jdom2.Element trn = JDomUtils.addChild(trans, "trn-b2e0703-rq");
            // trn 的直接子元素
            org.jdom2.Element rq = JDomUtils.addChild(trn, "b2e0703-rq");


            // The account comes from the request's account rather than from an info; bill number
            // and obssid come only from the first info.
            JDomUtils.addChild(rq, "actacn", bankNoteReceivableRequest.getAcnt().getAccNo());
            JDomUtils.addChild(rq, "draftno", infos[0].getBillNo());
            JDomUtils.addChild(rq, "obssid", infos[0].getObssid());


            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }

    }


    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
        org.jdom2.Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        org.jdom2.Element trans = root.getChild("trans");
        org.jdom2.Element trn = trans.getChild("trn-b2e0703-rs");
        // The error block yields UNKNOWN rather than FAIL, so a failed query does not settle the
        // note's outcome.
        if (trn == null) {
            org.jdom2.Element b2eerror = trans.getChild("trn-b2eerror-rs");

            org.jdom2.Element status = b2eerror.getChild("status");
            // 在status元素之间的文件
            String rspcod = status.getChildTextTrim("rspcod");
            // 返回代码消息内容
            String rspmsg = status.getChildTextTrim("rspmsg");

            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }
        //错误代码错误消息内容
        org.jdom2.Element status = trn.getChild("status");
        // 在status元素之间的文件
        String rspcod = status.getChildTextTrim("rspcod");
        // 返回代码消息内容
        String rspmsg = status.getChildTextTrim("rspmsg");

        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // A non-B001 outer code likewise leaves the outcome open as UNKNOWN and stops parsing.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }
        org.jdom2.Element rs = trn.getChild("b2e0703-rs");
        // Two status children are read by position: the first holds rspcod and rspmsg, and the
        // text of the second is the ECDS state, so both must be present.
        List<Element> statusList = rs.getChildren("status");
        Element another_status = statusList.get(0);
        String another_rspcod = another_status.getChildTextTrim("rspcod");
        String another_msg = another_status.getChildTextTrim("rspmsg");
        //ECDS票据业务状态
        String code = statusList.get(1).getText();
        // B054 maps to SUBMITED; B053 fails only when the state is B, otherwise UNKNOWN; B999 maps
        // to UNKNOWN. B001 is decided by the state, and any other inner code leaves the infos
        // unchanged.
        if ("B054".equals(another_rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, another_rspcod, another_msg);
        } else if ("B053".equals(another_rspcod)) {
            if ("B".equals(code)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, another_rspcod, another_msg);
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, another_msg);
            }
        } else if ("B999".equals(another_rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, another_msg);
        } else if ("B001".equals(another_rspcod)) {
            if (code.equals("A")) {
                String msgseq = rs.getChildTextTrim("msgseq");
                // The key is stored on the first info before doBiz, because
                // QueryReceiveStatusImpl.pack sends infos[0].getBankRefKey() as the serial to
                // query.
                infos.get(0).setBankRefKey(msgseq);
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, "");
                QueryReceiveStatusImpl impl = new QueryReceiveStatusImpl();
                if (!"test".equals(EBContext.getContext().getBankLoginID())) {
                    // The follow-up query reuses this request, so the status and circulation
                    // fields it parses land on the same first info.
                    impl.doBiz(bankNoteReceivableRequest);
                }
            } else if (code.equals("B")) {
                // State B fails with the bank's rsltreason as message, state 7 counts as SUBMITED,
                // and any other state is UNKNOWN with that state as the code.
                String rsltreason = rs.getChildTextTrim("rsltreason");
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, code, rsltreason);
            } else if (code.equals("7")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, code, "");
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, "");
            }
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
