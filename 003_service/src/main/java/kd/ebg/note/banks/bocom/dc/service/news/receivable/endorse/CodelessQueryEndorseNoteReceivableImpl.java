/*
 * Queries the outcome of an endorsement submitted earlier by CodelessEndorseNoteReceivableImpl.
 * pack sends the first info's rspserialno as qry_no under business code 420105, with an empty
 * header serial. parse hands the raw response string to BOCOM_DC_NoteParser.parseQueryPay and
 * returns the request's own info list after that call.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessQueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessQueryEndorseNoteReceivableImpl.class);

    /**
     * 开发者
     */
    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 定义交易码
     */
    @Override
    public String getBizCode() {
        return "420105";
    }

    /**
     * 交易码描述，用于前端显示，信息维护
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书转让查询","CodelessQueryEndorseNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        List<NoteReceivableInfo> ebInfos = request.getNoteReceivableInfos();

        // Only the first info is used, so its rspserialno has to be set first by the endorsement
        // submission's parse, which copies it from the reply's req_no.
        NoteReceivableInfo info = ebInfos.get(0);

        // Unlike the submission, the header gets an empty string instead of the bank detail
        // sequence id.
        Element root = BOCOM_DC_NotePacker.packRootForNote(getBizCode(),"");
        Element body = JDomUtils.addChild(root, "body");

        //必须参数
        JDomUtils.addChild(body, "qry_no", info.getRspserialno());//流水号
        JDomUtils.addChild(body, "NoteFlag", "1");//纸质票据标采

        String charset = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        String charset = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, charset);
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // parseQueryPay receives the raw string rather than the parsed root. The list returned is
        // the same one the caller passed in.
        BOCOM_DC_NoteParser.parseQueryPay(infos, responseStr);
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
