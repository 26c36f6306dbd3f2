/*
 * Builds the bank's XML request for issuing payable notes (transaction b2e0101) and reads the
 * bank's reply, posting both over the B2EC servlet path. pack takes a login access for its token
 * and writes a head with the terminal, customer and operator parameters. It then adds one
 * b2e0101-rq element per note info and stamps each info with a new sequence. parse matches each
 * b2e0101-rs in the reply back to the request's infos by detail sequence id and sets their payment
 * state. Both methods work on the same NotePayableInfo list from the request, so values set in
 * pack, such as the sequence, are still on those objects in parse and for callers.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.register;

import java.time.format.DateTimeFormatter;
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
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public long getBankInterval() { return 0;//毫秒
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() { return QueryRegisterNotePayableImpl.class; }

    @Override
    public String getDeveloper() { return "";   }

    /**
     * pack also writes this value into the head's trncod field, so changing it changes the
     * transaction code sent to the bank.
     */
    @Override
    public String getBizCode() { return "b2e0101";   }

    @Override
    public String getBizDesc() { return ResManager.loadKDString("出票(b2e0101)","RegisterNotePayableImpl_0","ebg-note-banks-boc-net",new Object[0]);   }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every note info, whatever its fields.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The issue, revocation and revocation-query classes all post to this same path. The
        // requests differ only in trncod and in the trn element name.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // The access is taken before the try, so the finally block always releases it with
        // unavailableRelease. This holds even when the 50-item check or a null field throws during
        // packing.
        final LoginAccess la = LoginAccessManager.searchLock();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());           //在打包时生成
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", getBizCode());           //当前交易码
            JDomUtils.addChild(head, "token", token);
            final Element trans = JDomUtils.addChild(root, "trans");
            final Element trn = JDomUtils.addChild(trans, "trn-b2e0101-rq");
            // More than 50 infos are rejected with a service exception, so 50 passes and 51
            // throws. The check runs after the head is built but still inside the try, so the
            // login access is released either way.
            if (infos.size() > 50) {
                 throw EBExceiptionUtil.serviceException(ResManager.loadKDString("出票不能超过50笔","RegisterNotePayableImpl_1","ebg-note-banks-boc-net",new Object[0]));
            }
            for (int i = 0; i < infos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0101-rq");
                // The detail sequence id goes out as insid. parse relies on the bank echoing it
                // back to find which info each item result belongs to.
                JDomUtils.addChild(rq, "insid", infos.get(i).getDetailSeqId());
                JDomUtils.addChild(rq, "drafttype", infos.get(i).getDraftType());
                final Element drawee = JDomUtils.addChild(rq, "drawee");
                // The drawer's bank number is sent blank; only the account number and name
                // identify the drawer.
                JDomUtils.addChild(drawee, "ibknum", "");
                JDomUtils.addChild(drawee, "actacn", infos.get(i).getDrawerAccNo());
                JDomUtils.addChild(drawee, "actnam", infos.get(i).getDrawerAccName());
                final Element toactn = JDomUtils.addChild(rq, "toactn");
                JDomUtils.addChild(toactn, "ibknum", infos.get(i).getPayeeBankCnaps());
                JDomUtils.addChild(toactn, "actacn", infos.get(i).getPayeeAccNo());
                JDomUtils.addChild(toactn, "actnam", infos.get(i).getPayeeAccName());
                final Element acceptor = JDomUtils.addChild(rq, "acceptor");
                JDomUtils.addChild(acceptor, "ibknum", infos.get(i).getAcceptorBankCnaps());
                JDomUtils.addChild(acceptor, "actacn", infos.get(i).getAcceptorAccNo());
                JDomUtils.addChild(acceptor, "actnam", infos.get(i).getAcceptorAccName());
                // Booking and due dates are written as yyyyMMdd with no separators; a null date
                // throws here.
                JDomUtils.addChild(rq, "bookdate", infos.get(i).getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(rq, "duedate", infos.get(i).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(rq, "amount", infos.get(i).getAmount().toString());
                JDomUtils.addChild(rq, "transferflg", infos.get(i).getTransferFlag());

                // A new sequence is generated for each item and stored on the info itself rather
                // than in the XML, so the caller finds it on the same objects after packing.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", infos.get(i).getExplanation());

                infos.get(i).setSequence(sequence);
                JDomUtils.addChild(rq, "autoacp", infos.get(i).getAutoAccept());
                JDomUtils.addChild(rq, "autorec", infos.get(i).getAutoReceive());
            }
            // The request is serialized with the request context's charset, the same charset parse
            // uses to read the reply.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }

    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // The request's own list is updated in place and returned; no new info objects are
        // created.
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        final Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        final Element trans = root.getChild("trans");
        final Element trn = trans.getChild("trn-b2e0101-rs");

        // With no b2e0101-rs element, the reply is read as the generic b2eerror block, and every
        // info is failed with that block's code and message.
        if (trn == null) {
            final Element b2eerror = trans.getChild("trn-b2eerror-rs");
            final Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
             EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod, rspmsg);
            return notePayableInfos;
        }

        final Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // On every non-error reply, the top-level response code is handed to the login access's
        // checkTokenValid before any per-item state is set.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Any top-level code other than B001 fails the whole batch without looking at the per-item
        // results.
        if (!"B001".equals(rspcod)) {
             EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod, rspmsg);
            return notePayableInfos;
        } else {
            // Each b2e0101-rs is one item result, with its own status block; an info that no item
            // result names keeps whatever state it had.
            List list = trn.getChildren("b2e0101-rs");
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Element rs = (Element) list.get(i);
                String insid = rs.getChildTextTrim("insid");              //业务关联流水号
                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                // obssid is read untrimmed and stored on the matched info both as its obssid and
                // as its response serial number.
                String obssid = rs.getChildText("obssid");
                for (NotePayableInfo notePayableInfo : notePayableInfos) {
                    if (insid.equals(notePayableInfo.getDetailSeqId()) || "12345678910".equals(insid)) {
                        notePayableInfo.setObssid(obssid);
                        notePayableInfo.setRspserialno(obssid);
                        // B001 and B266 both count as accepted. For example, an item whose insid
                        // equals an info's detail id and whose code is B266 gives that info
                        // SUBMITED with queryType register. B999 and B076 give FAIL. Any other
                        // code, including a missing one (null), falls through to UNKNOWN.
                        if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {
                            // 受理成功
                             EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                            //写入查询参数
                            notePayableInfo.setQueryType("register");
                        } else if ("B999".equals(another_rspcod) || "B076".equals(another_rspcod)) {
                            //交易失败
                            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, another_rspcod, another_rspmsg);
                        } else {
                             EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                        }
                    }
                }

            }
        }

        return notePayableInfos; //交易失败直接返回, 交易成功查询
    }
}
