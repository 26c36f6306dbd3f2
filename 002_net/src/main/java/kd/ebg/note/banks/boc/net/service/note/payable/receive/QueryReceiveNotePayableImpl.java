/*
 * Checks in two bank round trips whether a prompted note receipt has been signed by the other
 * side. pack builds a b2e0113 query for a single note, filtering on drawer account, bill number,
 * draft type and transaction type 003, plus the exact due date and amount when they are present.
 * For each record the bank accepted, parse sends a b2e0114 request through NoteSendMsgHelper using
 * that record's msgseq. parseMsg then ties the b2e0114 reply to the note by comparing the receipt
 * memo with the note's sequence and returns the bank's flag, which parse turns into SUCCESS, FAIL
 * or UNKNOWN plus a note status code.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.receive;

import java.time.format.DateTimeFormatter;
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
import kd.ebg.note.banks.boc.net.service.note.util.NoteSendMsgHelper;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**收票申请结果查询*/
public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {

    /** 设置开发人员姓名  */
    @Override
    public String getDeveloper() {
        return "";
    }

    /** 获取银行函的原子服务码   */
    @Override
    public String getBizCode() {
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票查询", "QueryReceiveNotePayableImpl_0",
                "ebg-note-banks-boc-net", new Object[]{});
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
    public String pack(BankNotePayableRequest request,String pageTag) {

        // The LoginAccess from searchLock supplies the token. It is released in the finally block
        // whether packing returns or throws, and that includes the size check below.
        LoginAccess la = LoginAccessManager.searchLock();

        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            //termid 终端号
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            //trnid 流水号
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            //custid 客户号
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            //cusopr 柜员号
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            //trncod 交易码
            JDomUtils.addChild(head, "trncod", getBizCode());
            //token 令牌
            JDomUtils.addChild(head, "token", token);
            //trans 交易内容
            Element trans = JDomUtils.addChild(root, "trans");
            //trn-b2e0113-rq 交易体内容
            Element trn = JDomUtils.addChild(trans, "trn-b2e0113-rq");
            //请求都为1笔
            if(infos.size() > 1){
                // The query is built around one note, so a list of two or more is rejected here.
                // Every field below reads infos.get(0), and the exception still passes through
                // finally, so the login lock is released.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求最多为1笔", "QueryReceiveNotePayableImpl_1",
                        "ebg-note-banks-boc-net", new Object[]{}));
            }
            //b2e0113-rq 交易内容体
            Element rq = JDomUtils.addChild(trn, getBizCode() + "-rq");
            //开户行行号
            JDomUtils.addChild(rq, "ibknum", "");
            //出票人账号
            JDomUtils.addChild(rq, "actacn",  infos.get(0).getDrawerAccNo());
            //票据号码
            JDomUtils.addChild(rq, "draftno", infos.get(0).getBillNo());
            //出票人名称
            JDomUtils.addChild(rq, "draweename", "");
            //承兑人名称
            JDomUtils.addChild(rq, "acceptorname", "");
            //收票人名称
            JDomUtils.addChild(rq, "toname", "");
            //票据类型
            JDomUtils.addChild(rq, "drafttype", infos.get(0).getDraftType());
            //交易类型
            JDomUtils.addChild(rq, "transtype", "003");

            //签发起始日期与结束日期
            Element datescope = JDomUtils.addChild(rq, "datescope");
            // The issue-date range is always sent, with empty from and to elements. The due-date
            // and amount ranges below are added only when their values exist.
            JDomUtils.addChild(datescope, "from", "");
            JDomUtils.addChild(datescope, "to", "");

            //到期日起始日期与结束日期
            if(infos.get(0).getDueDate() != null) {
                // The due date is formatted as yyyyMMdd and used as both ends of the range, so the
                // query covers that single day. The whole duedatescope element is left out when
                // the date is null.
                Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
                JDomUtils.addChild(duedatescope, "from", infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(duedatescope, "to", infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            }

            //票据金额起付金额与付止金额
            if(infos.get(0).getAmount() != null) {
                // The same amount string fills both bounds, so only notes of exactly that amount
                // match. The element is omitted when the amount is null.
                Element amountscope = JDomUtils.addChild(rq, "amountscope");
                JDomUtils.addChild(amountscope, "from", infos.get(0).getAmount().toString());
                JDomUtils.addChild(amountscope, "to", infos.get(0).getAmount().toString());
            }
            //起始笔数
            JDomUtils.addChild(rq, "begnum", "1");
            //查询笔数
            JDomUtils.addChild(rq, "recnum", "50");
            // The request is serialized with the request context's charset, the same one parse
            // uses to read the bank's reply.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request,String responseStr) {

        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0113-rs");

        // An error reply, trn-b2eerror-rs, is copied onto every note as UNKNOWN and returned at
        // once, without the token check.
        if (trn == null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        String totalnum = trn.getChildTextTrim("totalnum");

        // The token check uses only the outer rspcod, before any per-record work or b2e0114 call.
        LoginAccessManager.searchLock().checkTokenValid(rspcod); //有需要在特殊情况时需要对token过期等情况进行校验

        if (!"B001".equals(rspcod)) {
            //外层只要返回错误码，就直接将结果对象的数据库状态和应用状态进行赋值停止向下解析
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            List list = trn.getChildren("b2e0113-rs");
            int size = list.size();
            // Each accepted record triggers its own b2e0114 call, and every outcome is written to
            // the whole list, so the last record that sets a state decides the result.
            for (int i = 0; i < size; i++) {
                Element rs = (Element) list.get(i);
                List<Element> statusAll = rs.getChildren("status");
                Element status01 = statusAll.get(0);
                Element status02 = statusAll.get(1);
                String bankStatue = status02.getText();
                String another_rspcod = status01.getChildTextTrim("rspcod");
                String another_rspmsg = status01.getChildTextTrim("rspmsg");
                String draftno = rs.getChildTextTrim("draftno");
                String msgseq = rs.getChildTextTrim("msgseq");

                // A record whose inner status is not B001 marks the notes UNKNOWN with that inner
                // code, and no b2e0114 call is made for it.
                if (!"B001".equals(another_rspcod)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                    continue;
                } else {
                    //提示收票签收 0114
                    String msg = new NoteSendMsgHelper().sendAndRecvMsg0114(msgseq, "003", infos.get(0).getDrawerAccNo());
                    // parseMsg matches the reply against the first note's sequence. A return of
                    // "notMatch" means the reply failed or belongs to another note, and in that
                    // case this record leaves the notes unchanged.
                    String receiptOrNot = parseMsg(msg,infos.get(0).getSequence());
                    if(!"notMatch".equals(receiptOrNot)) {
                        // SU00 gives SUCCESS and status 030006, SU01 gives FAIL and status 020006,
                        // and a null or empty flag gives UNKNOWN and status 030001. All three use
                        // the outer rspcod, and any other flag changes nothing.
                        if ("SU00".equals(receiptOrNot)) {
                            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rspcod, ResManager.loadKDString("提示收票已签收","QueryReceiveNotePayableImpl_2",
                                    "ebg-note-banks-boc-net", new Object[]{}));
                            infos.get(0).setNoteStatus("030006");
                        } else if ("SU01".equals(receiptOrNot)) {
                            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod,ResManager.loadKDString("手动提示收票遭对方拒绝","QueryReceiveNotePayableImpl_3",
                                    "ebg-note-banks-boc-net", new Object[]{}));
                            infos.get(0).setNoteStatus("020006");
                        } else if (receiptOrNot == null||receiptOrNot.equals("")) {
                            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, ResManager.loadKDString("提示收票待签收","QueryReceiveNotePayableImpl_4",
                                    "ebg-note-banks-boc-net", new Object[]{}));
                            infos.get(0).setNoteStatus("030001");
                        }
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Returns "notMatch" when there is no trn-b2e0114-rs, when the outer or inner code is not
     * B001, or when the memo differs from sequence. Otherwise it returns the bacflg text, which is
     * null if that child is absent. For example, with sequence "S1", memo "S1" and bacflg "SU00",
     * the result is "SU00".
     */
    private String parseMsg(String rsp,String sequence){
        Element root = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0114-rs");
        if (trn == null) {
            return "notMatch";
        }

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The token is checked only once a trn-b2e0114-rs element exists, and it is checked before
        // the outer code is judged.
        LoginAccessManager.searchLock().checkTokenValid(rspcod); //有需要在特殊情况时需要对token过期等情况进行校验

        if (!"B001".equals(rspcod)) {
            return "notMatch";
        } else {
            Element rs = trn.getChild("b2e0114-rs");
            List<Element>status1 = rs.getChildren("status");
            Element status01 = status1.get(0);
            String another_rspcod = status01.getChildTextTrim("rspcod");
            String another_rspmsg = status01.getChildTextTrim("rspmsg");

            if (!"B001".equals(another_rspcod)) {
                return "notMatch";
            }
            Element rerevinfo = rs.getChild("rerevinfo");
            String memo = rerevinfo.getChildTextTrim("rerevmemo");
            String bacflg = rs.getChildTextTrim("bacflg");
            // The memo inside rerevinfo is the only link between this reply and the note, and it
            // must equal the note's sequence exactly.
            if(sequence.equals(memo)){
                return bacflg;
            }else{
                return "notMatch";
            }

        }
    }
    /** 设置新增线程的批次大小  */
    public int getBatchSize() {
        return 0;
    }

}
