/*
 * Submits discount applications for receivable notes (transaction b2e0110) and records how the
 * bank took them. pack writes the request XML itself. It builds a head from the termid, custid and
 * cusopr bank parameters, a new trnid and the session token, then adds one b2e0110-rq block per
 * info. It also stamps each info with a generated sequence that goes out as the memo. parse checks
 * for an error block, reads the outer status, then matches each returned entry to an info by draft
 * number. Final outcomes are left to QueryDiscountNoteReceivableImpl, returned by
 * defaultQueryClass.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.discount;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0110";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现申请(b2e0110)", "DiscountNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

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
        // The login access is taken first so its token can go into the head. The finally block
        // calls unavailableRelease on it whether packing returns or throws, for example on the
        // 50-info limit or a missing rate.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0110");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0110-rq");

            // More than 50 infos aborts the whole request with a service exception before any body
            // block is written.
            if (noteReceivableInfos.size() > 50) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不能超过50笔", "DiscountNoteReceivableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            BankAcnt acnt = request.getAcnt();
            for (int i = 0; i < noteReceivableInfos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0110-rq");

                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
                JDomUtils.addChild(account, "actacn", acnt.getAccNo());

                JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(i).getBillNo());
                JDomUtils.addChild(rq, "rdstyp", "RM00");

                // A null discount rate aborts packing with a service exception before the
                // BigDecimal constructor is reached.
                if (noteReceivableInfos.get(i).getDisCountRate() == null) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴现利率不能为空", "DiscountNoteReceivableImpl_2", "ebg-note-banks-boc-net", new Object[0]));
                }
                BigDecimal b1 = new BigDecimal(noteReceivableInfos.get(i).getDisCountRate());
                // The rate arrives as a percentage and is sent as a fraction with six decimals,
                // rounded half up. For example, "3.5" becomes 0.035000 and "2.1234567" becomes
                // 0.021235.
                BigDecimal b2 = b1.divide(new BigDecimal(100), 6, BigDecimal.ROUND_HALF_UP);
                JDomUtils.addChild(rq, "rdsrat", b2.toString());

                // The booking date is written as eight digits in yyyyMMdd order, and a null
                // booking date fails here.
                JDomUtils.addChild(rq, "bookdate", noteReceivableInfos.get(i).getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                // The online flag for every block comes from the first info's autoAccept. A value
                // of "0" sends SM00; anything else, null included, sends SM01.
                JDomUtils.addChild(rq, "onlflg", "0".equals((noteReceivableInfos.get(0)).getAutoAccept()) ? "SM00" : "SM01");
                JDomUtils.addChild(rq, "opndat", "");// 开票日 非必输
                JDomUtils.addChild(rq, "duedat", "");// 票据到期日 非必输

                JDomUtils.addChild(rq, "redrat", "");
                JDomUtils.addChild(rq, "redamt", "");
                JDomUtils.addChild(rq, "comnum", "123");
                JDomUtils.addChild(rq, "invnum", "123");
                // The generated sequence is sent as the memo and also stored on the info, which
                // ties the request block to that info.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", sequence);
                noteReceivableInfos.get(i).setSequence(sequence);
                // An increase rate of "0" is sent as an empty element. Any other value is passed
                // through as it is.
                JDomUtils.addChild(rq, "ratscl", "0".equals(noteReceivableInfos.get(i).getIncreaseRate()) ? "" : (noteReceivableInfos.get(i)).getIncreaseRate());
                // bustyp defaults to "2", and only discountType "3" switches it to "1".
                String bustyp = "2";
                if ("3".equals(noteReceivableInfos.get(i).getDiscountType())) {
                    bustyp = "1";
                }
                JDomUtils.addChild(rq, "bustyp", bustyp);
                Element entry = JDomUtils.addChild(rq, "entry");
                JDomUtils.addChild(entry, "toibkn", noteReceivableInfos.get(i).getAcceptorBankCnaps());
                JDomUtils.addChild(entry, "actacn", noteReceivableInfos.get(i).getAcceptorAccNo());

                Element inman = JDomUtils.addChild(rq, "inman");
                JDomUtils.addChild(inman, "inibkn", noteReceivableInfos.get(i).getPayeeBankCnaps());

                String payeeBankName = noteReceivableInfos.get(i).getPayeeBankName();
                // When the payee bank name contains the localized bank name loaded under
                // DiscountNoteReceivableImpl_3, inactn is sent as "0" instead of the payee account
                // number. An empty or null name always sends the account number.
                if ((!StringUtils.isEmpty(payeeBankName))
                        && payeeBankName.indexOf(
                        ResManager.loadKDString("中国银行", "DiscountNoteReceivableImpl_3", "ebg-note-banks-boc-net", new Object[0])) != -1) {
                    JDomUtils.addChild(inman, "inactn", "0");
                } else {
                    JDomUtils.addChild(inman, "inactn", noteReceivableInfos.get(i).getPayeeAccNo());
                }
                JDomUtils.addChild(inman, "incnam", noteReceivableInfos.get(i).getPayeeAccName());
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        org.jdom2.Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // Bank-level error replies are handed to Parser.parserB2eError before the b2e0110 block is
        // read.
        Parser.parserB2eError(root);

        org.jdom2.Element trans = root.getChild("trans");
        org.jdom2.Element trn = trans.getChild("trn-b2e0110-rs");
        org.jdom2.Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // A non-B001 outer code marks every info UNKNOWN. Only B001 opens the per-entry results.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            List list = trn.getChildren("b2e0110-rs");
            int size = list.size();

            for (int i = 0; i < size; i++) {
                org.jdom2.Element rs = (org.jdom2.Element) list.get(i);
                org.jdom2.Element anotherStatus = rs.getChild("status");

                String another_rspcod = anotherStatus.getChildTextTrim("rspcod");
                String another_rspmsg = anotherStatus.getChildTextTrim("rspmsg");

                // Each entry's obssid is stored as both the obssid and the bank reference key, but
                // only on the first info. With several entries, the last entry's value remains.
                String obssid = rs.getChildTextTrim("obssid");
                (noteReceivableInfos.get(0)).setObssid(obssid);
                noteReceivableInfos.get(0).setBankRefKey(obssid);

                // The entry is matched to an info by comparing draftno with getBillNo. An entry
                // that matches no info changes no state.
                String draftno = rs.getChildTextTrim("draftno");
                for (NoteReceivableInfo info : noteReceivableInfos) {
                    if (!draftno.equals(info.getBillNo())) {
                        continue;
                    }
                    // An inner B001 or B266 gives SUBMITED, B999 gives FAIL, and any other code
                    // gives UNKNOWN. The state is applied to the whole list, not just the matched
                    // info. The inner loop stops at the first info with that bill number.
                    if (!("B001".equals(another_rspcod) || "B266".equals(another_rspcod))) {
                        if ("B999".equals(another_rspcod)) {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, another_rspcod, another_rspmsg);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                        }
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                    }
                    break;
                }

            }
        }
        return noteReceivableInfos;
    }
}
