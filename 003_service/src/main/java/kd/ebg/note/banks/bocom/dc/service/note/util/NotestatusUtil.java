/*
 * Fetches one note's current status code from the bank. getStatus builds a trade 420102 request
 * with the account and bill number through BOCOM_DC_NotePacker.packRootForNote, sends it through
 * doBussiness inherited from AbstractNoteReceivableImpl, and returns the body's Sts text. The
 * framework overrides return constants (0, null or false), so an instance serves only these direct
 * calls. BOCOM_DC_NoteParser creates a new instance for each item it queries.
 */
package kd.ebg.note.banks.bocom.dc.service.note.util;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class NotestatusUtil extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return null;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String param) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String param) {
        return null;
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
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * Runs pack, send and parse in sequence. Any exception from doBussiness, or from a reply whose
     * code is not "0000", reaches the caller unchanged.
     */
    public String getStatus(String billNo,String accno){
        String str = doBussiness(packNoteInfoRequest(billNo, accno));
        return parseNoteInfoResponse(str);
    }

    public String packNoteInfoRequest(String billNo,String accno){
        // An empty seq makes packRootForNote generate req_no from the last 8 clock digits.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420102","");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", accno);
        JDomUtils.addChild(body, "IdNb", billNo); // 票据号码
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    public String parseNoteInfoResponse(String rspStr){
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        // An error reply throws with the bank's message. If Sts is missing from a 0000 reply this
        // returns null, which callers then store as the note status.
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        if (!"0000".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交行票据状态查询失败 ,银行返回 :%s", "NotestatusUtil_0", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseMessage()));
        }
        Element body = ap.getChild("body");
        // Uses getChildText, so the Sts text is returned untrimmed, unlike the trimmed reads in
        // BOCOM_DC_NoteParser.
        return body.getChildText("Sts");
    }

}
