/*
 * Looks up one note's current status and flow flag with trade 420102. The class extends
 * AbstractNoteReceivableImpl to reach the inherited doBussiness, and its overridden framework
 * hooks return zero, null or false. getStatus packs the request with packNoteInfoRequest, sends
 * it, and hands the reply to parseNoteInfoResponse. BOCOM_DC_NoteParser creates a new instance per
 * info and calls getStatus while parsing query replies.
 */
package kd.ebg.note.banks.bocom.dc.service.news.util;

import java.util.ArrayList;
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
    public NotestatusUtil() {
    }

    public int getBatchSize() {
        return 0;
    }

    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return null;
    }

    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String mesgType) {
        return null;
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rspStr) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    public long getBankInterval() {
        return 0;
    }

    /**
     * Each call is a separate bank round trip. A service exception from parseNoteInfoResponse is
     * not caught here, so it propagates to the parser that asked.
     */
    public List<String> getStatus(String billNo, String accno, String startNo, String endNo) {
        String response = doBussiness(packNoteInfoRequest(billNo, accno, startNo, endNo));
        List<String> status = parseNoteInfoResponse(response);

        return status;

    }

    public String packNoteInfoRequest(String billno, String accno, String start, String end) {
        // An empty seq makes the head carry a generated req_no, and the body selects the note by
        // account, bill number and note range.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420102", "");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", accno);
        JDomUtils.addChild(body, "IdNb", billno);
        JDomUtils.addChild(body, "NoteFlag", "1");
        JDomUtils.addChild(body, "NoteStart", start);
        JDomUtils.addChild(body, "NoteEnd", end);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    /**
     * Any head code other than 0000 throws with the bank's message; the body is read only after
     * that.
     */
    public List<String> parseNoteInfoResponse(String rspStr) {
        // Sts is always added before FlowFlag, so callers can rely on index 0 being the note
        // status and index 1 the flow status.
        List<String> result = new ArrayList<>(2);
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        if (!"0000".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交行票据状态查询失败 ,银行返回 :%s", "NotestatusUtil_0",
                    "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseMessage()));
        }
        Element body = ap.getChild("body");
        // getChildText keeps surrounding whitespace, unlike the trimmed reads elsewhere. A missing
        // element yields null, which is still added to the list.
        String Status = body.getChildText("Sts");
        String FlowFlag = body.getChildText("FlowFlag");
        result.add(Status);
        result.add(FlowFlag);
        return result;

    }
}
