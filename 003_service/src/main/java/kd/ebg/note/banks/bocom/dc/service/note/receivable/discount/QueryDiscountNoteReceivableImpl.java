/*
 * Queries the result of a receivable-note discount submitted by DiscountNoteReceivableImpl. pack
 * sends only the first note's rspserialno, which that class saved from the req_no of the
 * submission reply. parse hands the raw response and the whole note list to the shared payment
 * query parser and returns that list.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.discount;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @Description: 应收票据贴现
 *  420102     票据请求结果查询
 */
public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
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
        return ResManager.loadKDString("贴现申请查询","QueryDiscountNoteReceivableImpl_0","ebg-note-banks-bocom-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        // 报文头部
        Element ap = BOCOM_DC_NotePacker.packRootForNote("420105", "");
        Element body = JDomUtils.addChild(ap, "body");

        // qry_no is the only body field, taken from the first note's rspserialno.
        JDomUtils.addChild(body,"qry_no",receivableInfo.getRspserialno());

        String encoding2 = RequestContextUtils.getCharset();
        String st = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding2);

        return st;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        String encoding = RequestContextUtils.getCharset();
        Element ap =  JDomUtils.string2Root(responseStr, encoding);

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Reading the response and setting the note states happen inside the shared parser, the
        // same one QueryCancleNoteReceivableImpl uses for operation codes other than 11.
        BOCOM_DC_NoteParser.parseQueryPay(noteReceivableInfos,responseStr);

        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
