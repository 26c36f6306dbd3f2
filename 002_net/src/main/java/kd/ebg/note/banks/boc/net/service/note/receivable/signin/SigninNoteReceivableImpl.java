/*
 * Builds and reads bank messages for the b2e0279 signing transaction on receivable notes. The
 * framework calls pack with a batch of receivable infos to get one XML request, then passes the
 * bank's reply to parse, which sets the payment state on those same infos. pack stamps each info
 * with a generated sequence that it also sends as memo. pack takes a login token from
 * LoginAccessManager and releases it in a finally block. defaultQueryClass names
 * QuerySigninNoteReceivableImpl as the query used for this business.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // The framework is asked to send one info per request, even though pack itself accepts up
        // to 50.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0279";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用签收(b2e0279)", "SigninNoteReceivableImpl_0", "ebg-note-banks-boc-net");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Returns true for every info, so this implementation handles every receivable note routed
        // to it.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The login access is taken before the size check, and only the try block below releases
        // it.
        LoginAccess la = LoginAccessManager.searchLock();
        // A batch of 51 or more infos is rejected before any XML is built.
        if(noteReceivableInfos.size() > 50){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单次请求不能超过50笔", "SigninNoteReceivableImpl_1", "ebg-note-banks-boc-net"));
        }
        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            //组装head
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0279");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0279-rq");
            // Adds one b2e0279-rq block per info, in list order, all under a single
            // trn-b2e0279-rq.
            for(int i=0;i< noteReceivableInfos.size();i++){
                Element rq = JDomUtils.addChild(trn, "b2e0279-rq");

                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "ibknum", ""); // 账户所属行行号

                String drawerAccNo = request.getAcnt().getAccNo();
                String transtype = null;
                // The operation code picks the bank transaction type, for example code 18 gives
                // E3. For any code not listed here, transtype stays null.
                String code = noteReceivableInfos.get(i).getOperationCode();
                if("02".equals(code)){//托收提示承兑
                    transtype = "A4";
                }else if("03".equals(code)){//银承提示收款
                    transtype = "A8";
                }else if("10".equals(code)){//发出商业承兑汇票
                    transtype = "C3";
                }else if("17".equals(code)){//委托收款（邮划，电划）
                    transtype = "B5";
                }else if("18".equals(code)){//商票收款
                    transtype = "E3";
                }else if("19".equals(code)){//商票贴现申请
                    transtype = "E6";
                }else if("20".equals(code)){//商票转贴现
                    transtype = "G1";
                }else if("23".equals(code)) {//线上收票
                    transtype = "H3";
                }
                JDomUtils.addChild(account, "actacn", drawerAccNo);
                JDomUtils.addChild(rq, "transtype", transtype); // 交易类型

                // The info's bank reference key is sent as msgseq, the bank's identifier for the
                // bill being signed.
                String msgseq = noteReceivableInfos.get(i).getBankRefKey();
                JDomUtils.addChild(rq, "msgseq", msgseq);
                JDomUtils.addChild(rq, "bacflg", noteReceivableInfos.get(i).getOtherInfo());
                // A fresh sequence is sent as memo and also stored on the info, so the info
                // carries the exact value that went to the bank.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", sequence);//setSequence流水号
                noteReceivableInfos.get(i).setSequence(sequence);

                JDomUtils.addChild(rq, "asaddr", "");
                // The CC00 value is sent only for operation code 02. Every other code gets an
                // empty uncpro.
                JDomUtils.addChild(rq, "uncpro", "02".equals(code) ? "CC00" : "");
                JDomUtils.addChild(rq, "agrno", "123"); // 协议号

                // 拒绝签收  交易码+原因
                if("SU01".equals(noteReceivableInfos.get(i).getOtherInfo())){
                    JDomUtils.addChild(rq, "rfucod", "DC09");
                    JDomUtils.addChild(rq, "rfumemo", ResManager.loadKDString("不同意签收", "SigninNoteReceivableImpl_2", "ebg-note-banks-boc-net"));
                }else{
                    JDomUtils.addChild(rq, "rfucod", "");
                    JDomUtils.addChild(rq, "rfumemo", "");
                }

                // 金额
                JDomUtils.addChild(rq, "amount", "");
            }

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            // The login access is released whether building the message succeeds or throws.
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // 解析报文
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0279-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");//响应码
        String rspmsg = status.getChildTextTrim("rspmsg");//响应信息
        // The outer response code goes to the login manager first, so it can check whether the
        // token is still valid before the state is decided.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);//检查token是否有效
        // status-rspcod不为B001时，交易状态未知
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {// status-rspcod为B001时，按第一个b2e0279-rs的响应码判断状态
            // Only the first b2e0279-rs is read. Its msgseq is stored as both obssid and response
            // serial on the first info only. Its code then sets the same state for the whole list,
            // which matches the batch size of 1.
            Element brn = trn.getChild("b2e0279-rs");
            String innerRspcod = brn.getChildTextTrim("rspcod");
            String msgseq = brn.getChildTextTrim("msgseq");
            noteReceivableInfos.get(0).setObssid(msgseq);
            noteReceivableInfos.get(0).setRspserialno(msgseq);
            // Inner codes B001 and B266 mean submitted, and B999, B442 and B053 mean failed. Any
            // other code is left UNKNOWN. The submitted message includes the outer code, while the
            // failed and unknown cases record the inner code.
            if ("B001".equals(innerRspcod) || "B266".equals(innerRspcod)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, String.format(ResManager.loadKDString("%s已提交到银行", "SigninNoteReceivableImpl_4", "ebg-note-banks-boc-net"), rspcod), rspmsg);
            } else if ("B999".equals(innerRspcod)||"B442".equals(innerRspcod)||"B053".equals(innerRspcod)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, innerRspcod, rspmsg);
            } else {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, innerRspcod, rspmsg);
            }
        }
        return noteReceivableInfos;
    }
}
