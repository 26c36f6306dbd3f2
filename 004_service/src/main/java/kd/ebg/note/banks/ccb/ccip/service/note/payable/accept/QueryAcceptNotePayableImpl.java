/*
 * Polls the outcome of acceptance prompts. pack sends biz code P1ECDS277 with the first note's
 * obssid as BkListNo1. parse matches each returned Bkplmxcx_GRP record to the request's notes by
 * bill number, maps BkFlag2 (and one BkFlag1 value) to a payment state, and copies BkFlag1 into
 * the note status. A front-end failure throws, and a bank-level failure marks all notes UNKNOWN.
 * Notes with no matching record are left unchanged.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {

    /**
     * The logger is registered under AcceptNotePayableImpl, so query log lines appear under the
     * submit class's name.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptNotePayableImpl.class);
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1ECDS277";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑查询", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // return true, it won't filter any data.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        Element headr = CommonPacker.packCommonHeader(getBizCode(), Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");

        JDomUtils.addChild(body, common);
        root.addContent(headr);
        JDomUtils.addChild(common, "BkInstNo", "");
        // Only the first note's obssid is sent, so one query covers one batch. An empty note list
        // throws at infos.get(0).
        JDomUtils.addChild(common, "BkListNo1", infos.get(0).getObssid());

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {

        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(responseStr);
        if (!rsp.isSuccess()){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "QueryAcceptNotePayableImpl_9", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        responseStr = rsp.getBankMsg();

        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);
        if (!bankResp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(responseStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            // With no Bkplmxcx_GRP records the loop below updates nothing, and only a log line
            // records the empty reply.
            List<Element> lists = response.getChildren("Bkplmxcx_GRP");
            if (lists.size() == 0){
                logger.info("返回的节点长度为0");
            }
            // Every note is compared with every record. A note matched by several records ends
            // with the state of the last one, and each non-matching pair writes a log line.
            for (int i = 0; i < infos.size(); i++) {
                NotePayableInfo info = infos.get(i);
                for (Element list : lists) {
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                    // A record is matched against the note's bill number, not the obssid sent in
                    // the query.
                    if (BkListNo1.equals(info.getBillNo())) {
                        String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                        String BkFlag1 = JDomUtils.getChildTextTrim(list, "BkFlag1");
                        String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");
                        logger.info("票号：" + info.getBillNo() + "----BkFlag2:" + BkFlag2 + "----BkFlag1:" + BkFlag1);
                        // The checks are tried in order, and this first test also accepts BkFlag1
                        // 030006 whatever BkFlag2 is. For example, BkFlag2 "07" with BkFlag1
                        // "030006" gives SUCCESS, not the rejection branch.
                        if (BkFlag2.equals("00") || "030006".equals(BkFlag1)) {
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("签收成功", "QueryAcceptNotePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]));
                            info.setNoteStatus(BkFlag1);
                        } else if (BkFlag2.equals("04")) {
                            // BkFlag2 04 stays SUBMITED with the bank summary in the message, so
                            // the note is polled again later.
                            info.setNoteStatus(BkFlag1);
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s待签收", "QueryAcceptNotePayableImpl_7", "ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                        } else if (BkFlag2.equals("22") || BkFlag2.equals("03") || BkFlag2.equals("05") ||
                                BkFlag2.equals("09") || BkFlag2.equals("11") || BkFlag2.equals("14") || BkFlag2.equals("23")) {
                            // The seven codes 22, 03, 05, 09, 11, 14 and 23 all give FAIL with the
                            // bank's own summary as the message.
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                            info.setNoteStatus(BkFlag1);
                        } else if (BkFlag2.equals("07")) {
                            // BkFlag2 07 is also FAIL, but with a fixed rejection message instead
                            // of the bank summary.
                            info.setNoteStatus(BkFlag1);
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回", "QueryAcceptNotePayableImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]));
                        } else if (BkFlag2.equals("02")) {
                            // BkFlag2 02 stays SUBMITED, like 04, but with a fixed received
                            // message.
                            info.setNoteStatus(BkFlag1);
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString( "银行已接收","QueryAcceptNotePayableImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]));
                        } else {
                            // Any other BkFlag2 gives UNKNOWN. Unlike the branches above, this one
                            // leaves the note status unchanged.
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, String.format(ResManager.loadKDString("%s提示收票状态未知", "QueryAcceptNotePayableImpl_8", "ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                        }
                    } else {
                        logger.info("返回的日志中不包含当前票号");
                    }
                }
            }
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        // Returns 0, whereas the submit class returns 1.
        return 0;
    }
}
