/*
 * Queries the outcome of a prompt-receipt submission one record at a time. pack builds a
 * Transaction XML whose common entity carries the first record's payment serial number. parse
 * unwraps the front-end reply, then the bank reply, and maps each returned detail group onto the
 * request's records. Both methods work on the same record list from the request, and parse updates
 * those objects in place before returning that list. A front-end failure throws, while a
 * bank-level failure marks every record unknown instead.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.receive;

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

/**
 * P1ECDS277—提示收票查询 每次查询一笔
 */
public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {
    /**
     * Used by parse to trace matched bill numbers and groups that match no record.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveNotePayableImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Sent as the transaction code in the request header built by pack.
        return "P1ECDS277";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票查询", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every record, so this implementation is chosen whatever the record contents.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // The header and the common entity each get their own generated sequence, so the two
        // values need not be equal.
        Element headr = CommonPacker.packCommonHeader(getBizCode(), Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        // The header is attached after the body, so it follows Transaction_Body among the root's
        // children.
        root.addContent(headr);
        JDomUtils.addChild(common, "BkInstNo", ""); // 银行内部计息票据机构号(空)
        // Only the first record is read, so records after index 0 add nothing to the request, and
        // an empty list throws on get(0).
        JDomUtils.addChild(common, "BkListNo1", infos.get(0).getObssid());//支付流水号
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(responseStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("示例前置机返回异常。%1$s %2$s", "QueryReceiveNotePayableImpl_7", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // From here on, responseStr holds the inner bank message, which is what the XML parsing
        // below reads.
        responseStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);
        if (!bankResp.isSuccess()) {
            // All records become UNKNOWN rather than failed, and each carries the bank's response
            // code and message.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(responseStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> lists = response.getChildren("Bkplmxcx_GRP");
            // An empty group list is only logged; the loops below then change no record, so each
            // keeps the state it already had.
            if (lists.size() == 0) {
                logger.info("返回的节点长度为0");
            }

            for (int i = 0; i < infos.size(); i++) {
                NotePayableInfo info = infos.get(i);
                // Every group is compared with every record. A record that no group's BkListNo1
                // matches is left untouched, and if several groups match, the last one processed
                // sets the final state.
                for (Element list : lists) {
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                    if (BkListNo1.equals(info.getBillNo())) {
                        String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                        String BkFlag1 = JDomUtils.getChildTextTrim(list, "BkFlag1");
                        String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");
                        logger.info("票号：" + info.getBillNo() + "----BkFlag2:" + BkFlag2 + "----BkFlag1:" + BkFlag1);
                        // BkFlag1 030006 takes priority over BkFlag2 because this branch is tested
                        // first. For example, a group with BkFlag2 22 and BkFlag1 030006 is still
                        // treated as signed and set to SUCCESS.
                        if (BkFlag2.equals("00") || "030006".equals(BkFlag1)) {
                            // 签收成功
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("签收成功", "QueryReceiveNotePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]));
                            info.setNoteStatus("030006");
                        } else if (BkFlag2.equals("04")) {// 待签收
                            // BkFlag2 04 gives SUBMITED with note status 030001, and the message
                            // is the bank summary followed by the pending text.
                            info.setNoteStatus("030001");//即待签收
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s待签收", "QueryReceiveNotePayableImpl_8", "ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                        } else if (BkFlag2.equals("22") || BkFlag2.equals("03") || BkFlag2.equals("05") || BkFlag2.equals("09") || BkFlag2.equals("11") || BkFlag2.equals("14") || BkFlag2.equals("23")) {
                            // 交易失败
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                            // Failure codes store the bank's own BkFlag1 as the note status rather
                            // than a fixed value.
                            info.setNoteStatus(BkFlag1);
                        } else if (BkFlag2.equals("07")) {// 签收方驳回
                            info.setNoteStatus(BkFlag1);
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回", "QueryReceiveNotePayableImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]));
                        } else if (BkFlag2.equals("02")) {//接收、预处理初
                            info.setNoteStatus(BkFlag1);
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString("银行已接收", "QueryReceiveNotePayableImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]));
                        } else {
                            // 未知的
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, String.format(ResManager.loadKDString("%s提示收票状态未知", "QueryReceiveNotePayableImpl_9", "ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                        }
                    } else {
                        // This is logged once for each non-matching group, so a response with
                        // several groups can log it many times for one record.
                        logger.info("返回的日志中不包含当前票号");
                    }
                }
            }
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        // Returns 0, while the submitting class returns 1.
        return 0;
    }
}
