/*
 * Runs the b2e0697 transaction status query for a receivable note; QueryReceiveImpl calls it after
 * storing the bank reference key. pack hands the sub biz type, account number and bank reference
 * key of the first info to PackUtils.packQuery. parse throws a service exception on the error
 * block, on a non-B001 outer code, or on any item whose inner code is not B001 or B054. Otherwise
 * it records note status and circulation status on the first info and marks it FAIL only when the
 * flow result is SU01. It never sets success or submitted itself.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.codeless.utils.PackUtils;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/*
 *
 *查询票据交易状态 b2e0697
 */
public class QueryReceiveStatusImpl
        extends AbstractQueryNoteReceivableImpl {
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
        // Only the first info is queried, and its bank reference key must already hold the msgseq
        // from the b2e0703 reply.
        NoteReceivableInfo[] infos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        // 上送账号及b2e0703返回的票据流水号
        return PackUtils.packQuery(infos[0].getSubBizType(), bankNoteReceivableRequest.getAcnt().getAccNo(),
                infos[0].getBankRefKey());
    }

    /*
     * <b2e0697-rs>
     * <status>
     * <rspcod>返回码</rspcod>
     * <rspmsg>返回信息</rspmsg>
     * </status>
     * </b2e0697-rs>
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // Every result item writes onto this first info, so with several items the last one's
        // statuses remain.
        NoteReceivableInfo info = infos.get(0);
        org.jdom2.Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        org.jdom2.Element trans = root.getChild("trans");
        org.jdom2.Element trn = trans.getChild("trn-b2e0697-rs");

        // Without a b2e0697-rs the call ends in an exception instead of a payment state, leaving
        // the info's state as it was.
        if (trn == null) {
            trans.getChild("trn-b2eerror-rs");
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("查询票据状态时银行返回内容为空", "QueryReceiveStatusImpl_0",
                            "ebg-note-banks-boc-net", new Object[0]));

        }
        //错误代码错误消息内容
        org.jdom2.Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");//在status元素之间的文件

        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // A non-B001 outer code also throws, after the login access has seen the code.
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("查询票据状态时银行返回外层状态码错误", "QueryReceiveStatusImpl_1",
                            "ebg-note-banks-boc-net", new Object[0]));
        } else {

            List list = trn.getChildren("b2e0697-rs");

            int size = list.size();
            for (int i = 0; i < size; i++) {
                org.jdom2.Element rs = (org.jdom2.Element) list.get(i);

                List<Element> inner_status = rs.getChildren("status");
                String another_rspcod = inner_status.get(0).getChildTextTrim("rspcod");
                String another_rspmsg = inner_status.get(0).getChildTextTrim("rspmsg");
                // Inner B001 or B054 is accepted; the second status element's text is taken as the
                // note status, so both status elements must be present.
                if ("B001".equals(another_rspcod) || "B054".equals(another_rspcod)) {
                    //票据状态
                    String noteStatus = inner_status.get(1).getText();
                    info.setNoteStatus(noteStatus);
                    //汇票流通状态
                    String blcrclsts = rs.getChildTextTrim("blcrclsts");
                    info.setCirStatus(blcrclsts);
                    //流程结果
                    String bacflg = rs.getChildTextTrim("bacflg");
                    // Only SU01 changes the payment state, to FAIL with the inner code and
                    // message; any other flag keeps the state already set, such as SUCCESS from
                    // QueryReceiveImpl.
                    if (bacflg.equals("SU01")) {//SU01 交易失败
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, another_rspcod,
                                another_rspmsg);

                    }
                } else {
                    // One unaccepted item aborts the parse, though statuses written by earlier
                    // items stay on the info.
                    throw EBExceiptionUtil.serviceException(
                            ResManager.loadKDString("查询票据状态时银行返回内层状态码错误", "QueryReceiveStatusImpl_2",
                                    "ebg-note-banks-boc-net", new Object[0]));
                }
            }
        }

        return infos;
    }

    @Override
    public int getBatchSize() {
        //每批次最大执行笔数
        return 0;
    }


}
