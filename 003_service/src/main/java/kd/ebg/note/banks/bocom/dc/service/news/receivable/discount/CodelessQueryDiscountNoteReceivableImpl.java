/*
 * Looks up the outcome of a discount application sent by CodelessDiscountNoteReceivableImpl, under
 * business code 420105. pack builds a root with an empty second argument and a body holding the
 * first note's stored serial number as qry_no, along with the note range. parse passes the raw
 * reply to BOCOM_DC_NoteParser.parseQueryPay, which sets the note states in the request list.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.discount;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessQueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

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
        return ResManager.loadKDString("贴现申请查询", "CodelessQueryDiscountNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);

    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        //1、创建报文根结点
        Element root = BOCOM_DC_NotePacker.packRootForNote("420105", "");
        //2、创建请求
        Element body = JDomUtils.addChild(root, "body");
        // rspserialno holds the req_no that the discount parse copied from the submission reply,
        // so the bank can tie this query to that application.
        JDomUtils.addChild(body, "qry_no", info.getRspserialno());
        JDomUtils.addChild(body, "NoteFlag", "1");
        JDomUtils.addChild(body, "NoteStart", info.getStartNo()); //开始票号
        JDomUtils.addChild(body, "NoteEnd", info.getEndNo());     //结束票号
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The full list and the raw text go to the shared parser, which updates the states in
        // place; the same list is then returned.
        BOCOM_DC_NoteParser.parseQueryPay(noteReceivableInfos, responseStr);

        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
