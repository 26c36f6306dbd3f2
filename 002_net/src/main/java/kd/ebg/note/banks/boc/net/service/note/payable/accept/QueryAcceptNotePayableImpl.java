/*
 * Queries, via b2e0113, the acceptance state of a single draft submitted by AcceptNotePayableImpl,
 * and confirms each returned record with a b2e0114 message sent through NoteSendMsgHelper. pack
 * builds the query from the one info's account, bill number, names and type, with optional
 * due-date and amount filters, and always releases its login access. parse sets every info to
 * UNKNOWN on an error envelope or on any code other than B001. Otherwise it fetches the receipt
 * for each record by msgseq and accepts it only when its askmemo equals the sequence stored at
 * submission. That receipt's bacflg then decides SUCCESS, FAIL or SUBMITED, and a note status.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.accept;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.util.NoteSendMsgHelper;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑查询", "QueryAcceptNotePayableImpl_0",
                "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }


    /**
     * Exactly one info is expected: more than one is rejected below, and every field is then read
     * from index 0, so the list must not be empty.
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            // 下面的组包使用了DOM
            // head
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");

            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", this.getBizCode());
            JDomUtils.addChild(head, "token", token);


            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-" + this.getBizCode() + "-rq");
            // This check comes after the header is built but before any item field is read, so two
            // infos throw a service exception and no request is returned.
            if (infos.size()>1) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求最多为1笔", "QueryAcceptNotePayableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            Element rq = JDomUtils.addChild(trn, this.getBizCode() + "-rq");

            // The bank number is sent empty. The transaction type "002" is the same value parse
            // passes to the b2e0114 call.
            JDomUtils.addChild(rq, "ibknum" , "");
            JDomUtils.addChild(rq, "actacn" , infos.get(0).getDrawerAccNo());
            JDomUtils.addChild(rq, "draftno" , infos.get(0).getBillNo());
            JDomUtils.addChild(rq, "draweename" , infos.get(0).getDrawerAccName());
            JDomUtils.addChild(rq, "acceptorname" , infos.get(0).getAcceptorAccName());
            JDomUtils.addChild(rq, "toname" , infos.get(0).getPayeeAccName());
            JDomUtils.addChild(rq, "drafttype" , infos.get(0).getDraftType());
            JDomUtils.addChild(rq, "transtype" , "002");
            // The creation-date range is always sent with both bounds empty.
            Element datescope = JDomUtils.addChild(rq, "datescope");
            JDomUtils.addChild(datescope, "from" , "");
            JDomUtils.addChild(datescope, "to" , "");
            // The due-date filter is added only when a due date is present. Both bounds use the
            // same yyyyMMdd day, so the range covers that single day.
            if (infos.get(0).getDueDate() != null){

                Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
                JDomUtils.addChild(duedatescope, "from" , infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(duedatescope, "to" , infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            }
            // The amount filter works the same way: equal bounds taken from the amount's toString,
            // so only that exact amount falls in range. With no amount the element is left out.
            if (infos.get(0).getAmount() != null) {

                Element amountscope = JDomUtils.addChild(rq, "amountscope");
                JDomUtils.addChild(amountscope, "from" , infos.get(0).getAmount().toString());
                JDomUtils.addChild(amountscope, "to" , infos.get(0).getAmount().toString());
            }
            // The query asks for up to 50 records starting at the first. No further pages are
            // requested.
            JDomUtils.addChild(rq, "begnum" , "1");
            JDomUtils.addChild(rq, "recnum" , "50");


            return JDomUtils.root2String(root, RequestContextUtils.getCharset());

        }  finally {
            la.unavailableRelease();
        }
    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        Element trans = root.getChild("trans");
        // A reply without trn-b2e0113-rs is read as the bank's error envelope, trn-b2eerror-rs.
        // Its code and message set every info to UNKNOWN, with an empty value in the argument
        // before them, and parse returns at once.
        Element trn = trans.getChild("trn-b2e0113-rs");
        if (trn==null){
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");

            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", rspcod, rspmsg);
            return infos;

        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        String totalnum = trn.getChildTextTrim("totalnum");




        // The token check runs on the top-level code before any state is decided.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Unlike the submission's parse, a top-level code other than B001 gives UNKNOWN here, not
        // FAIL.
        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", rspcod, rspmsg);
        } else {
            List<Element> list = trn.getChildren("b2e0113-rs");

            int size = list.size();
            for (int i = 0; i < size; i++) {
                Element rs = list.get(i);
                // Each record is read as having at least two status children, with the item's code
                // and message taken from the first.
                List<Element> statusAll = rs.getChildren("status");
                Element status01 = statusAll.get(0);
                Element status02 = statusAll.get(1);
                String obsstat02 = status02.getText();

                String another_rspcod = status01.getChildTextTrim("rspcod");
                String another_rspmsg = status01.getChildTextTrim("rspmsg");
                String draftno = rs.getChildTextTrim("draftno");

                // A record whose own code is not B001 sets every info to UNKNOWN. A later record
                // in the same loop can overwrite that state.
                if (!"B001".equals(another_rspcod)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", another_rspcod, another_rspmsg);
                }
                else {
                    // The record's msgseq drives a second round trip for the receipt, using the
                    // single info's drawer account.
                    String msgseq = rs.getChildTextTrim("msgseq");
                    String msg = new NoteSendMsgHelper().sendAndRecvMsg0114(msgseq, "002", infos.get(0).getDrawerAccNo());
                    // parseMsg compares the receipt memo with the sequence stored on the info when
                    // the draft was submitted, so a receipt from another submission yields
                    // "notMatch".
                    String receiptOrNot = parseMsg(msg, infos.get(0).getSequence());
                    // 回执不匹配时保持原状态
                    if (!"notMatch".equals(receiptOrNot)) {
                        // Any bacflg other than SU00, SU01 or empty also leaves the states
                        // untouched. SU00 gives SUCCESS with note status 020006, SU01 gives FAIL
                        // with 010004, and an empty flag gives SUBMITED with 020001. The top-level
                        // code is passed as the state code in all three cases.
                        if ("SU00".equals(receiptOrNot)) {
                            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rspcod, ResManager.loadKDString("提示承兑已签收", "QueryAcceptNotePayableImpl_2", "ebg-note-banks-boc-net", new Object[0]));
                            infos.get(0).setNoteStatus("020006");
                        }
                        else if ("SU01".equals(receiptOrNot)) {
                            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod, ResManager.loadKDString("手动提示承兑遭对方拒绝", "QueryAcceptNotePayableImpl_3", "ebg-note-banks-boc-net", new Object[0]));
                            infos.get(0).setNoteStatus("010004");
                        }
                        else if (StringUtils.isEmpty(receiptOrNot)) {
                            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rspcod, ResManager.loadKDString("提示承兑待签收", "QueryAcceptNotePayableImpl_4", "ebg-note-banks-boc-net", new Object[0]));
                            infos.get(0).setNoteStatus("020001");
                        }
                    }
                }

            }
        }

        return infos;
    }

    /**
     * Returns the sentinel "notMatch" when trn-b2e0114-rs is absent, when the top-level or first
     * item code is not B001, or when askmemo differs from the given sequence. Otherwise it returns
     * the trimmed bacflg text. For example, a matching memo with bacflg SU00 returns "SU00".
     */
    private String parseMsg(String rsp, String sequence){


        Element root1 = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());


        Element trans1 = root1.getChild("trans");


        Element trn1 = trans1.getChild("trn-b2e0114-rs");
        if (trn1 == null) {
            return "notMatch";
        }


        Element status1 = trn1.getChild("status");
        String rspcod1 = status1.getChildTextTrim("rspcod");


        // The token check runs before the code is tested, as in the other parses.
        LoginAccessManager.searchLock().checkTokenValid(rspcod1);
        if (!"B001".equals(rspcod1)) {
            return "notMatch";
        } else {
            Element rs1 = trn1.getChild("b2e0114-rs");
            List<Element> status = rs1.getChildren("status");
            Element status01 = status.get(0);
            String another_rspcod = status01.getChildTextTrim("rspcod");
            if (!"B001".equals(another_rspcod)){
                return "notMatch";
            }

            Element acceptor = rs1.getChild("acceptinfo");
            String memo = acceptor.getChildTextTrim("askmemo");
            String bacflg = rs1.getChildTextTrim("bacflg");
           // equals is called on sequence, so it must be the non-null value stored by the
           // submission's pack. A null askmemo then simply fails to match.
           if (sequence.equals(memo)) {

               return bacflg;
           }
           else {
                return "notMatch";
           }

        }
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
