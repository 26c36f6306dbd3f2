/*
 * Queries sign-in operation records for one note and maps the bank's answer to payment and note
 * states. pack takes a token under the login lock and builds the b2e0115 request from the bill
 * number, draft type, account and a transaction type derived from the note's operation code. It
 * leaves the name, date and amount filters empty and asks for 50 records starting at record 1.
 * parse checks the top-level code and the token. It sends a single result to parseForOne, which
 * matches on msgseq and bill number, and several results to parseForMany, which asks
 * NoteSendMsgHelper.sendAndRecvMsg0116 about each msgseq. Both paths apply the same state mapping
 * to the first note and to the whole list.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.signin;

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
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 签收操作记录查询
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 交易代码
     */
    @Override
    public String getBizCode() {
        return "b2e0115";
    }

    /**
     * 交易描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收操作记录查询(b2e0115)", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    /**
     * 银行版本
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();//上送单条查询
        // The lock supplies the header token, and unavailableRelease in finally returns it whether
        // packing completes or throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {//获取token
            String token = la.getToken();

            Element root = BocNetUtils.createRoot();//根节点
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", this.getBizCode());
            JDomUtils.addChild(head, "token", token);        //报文头信息

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0115-rq");    //交易体

            // The guard runs after the header is built; an empty list is not caught here and the
            // get(0) below throws.
            if (noteReceivableInfos.size() > 1) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单次请求最多为1笔", "QuerySigninNoteReceivableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            Element rq = JDomUtils.addChild(trn, "b2e0115-rq");//一般的节点
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(0).getBillNo());//票据号码
            JDomUtils.addChild(rq, "draweename", "");
            JDomUtils.addChild(rq, "acceptorname", "");//承兑人
            JDomUtils.addChild(rq, "toname", "");//被背书人
            JDomUtils.addChild(rq, "drafttype", noteReceivableInfos.get(0).getDraftType());//票据介质
            // transtype puts a 0 in front of the operation code: 02 gives 002, 03 gives 003, 10
            // gives 010 and 20 gives 020. Any other code, including 18 and 19 that the parsers
            // handle, leaves transtype null.
            String transtype = null;
            String actacn = request.getAcnt().getAccNo();
            if ("02".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "002";
            } else if ("03".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "003";
            } else if ("10".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "010";
            } else if ("20".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "020";
            }
            //签收的账号
            JDomUtils.addChild(rq, "actacn", actacn);//操作账号
            JDomUtils.addChild(rq, "transtype", transtype);//交易类型002（签收）/003（背书）/010（提示付款）/020

            // The issue-date, due-date and amount ranges are all sent with empty from and to
            // values.
            Element datescope = JDomUtils.addChild(rq, "datescope");
            JDomUtils.addChild(datescope, "from", "");
            JDomUtils.addChild(datescope, "to", "");        //出票日期起止范围
            Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
            JDomUtils.addChild(duedatescope, "from", "");
            JDomUtils.addChild(duedatescope, "to", "");        //票据到期日期起止范围
            Element amountscope = JDomUtils.addChild(rq, "amountscope");
            JDomUtils.addChild(amountscope, "from", "");
            JDomUtils.addChild(amountscope, "to", "");        //票面金额范围

            // Paging starts at record 1 with 50 records requested, and pageTag plays no part in
            // the request.
            JDomUtils.addChild(rq, "begnum", "1");
            JDomUtils.addChild(rq, "recnum", "50");//查询记录条数
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());    //报文根节点

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0115-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The top-level response code goes to the login lock's token validity check before any
        // note is changed.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // A top-level code other than B001 marks every note UNKNOWN with the bank's code and
        // message, and the result list is not read.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);//给出失败的提示信息
            return noteReceivableInfos;
        }
        List list = trn.getChildren("b2e0115-rs");//查询结果列表
        int length = list.size();
        // With zero entries neither branch runs, and the notes are returned without any change.
        if (length == 1) {
            parseForOne(noteReceivableInfos, list);
        } else if (length > 1) {
            parseForMany(noteReceivableInfos, list);
        }
        return noteReceivableInfos;
    }

    /**
     * 单笔查询结果解析
     */
    private void parseForOne(List<NoteReceivableInfo> noteReceivableInfos, List list) {
        // Each entry must have at least two status children, or get(1) throws. The first status
        // holds rspcod and rspmsg, and the text of the second is the bank system status compared
        // below.
        Element rs1 = (Element) list.get(0);//总共两个status节点。第一个status是网银状态
        List<Element> statusAll = rs1.getChildren("status");
        Element status01 = statusAll.get(0);
        Element status02 = statusAll.get(1);//第二个status节点是银行系统状态

        String bankStatue = status02.getText();//银行系统的状态
        String another_rspcod = status01.getChildTextTrim("rspcod");
        String another_rspmsg = status01.getChildTextTrim("rspmsg");
        // msgseq must be present. It is compared with the first note's obssid and draftno with its
        // bill number, and if either differs every note is left as it was.
        String msgseq = rs1.getChildText("msgseq");//平台msgseq
        String draftno = rs1.getChildText("draftno");
        if (msgseq.equals(noteReceivableInfos.get(0).getObssid()) && draftno.equals(noteReceivableInfos.get(0).getBillNo())) {
            // Worked case: rspcod B001, bank status 04, operation code 03 and other info not SU01
            // give note status 030006 and SUCCESS. Status 04 with SU01 gives SUCCESS with the
            // refusal message and an empty note status. B001 with a status other than 04, 01 or 07
            // gives UNKNOWN with the processing message.
            if ("B001".equals(another_rspcod)) {
                if ("04".equals(bankStatue)) {//04 已记账(终态)
                    if ("SU01".equals(noteReceivableInfos.get(0).getOtherInfo())) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, another_rspcod, ResManager.loadKDString("拒签成功", "QuerySigninNoteReceivableImpl_2", "ebg-note-banks-boc-net", new Object[0]));
                        noteReceivableInfos.get(0).setNoteStatus("");//本地单据状态不改动
                    } else {
                        // An operation code outside these six leaves the note status untouched,
                        // but the payment state still becomes SUCCESS.
                        String code = noteReceivableInfos.get(0).getOperationCode();
                        if ("02".equals(code)) {
                            noteReceivableInfos.get(0).setNoteStatus("020006");
                        } else if ("03".equals(code)) {
                            noteReceivableInfos.get(0).setNoteStatus("030006");
                        } else if ("10".equals(code)) {
                            noteReceivableInfos.get(0).setNoteStatus("100006");
                        } else if ("18".equals(code)) {
                            noteReceivableInfos.get(0).setNoteStatus("180006");
                        } else if ("19".equals(code)) {
                            noteReceivableInfos.get(0).setNoteStatus("190006");
                        } else if ("20".equals(code)) {
                            noteReceivableInfos.get(0).setNoteStatus("200003");
                        }
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, another_rspcod, another_rspmsg);
                    }
                } else if ("01".equals(bankStatue)) {//01 待确认，07 签收撤回
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, ResManager.loadKDString("银行待确认", "QuerySigninNoteReceivableImpl_3", "ebg-note-banks-boc-net", new Object[0]));
                } else if ("07".equals(bankStatue)) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, ResManager.loadKDString("签收撤回", "QuerySigninNoteReceivableImpl_4", "ebg-note-banks-boc-net", new Object[0]));
                } else {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, ResManager.loadKDString("银行处理中", "QuerySigninNoteReceivableImpl_5", "ebg-note-banks-boc-net", new Object[0]));
                }
            } else {
                // A non-B001 entry code gives UNKNOWN with the entry's own code and message,
                // whatever the bank status is.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
            }
        }
    }

    /**
     * 多笔查询结果解析
     */
    private void parseForMany(List<NoteReceivableInfo> noteReceivableInfos, List list) {
        // Each entry is handled on its own and applied only when sendAndRecvMsg0116 returns
        // "Match" for its msgseq. Every applied entry overwrites the state of the whole list and
        // of the first note, so among several matching entries the last one decides the result.
        int length = list.size();
        for (int i = 0; i < length; i++) {
            Element rs1 = (Element) list.get(i);
            // As in parseForOne, each entry needs two status children: rspcod and rspmsg come from
            // the first, the bank status from the text of the second.
            List<Element> statusAll = rs1.getChildren("status");
            Element status01 = statusAll.get(0);
            Element status02 = statusAll.get(1);//第二个status节点是银行系统状态
            String bankStatue = status02.getText();//银行系统的状态
            String another_rspcod = status01.getChildTextTrim("rspcod");
            String another_rspmsg = status01.getChildTextTrim("rspmsg");

            // When an entry has no msgseq the helper is not called, match stays null and the entry
            // changes nothing.
            String msgseq = "";
            if (rs1 != null) {
                msgseq = rs1.getChildText("msgseq");
            }
            String match = null;
            if (msgseq != null) {
                // The helper is called once for each entry that has a msgseq, and it receives the
                // full note list together with that msgseq.
                match = new NoteSendMsgHelper().sendAndRecvMsg0116(noteReceivableInfos, msgseq);
            }
            //根据业务类型设置单子状态
            String type = noteReceivableInfos.get(0).getOperationCode();
            if ("Match".equals(match)) {
                if ("B001".equals(another_rspcod)) {
                    if ("04".equals(bankStatue)) {//04 已记账(终态)
                        if ("SU01".equals(noteReceivableInfos.get(0).getOtherInfo())) {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, another_rspcod, ResManager.loadKDString("拒签成功", "QuerySigninNoteReceivableImpl_2", "ebg-note-banks-boc-net", new Object[0]));
                            noteReceivableInfos.get(0).setNoteStatus("");//本地单据状态不改动
                        } else {
                            // The note status follows the operation code as in the single-result path.
                            if ("02".equals(type)) {
                                noteReceivableInfos.get(0).setNoteStatus("020006");
                            } else if ("03".equals(type)) {
                                noteReceivableInfos.get(0).setNoteStatus("030006");
                            } else if ("10".equals(type)) {
                                noteReceivableInfos.get(0).setNoteStatus("100006");
                            } else if ("18".equals(type)) {
                                noteReceivableInfos.get(0).setNoteStatus("180006");
                            } else if ("19".equals(type)) {
                                noteReceivableInfos.get(0).setNoteStatus("190006");
                            } else if ("20".equals(type)) {
                                noteReceivableInfos.get(0).setNoteStatus("200003");
                            }
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, another_rspcod, another_rspmsg);
                        }
                    } else if ("01".equals(bankStatue)) {//01 待确认，07 签收撤回
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, ResManager.loadKDString("银行待确认", "QuerySigninNoteReceivableImpl_3", "ebg-note-banks-boc-net", new Object[0]));
                    } else if ("07".equals(bankStatue)) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, ResManager.loadKDString("签收撤回", "QuerySigninNoteReceivableImpl_4", "ebg-note-banks-boc-net", new Object[0]));
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, ResManager.loadKDString("银行处理中", "QuerySigninNoteReceivableImpl_5", "ebg-note-banks-boc-net", new Object[0]));
                    }
                } else {
                    // A non-B001 entry code gives UNKNOWN with the entry's own code and message.
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                }
            }
        }
    }

    @Override
    public int getBatchSize() {
        // Batch size is 0 here, the same as the pledge result query and unlike the pledge
        // submission's 1.
        return 0;
    }

}
