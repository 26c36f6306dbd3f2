/*
 * Builds and reads the bank message that withdraws a paperless note request under business code
 * 420202. pack takes the first note of the request and writes an XML root from
 * BOCOM_DC_NotePacker. Its body holds the drawer account, the bill number, the fixed action code
 * "06" and the start and end note numbers. parse reads the reply root through BOCOM_DC_Parser and
 * marks every note in the request as submitted or unknown, leaving the final result to the query
 * class this class names as its default.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @description:无纸化撤回类
 */
public class CodelessCancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessCancleNoteReceivableImpl.class);

    public CodelessCancleNoteReceivableImpl() {
    }

    @Override
    public long getBankInterval() {
        return 0;
    }


    /**
     * One note per batch; pack depends on this, because it reads only the first entry of the
     * request list.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * Notes sent here are followed up by the cancel query class, which sends business code 420105.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQueryCancleNoteReceivableImpl.class;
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
        return ResManager.loadKDString("出票处理-提示承兑/提示收票/撤回/撤票（420202）", "CodelessCancleNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);

    }

    /**
     * Accepts every note, so this implementation filters nothing out.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Only element 0 is packed: an empty list throws here, and any further entries are
        // ignored.
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        //1、创建报文根结点
        Element root = BOCOM_DC_NotePacker.packRootForNote("420202", info.getBankDetailSeqId());
        //2、创建请求
        Element body = JDomUtils.addChild(root, "body");
        // The drawer account number is sent as the account the withdrawal runs on.
        JDomUtils.addChild(body, "QryAcct", info.getDrawerAccNo());
        //【IdNb】 票据号码
        JDomUtils.addChild(body, "IdNb", info.getBillNo());
        //【ActionCode】 动作类型
        JDomUtils.addChild(body, "ActionCode", "06");
        //【TxlCtrCtnb】 交易合同
        JDomUtils.addChild(body, "TxlCtrCtnb", "");
        //【INVCNB】 发票号码
        JDomUtils.addChild(body, "INVCNB", "");
        //【RmrkByPropsr】 备注
        JDomUtils.addChild(body, "RmrkByPropsr", "");
        //【NoteFlag】 票据标识
        JDomUtils.addChild(body, "NoteFlag", "1");
        //【NoteStart】 起始票据号
        JDomUtils.addChild(body, "NoteStart", info.getStartNo());
        //【NoteEnd】 票据结束号
        JDomUtils.addChild(body, "NoteEnd", info.getEndNo());
        // The request charset is used here and in parse, so the message is written and read with
        // the same encoding.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        //返回成功设置为已提交，否则设置为未知
        if ("0000".equals(rsp.getResponseCode())) {
            // Code "0000" only means the bank accepted the message, so the state is SUBMITED
            // rather than SUCCESS.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // Every other code becomes UNKNOWN instead of FAIL, so a later query settles the
            // outcome.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());

        }
        // Returns the request's own list, with the states changed in place.
        return noteReceivableInfos;
    }

}
