/*
 * Builds and reads the single-note pledge request for the bank's B2E XML interface. pack takes a
 * token from the login lock and writes a head with terminal, customer and operator parameters and
 * the transaction code. It then writes a body with the holder account, the bill number, the
 * pledgee bank, account and name, and the transfer flag. A freshly generated platform sequence
 * goes into the memo and is also stored on the note. parse checks the response envelope, passes
 * the response code to the login lock's token check, and maps each result entry's code to a
 * payment state on the request's notes. Follow-up status is queried through
 * QueryPledgeNoteReceivableImpl, which defaultQueryClass names.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.pledge;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 电票质押
 */
public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // A batch size of one matches the guard in pack, which rejects a request carrying more
        // than one note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 交易代码
     */
    @Override
    public String getBizCode() {
        return "b2e0285";
    }

    /**
     * 交易描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电票质押(b2e0285)","PledgeNoteReceivableImpl_0","ebg-note-banks-boc-net",new Object[0]);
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
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The lock supplies the header token, and unavailableRelease in finally returns it even
        // when packing throws, for example on the size check below.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();

            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", this.getBizCode());
            JDomUtils.addChild(head, "token", token);        //报文头信息

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0285-rq");    //交易体

            // The check runs after the header is built, so an oversized request still takes and
            // releases the lock; an empty list passes this check and get(0) below throws.
            if (noteReceivableInfos.size() > 1) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单次请求不能超过1笔","PledgeNoteReceivableImpl_1","ebg-note-banks-boc-net",new Object[0]));
            }

            NoteReceivableInfo info = noteReceivableInfos.get(0);
            Element rq = JDomUtils.addChild(trn, "b2e0285-rq");

            Element account = JDomUtils.addChild(rq, "account");
            JDomUtils.addChild(account, "ibknum", "");
            JDomUtils.addChild(account, "actacn", request.getAcnt().getAccNo());

            JDomUtils.addChild(rq, "draftno", info.getBillNo());

            Element pawninfo = JDomUtils.addChild(rq, "pawninfo");
            JDomUtils.addChild(pawninfo, "cnaps", info.getPayeeBankCnaps());
            JDomUtils.addChild(pawninfo, "actacn", info.getPayeeAccNo());
            JDomUtils.addChild(pawninfo, "actnam", info.getPayeeAccName());

            JDomUtils.addChild(rq, "transferflg", info.getTransferFlag());
            // The same generated sequence goes into the memo element and into the note's sequence
            // field.
            String sequence=Sequence.genSequence();//平台流水
                JDomUtils.addChild(rq, "memo",
                    sequence);
                info.setSequence(sequence);//公共字段存储
            return JDomUtils.root2String(root,RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr,RequestContextUtils.getCharset());    //报文根节点
        // Parser.parserB2eError looks at the envelope before the transaction body is read.
        Parser.parserB2eError(root);

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0285-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The top-level response code goes to the login lock's token validity check before any
        // state is set.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // Any top-level code other than B001 marks every note in the request UNKNOWN with the
        // bank's code and message, and the detail entries are not read.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);//给出失败的提示信息
            return noteReceivableInfos;
        }

        List list = trn.getChildren("b2e0285-rs");//多笔的情况
        int length = list.size();
        for (int i = 0; i < length; i++) {
            Element rs = (Element) list.get(i);

            Element anotherStatus = rs.getChild("status");
            String another_rspcod = anotherStatus.getChildTextTrim("rspcod");
            String another_rspmsg = anotherStatus.getChildTextTrim("rspmsg");

            // B053 marks all notes FAIL and skips the bill-number comparison, so no obssid is
            // recorded for that entry.
            if ("B053".equals(another_rspcod)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, another_rspcod, another_rspmsg);
                continue;
            }
            String obssid = rs.getChildTextTrim("obssid");
            // The obssid is stored as both obssid and bank reference key of the first note before
            // draftno is compared.
            noteReceivableInfos.get(0).setObssid(obssid);//设置流水号
            noteReceivableInfos.get(0).setBankRefKey(obssid);
            String draftno = rs.getChildTextTrim("draftno");
            logger.info("当前质押返回票据号码：{}", draftno);

            // The entry's state is applied only when its draftno equals a note's bill number, and
            // break stops at the first such note; setPaymentState still updates the whole list.
            // Example: code B266 with a matching draftno gives SUBMITED, B999 gives FAIL, and any
            // other code gives UNKNOWN.
            for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
                logger.info("遍历应收票据对象的票据号码:{}", noteReceivableInfo.getBillNo());
                if (draftno.equals(noteReceivableInfo.getBillNo())) {
                    if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                    } else if ("B999".equals(another_rspcod)) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, another_rspcod, another_rspmsg);
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                    }
                    break;
                }
            }
        }

        return noteReceivableInfos;
    }

}
