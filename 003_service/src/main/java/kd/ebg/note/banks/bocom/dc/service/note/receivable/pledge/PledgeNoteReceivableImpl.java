/*
 * Submits a note pledge to the bank as transaction 420305 and turns the bank's immediate reply
 * into a provisional payment state. pack reads only the first NoteReceivableInfo in the request,
 * fills a fixed XML body and serializes it in the request context charset. parse reads the reply
 * in that same charset and sets a state on every info in the list. A reply of 0000 only means the
 * request was accepted, so the final outcome is left to QueryPledgeNoteReceivableImpl, which
 * defaultQueryClass names as the follow-up query.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.banks.bocom.dc.service.note.util.CommonUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);

    /**
     * One note goes in each request, which is why pack can take element 0 of the list and ignore
     * the rest.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // An empty list makes get(0) throw IndexOutOfBoundsException before any XML is built.
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = receivableInfos.get(0);

        // getBizCode reports the same code 420305, so the packed header and the registered
        // business code agree.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420305", "");
        Element body = JDomUtils.addChild(root, "body");

        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());

        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());

        JDomUtils.addChild(body, "OperateFlag", "0");

        // ApplDt is the current date at pack time, formatted by DateUtil, while QryDt further down
        // is a separate client timestamp from CommonUtils.
        JDomUtils.addChild(body, "ApplDt", DateUtil.formatDate(new Date()));

        JDomUtils.addChild(body, "BtchNb", receivableInfo.getDetailSeqId());

        JDomUtils.addChild(body, "RmrkByPropsr", receivableInfo.getExplanation());

        JDomUtils.addChild(body, "Biztyp", "0");

        // The collection account and the pawnee fields are sent with empty values. Of the body,
        // only the account, note number, batch number and remark come from the info.
        JDomUtils.addChild(body, "CollztnAcctId", "");

        JDomUtils.addChild(body, "PawneeName", "");

        JDomUtils.addChild(body, "PawneeAcctSvcr", "");

        JDomUtils.addChild(body, "QryDt", CommonUtils.createClientTime());

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root,encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr,encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);

        // Any code other than 0000, a null code included, becomes UNKNOWN rather than FAIL, with a
        // localized message asking for manual confirmation, so no reply is treated as a definite
        // failure here.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态", "PledgeNoteReceivableImpl_0",
                            "ebg-note-banks-bocom-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return noteReceivableInfos;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "420305";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押", "PledgeNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
