/*
 * Looks up the outcome of a sign-in submitted by SigninNoteReceivableImpl, using bank transaction
 * 420105. Calls must come in order: the submit's parse must first store the bank's req_no in
 * rspserialno, because pack sends that value as qry_no for the first info. parse hands the status
 * mapping to BOCOM_DC_NoteParser.parseQueryPay and then overrides the result to SUCCESS in one
 * case.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收操作记录查询(420105)", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Only the first info is queried, and an empty list makes get(0) throw.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

        Element root = BOCOM_DC_NotePacker.packRootForNote("420105", "");
        Element head = JDomUtils.addChild(root, "body");
        // query by the request number returned from the sign-in request
        JDomUtils.addChild(head, "qry_no", receivableInfo.getRspserialno());

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root,encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        JDomUtils.string2Root(responseStr,RequestContextUtils.getCharset());
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // parseQueryPay updates the list first, so the check below reads the status message and
        // bank status that this parser left on the first info.
        BOCOM_DC_NoteParser.parseQueryPay(noteReceivableInfos, responseStr);
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        // a refusal confirmed by the bank counts as a successful operation
        if (info.getStatusMsg().equals(PropertiesConstantsUtils.getValue("signRefuse"))
                && info.getBankStatus().equals("PE1I0000")) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, "PE1I0000",
                    info.getStatusMsg());
        }
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
