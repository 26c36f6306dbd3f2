/*
 * Asks the bank (transaction b2e0113) for the current state of one drafted note after a revocation
 * request, and maps the reply onto the note info's payment state and note status. pack takes a
 * login access for its token and rejects more than one info. It then filters by drawer account,
 * bill number, draft type, a fixed transaction type, and an amount range whose bounds are both the
 * note's own amount. parse walks the returned records and updates the request's list in place.
 * RevocationNotePayableImpl names this class as its query class.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {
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
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // The access is taken before the try so that the finally block releases it on every path,
        // including the size check throwing.
        final LoginAccess la = LoginAccessManager.searchLock();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        try {
            String  token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid",RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());           //在打包时生成
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0113");           //当前交易码
            JDomUtils.addChild(head, "token", token);
            final Element trans =JDomUtils.addChild(root, "trans");
            final Element trn = JDomUtils.addChild(trans, "trn-b2e0113-rq");
            // At most one info may be queried, and an empty list fails at the first get(0) below.
            // Because the list holds that single info, the whole-list updates and infos.get(0) in
            // parse refer to the same record.
            if (infos.size()>1){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求最多为1笔","QueryRevocationNotePayableImpl_0", "ebg-note-banks-boc-net",new Object[0]));
            }
            final Element rq = JDomUtils.addChild(trn, "b2e0113-rq");
            // Only account, draft number, draft type and amount narrow the search; bank number,
            // party names and both date scopes are sent empty.
            JDomUtils.addChild(rq, "ibknum","");
            JDomUtils.addChild(rq, "actacn",infos.get(0).getDrawerAccNo());
            JDomUtils.addChild(rq, "draftno",infos.get(0).getBillNo());
            JDomUtils.addChild(rq, "draweename","");
            JDomUtils.addChild(rq, "acceptorname","");
            JDomUtils.addChild(rq, "toname","");
            JDomUtils.addChild(rq, "drafttype",infos.get(0).getDraftType());
            JDomUtils.addChild(rq, "transtype","004");
            final Element datescope = JDomUtils.addChild(rq,"datescope");
            JDomUtils.addChild(datescope, "from","");
            JDomUtils.addChild(datescope, "to","");
            final Element duedatescope = JDomUtils.addChild(rq,"duedatescope");
            JDomUtils.addChild(duedatescope, "from","");
            JDomUtils.addChild(duedatescope, "to","");
            final Element amountscope = JDomUtils.addChild(rq,"amountscope");
            // Both bounds get the same value, which limits matches to that exact amount, for
            // example from 1000.00 to 1000.00.
            JDomUtils.addChild(amountscope, "from",infos.get(0).getAmount().toString());
            JDomUtils.addChild(amountscope, "to",infos.get(0).getAmount().toString());
            JDomUtils.addChild(rq, "begnum","1");  //默认从1开始
            JDomUtils.addChild(rq, "recnum","50"); //每次查询50笔
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        final Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        final Element trans = root.getChild("trans");
        final  Element trn = trans.getChild("trn-b2e0113-rs");

        // A missing b2e0113-rs means the generic b2eerror block is read instead, and all infos
        // fail with its code and message.
        if (trn == null){
            final Element b2eerror = trans.getChild("trn-b2eerror-rs");
            final Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
             EBGNotePayableUtils.setPaymentState(infos,PaymentState.FAIL,rspcod,rspmsg);
            return infos;
        }

        final Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        String totalnum = trn.getChildTextTrim("totalnum");         //总笔数

        // Called with the top-level code before any state is set, on every non-error reply.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // Unlike the issue reply, a top-level code other than B001 here leaves the infos UNKNOWN
        // rather than FAIL.
        if (!"B001".equals(rspcod)){
             EBGNotePayableUtils.setPaymentState(infos,PaymentState.UNKNOWN,rspcod,rspmsg);
            return infos;
        } else {
            List list = trn.getChildren("b2e0113-rs");  //每笔信息
            int size = list.size();
            for (int i = 0; i < size; i++){    //每次循环是一笔
                Element rs = (Element) list.get(i);
                // Each record carries two status children. The first holds rspcod and rspmsg, and
                // the text of the second is the note's bank status; a record with fewer than two
                // status children throws at get(1).
                List<Element> statusAll = rs.getChildren("status");
                Element status01 = statusAll.get(0);
                Element status02 = statusAll.get(1);
                String bankStatue = status02.getText();
                String another_rspcod = status01.getChildTextTrim("rspcod");
                String another_rspmsg = status01.getChildTextTrim("rspmsg");

                // Records whose bank status is 04 are skipped and change nothing.
                if ("04".equals(bankStatue)) {
                    continue;
                }else if (!"B001".equals(another_rspcod)){
                     EBGNotePayableUtils.setPaymentState(infos,PaymentState.UNKNOWN,another_rspcod,another_rspmsg);
                }else {
                    String draftno = rs.getChildTextTrim("draftno");
                    String msgseq = rs.getChildTextTrim("msgseq");
                    // For example, a first status of B001 with bank status 03 sets SUCCESS with
                    // the voided message and note status 000002. A B001 record with any other
                    // status except 04 sets UNKNOWN with an in-progress message and clears the
                    // note status. Both branches pass the top-level code, which is B001 whenever
                    // they are reached.
                    if ("03".equals(bankStatue)){     //票据已作废
                         EBGNotePayableUtils.setPaymentState(infos,PaymentState.SUCCESS,rspcod,ResManager.loadKDString("票据已作废","QueryRevocationNotePayableImpl_1","ebg-note-banks-boc-net",new Object[0]));
                        infos.get(0).setNoteStatus("000002");
                        continue;
                    }  else {
                         EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, ResManager.loadKDString("撤票处理中","QueryRevocationNotePayableImpl_2","ebg-note-banks-boc-net",new Object[0]));
                        infos.get(0).setNoteStatus("");
                    }
                }
            }
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
