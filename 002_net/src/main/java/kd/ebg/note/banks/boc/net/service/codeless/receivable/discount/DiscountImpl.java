/*
 * Builds and reads the bank's b2e0694 discount request for a batch of receivable notes. pack takes
 * a login access, writes the message head from bank parameters and the token, and adds one
 * b2e0694-rq element per note carrying the account, rate, dates, acceptor and payee details. The
 * access is released in finally. Each note gets a generated sequence that is written as both memo
 * and insid and saved back on the note. parse runs the common error check, passes the outer
 * response code to the token check, and matches each detail result to a note by draft number to
 * set its payment state.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.discount;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.QueryReceiveImpl;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Unlike the revocation service, this one packs every note in the request and builds its own head
 * instead of calling Packer.getHeader.
 */
public class DiscountImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceiveImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0694";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现", "DiscountImpl_0", "ebg-note-banks-boc-net");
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
    public String pack(BankNoteReceivableRequest request, String extra) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = "";
           // When the bank login ID is "test", a fixed token replaces the one held by the login
           // access.
           if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }

            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            // termid, custid and cusopr are read from the bank parameters of the current request
            // context. trnid comes from Packer.getTrnid and trncod from getBizCode.
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", getBizCode());
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0694-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            // Every note is sent under the request's account in actacn, not under an account taken
            // from the note itself.
            BankAcnt acnt = request.getAcnt();
            for (int i = 0; i < noteReceivableInfos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0694-rq");
                Element account = JDomUtils.addChild(rq, "account");

                JDomUtils.addChild(account, "actacn", acnt.getAccNo());
                JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(i).getBillNo());
                JDomUtils.addChild(rq, "rdstyp", "RM00");
                // A missing rate on any note aborts the whole pack with a service exception, so no
                // partial message is returned even if earlier notes were already added.
                if (noteReceivableInfos.get(i).getDisCountRate() == null) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴现利率不能为空", "DiscountImpl_1", "ebg-note-banks-boc-net"));
                }
                // The rate arrives as a percentage and is sent as a fraction with six decimals,
                // rounded half up. For example, "3.15" becomes 0.031500 and "2.1234567" becomes
                // 0.021235.
                BigDecimal b1 = new BigDecimal(noteReceivableInfos.get(i).getDisCountRate());
                BigDecimal b2 = b1.divide(new BigDecimal(100), 6, BigDecimal.ROUND_HALF_UP);
                JDomUtils.addChild(rq, "rdsrat", b2.toString());
                // The booking date is written as eight digits: year, month, day.
                JDomUtils.addChild(rq, "bookdate", noteReceivableInfos.get(i).getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));


                String onlflg = noteReceivableInfos.get(i).getSettleWay();
                JDomUtils.addChild(rq, "onlflg", onlflg);

                // A fresh sequence is generated for each note. It is written as memo and insid and
                // stored on the note with setSequence.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", sequence);
                // An increase rate of exactly "0" is sent as an empty element. Any other value,
                // including "0.0", is passed through unchanged.
                JDomUtils.addChild(rq, "ratscl",  "0".equals(noteReceivableInfos.get(i).getIncreaseRate()) ? "": noteReceivableInfos.get(i).getIncreaseRate());
                noteReceivableInfos.get(i).setSequence(sequence);

                Element entry = JDomUtils.addChild(rq, "entry");
                JDomUtils.addChild(entry, "toibkn", noteReceivableInfos.get(i).getAcceptorBankCnaps());
                JDomUtils.addChild(entry, "actacn", noteReceivableInfos.get(i).getAcceptorAccNo());
                JDomUtils.addChild(entry, "toname", noteReceivableInfos.get(i).getAcceptorAccName());

                Element inman = JDomUtils.addChild(rq, "inman");
                JDomUtils.addChild(inman, "inibkn", noteReceivableInfos.get(i).getPayeeBankCnaps());

                String payeeBankName = noteReceivableInfos.get(i).getPayeeBankName();
                // When SameBankUtil returns "1" for the payee bank name, inactn is sent as the
                // literal "0" instead of the payee account number.
                String sameBank = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), payeeBankName);
                if (sameBank.equals("1")) {
                    JDomUtils.addChild(inman, "inactn", "0");
                } else {
                    JDomUtils.addChild(inman, "inactn", noteReceivableInfos.get(i).getPayeeAccNo());
                }


                JDomUtils.addChild(inman, "incnam", noteReceivableInfos.get(i).getPayeeAccName());
                //存入方式：1签收入账 2托收入账3向持票人付款
                String bustyp="2";
                // Discount type "3" selects mode 1. Every other type, including null, keeps mode
                // 2.
                if("3".equals(noteReceivableInfos.get(i).getDiscountType())){
                    bustyp="1";
                }
                JDomUtils.addChild(rq, "payinmode", bustyp);
                JDomUtils.addChild(rq, "discountamt", noteReceivableInfos.get(i).getDisCountAmount());

                //转出账号是否为保理商账户(0/1是否)
                JDomUtils.addChild(rq, "transfermark", noteReceivableInfos.get(i).getTransferFlag());

                JDomUtils.addChild(rq, "insid", sequence);
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // The shared b2e error check runs on the parsed root before the business node is read.
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0694-rs");
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The outer rspcod goes to the login access's token check before any payment state is set.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        if (!"B001".equals(rspcod)) {
            // An outer code other than B001 sets every note to UNKNOWN, not FAIL as the revocation
            // parser does.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else{
            // Each detail is matched to the first note with the same bill number. Notes with no
            // matching detail keep whatever state they already had, and a detail whose draftno
            // matches no note is ignored.
            List list = trn.getChildren("b2e0694-rs");   // 明细
            int size = list.size();
            for(int i = 0;i<size;i++){
                Element rs = (Element) list.get(i);
                Element anotherStatus = rs.getChild("status");   //明细的状态
                String another_rspcod = anotherStatus.getChildTextTrim("rspcod");
                String another_rspmsg = anotherStatus.getChildTextTrim("rspmsg");

                String obssid= rs.getChildTextTrim("obssid");
                String draftno = rs.getChildTextTrim("draftno");
                for (NoteReceivableInfo info:noteReceivableInfos) {
                    if (draftno.equals(info.getBillNo())){
                        // obssid is stored on the matched note both as obssid and as the bank
                        // reference key.
                        info.setObssid(obssid);
                        info.setBankRefKey(obssid);
                        // B001 or B266 marks the note submitted and B999 fails it. Any other
                        // detail code, including B076, leaves it UNKNOWN.
                        if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                        } else if ("B999".equals(another_rspcod)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, another_rspcod, another_rspmsg);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                        }
                        break;
                    }
                }
            }

        }
        return noteReceivableInfos;
    }
}
