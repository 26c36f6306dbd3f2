/*
 * Polls the bank for the outcome of payable-note revocations and copies each returned entry onto
 * the request's note infos. pack hands message building to EE26Utils.Pack with the code "EE11".
 * parse reads the reply: a non-success code marks every info UNKNOWN. A success reply has its
 * signed data validated, and each list entry is copied onto the info at the same position. Only an
 * entry whose eBillJnlStatus is "3" becomes SUCCESS; any other status stays UNKNOWN.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.services.note.payable.EE26Utils;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return EE26Utils.Pack(request, pageTag, "EE11");
    }

    @Override
    public int getBatchSize() {
        // Batch size reported to the framework: up to 20 infos share one query.
        return 20;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        int i = 0;
        // The reply-level code is checked before the signature. On any code other than "AAAAAAA"
        // no entry is read, and every info gets the bank's code and message.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");
            List<Element> dtlLists = dtlListElement.getChildren("list");
            for (Element rs : dtlLists
            ) {
                // Entries pair with infos by position: the n-th list element updates the n-th
                // info. The bank must therefore return entries in request order and no more of
                // them than infos holds.
                i = dtlLists.indexOf(rs);
                String transJnlNo = rs.getChildText("transJnlNo");
                String businessId = rs.getChildText("businessId");
                String eBillStatus = rs.getChildText("eBillStatus");
                String eBillJnlStatus = rs.getChildText("eBillJnlStatus");
                // Bank note status, businessId and transJnlNo are stored whatever eBillJnlStatus
                // turns out to be.
                infos.get(i).setNoteStatus(eBillStatus);
                infos.get(i).setObssid(businessId);
                infos.get(i).setReserved1(transJnlNo);
                // On "3" the message is the localized revoked label with the bank's reply message
                // filled into its %s.
                if (eBillJnlStatus.equals("3")) {
                    //已撤销3
                    EBGNotePayableUtils.setPaymentState(infos.get(i), PaymentState.SUCCESS, rsp.getResponseCode(),
                            String.format(ResManager.loadKDString("已撤销%s", "QueryRevocationNotePayableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]), rsp.getResponseMessage()));
                } else {
                    // Any journal status other than "3" leaves the info UNKNOWN, with the
                    // reply-level code and message.
                    EBGNotePayableUtils.setPaymentState(infos.get(i), PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
                }
            }
        }
        return infos;
    }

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
        return ResManager.loadKDString("撤票同步", "QueryRevocationNotePayableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }
}
