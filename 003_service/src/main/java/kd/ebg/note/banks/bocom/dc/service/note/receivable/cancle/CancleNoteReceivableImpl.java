/*
 * Sends a receivable-note withdrawal under business code 420202 with action code 06 and records
 * whether the bank took it. pack builds an XML message from the request's first note only, and
 * parse maps the bank's response code onto every note in the list. A SUBMITED state means only
 * that the bank accepted the request; QueryCancleNoteReceivableImpl is named to look up the
 * outcome later.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 *  @description 应收票据撤票
 */
public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per request, which matches pack reading only index 0 of the list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420202";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票处理-提示承兑/提示收票/撤回/撤票（420202）",
                "CancleNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        Element ap = null;
        Element body = null;
        // 报文头部
        ap = BOCOM_DC_NotePacker.packRootForNote("420202", info.getDetailSeqId());

        body = JDomUtils.addChild(ap, "body");

        JDomUtils.addChild(body,"QryAcct",info.getDrawerAccNo());
        JDomUtils.addChild(body,"IdNb",info.getBillNo());
        JDomUtils.addChild(body, "ActionCode", "06");
        // Contract number, invoice number and remark are sent as empty elements rather than left
        // out.
        JDomUtils.addChild(body, "TxlCtrCtnb", "");
        JDomUtils.addChild(body, "INVCNB", "");
        JDomUtils.addChild(body, "RmrkByPropsr", "");

        // Serialization uses the request context charset, the same one parse uses to read the
        // reply.
        String encoding = RequestContextUtils.getCharset();

        return JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element ap =  JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);

        // Only 0000 counts as accepted. Every other code, failure codes included, gives UNKNOWN
        // rather than FAIL, so a reply of 9150 leaves the note open for the query class to settle.
        if ("0000".equals(rsp.getResponseCode())) {

            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED,  rsp.getResponseCode(), rsp.getResponseMessage());

        } else {

            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,  rsp.getResponseCode(), rsp.getResponseMessage());
        }

        return noteReceivableInfos;
    }
}
