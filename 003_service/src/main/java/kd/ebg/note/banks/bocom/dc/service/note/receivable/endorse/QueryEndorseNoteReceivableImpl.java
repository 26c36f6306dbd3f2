/*
 * Checks the status of an endorsement already submitted by EndorseNoteReceivableImpl. pack sends
 * the first note's stored response serial number as qry_no, under a header code taken from the
 * prompt-payment query. parse lets BOCOM_DC_NoteParser.parseQueryPay fill the notes in place. When
 * the first note's status comes back "100001", which the log treats as awaiting the counterparty's
 * sign-off, the state is forced to UNKNOWN so the transfer is not reported as finished.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryEndorseNoteReceivableImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420102";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书转让查询", "QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-bocom-dc",
                new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

        // The header uses "420105", the code QueryPaymentNoteReceivableImpl reports, rather than
        // this class's own 420102. The serial argument is empty here, unlike in the submit
        // classes.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420105", "");
        Element body = JDomUtils.addChild(root, "body");
        // getRspserialno is only filled after EndorseNoteReceivableImpl.parse has read req_no, so
        // this query must follow a submission.
        JDomUtils.addChild(body, "qry_no", receivableInfo.getRspserialno());
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // parsed only to reject malformed responses early
        JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        // The notes are updated in place, and the same list is returned below.
        BOCOM_DC_NoteParser.parseQueryPay(noteReceivableInfos, responseStr);
        logger.info("背书票据状态为" + noteReceivableInfos.get(0).getNoteStatus());

        // The only status that gets special handling is "100001". Any other status keeps whatever
        // state parseQueryPay set.
        if (noteReceivableInfos.get(0).getNoteStatus().equals("100001")) {
            logger.info("查询的票据状态为背书待签收，将交易结果改为未知");

            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理中", "QueryEndorseNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("等待对方签收", "QueryEndorseNoteReceivableImpl_2", "ebg-note-banks-bocom-dc", new Object[0]));
        }
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        // Zero, unlike the submit classes' 1.
        return 0;
    }

}
