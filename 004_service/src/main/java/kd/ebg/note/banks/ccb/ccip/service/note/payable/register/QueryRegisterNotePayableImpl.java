/*
 * Queries which drafts the bank issued for one drawer account on one submission day, and maps the
 * returned rows back onto the request items. pack builds the query from the first request item
 * only, using its draft type, contract number, drawer account and submit-success time. parse first
 * checks the front-end reply and then the bank's own status. If the bank reports failure, every
 * item is marked UNKNOWN. If it reports success, each returned Bkplmxcx_GRP row is matched against
 * each item, and the items are updated in place and returned.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.register;

import java.time.format.DateTimeFormatter;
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

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);


    /**
     * 开发者工号
     */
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
        return ResManager.loadKDString("出票查询","QueryRegisterNotePayableImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * Only the first item is read, so an empty request list makes get(0) throw
     * IndexOutOfBoundsException. A null submit-success time would fail with a NullPointerException
     * at the date formatting.
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        // The header and the common entity each call Sequence.genSequence() separately, so they
        // carry independent sequence values.
        Element headr = CommonPacker.packCommonHeader("P1ECDS254", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);

        JDomUtils.addChild(common, "BkInstNo", ""); //开户机构号
        JDomUtils.addChild(common, "BkType1", info.getDraftType());    // 实物票据标识
        JDomUtils.addChild(common, "BkType2", "0000");
        // Start and end date come from the same submit-success time, so both fields hold the same
        // yyyyMMdd string and the query window is that single day.
        JDomUtils.addChild(common, "Bk8Date1", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));   // 签发开始日期
        JDomUtils.addChild(common, "Bk8Date2", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));   // 签发截止日期
        JDomUtils.addChild(common, "BkListNo2", info.getContractNo());   // 交易合同号
        // 账号信息
        JDomUtils.addChild(common, "BkAcctNum", "1");
        Element BkAcctQuery_GRP = JDomUtils.addChild(common, "BkAcctQuery_GRP");
        JDomUtils.addChild(BkAcctQuery_GRP, "BkEcdQueryAcct", info.getDrawerAccNo());   // 出票人卡/折号
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }


    /**
     * If the front-end reply is not successful, a service exception is thrown with its code and
     * message. If the bank status is not successful, nothing is thrown, and every item is set to
     * UNKNOWN with the bank's code and message.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(responseStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "QueryRegisterNotePayableImpl_6", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(),
                            rsp.getResponseMessage()));
        }
        // The bank's own message is unwrapped from the front-end reply and replaces responseStr,
        // so all later parsing works on the inner XML.
        responseStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);
        if (!bankResp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(responseStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            // An empty row list is only logged. The loops below then change nothing, so the items
            // keep the state they had before this call.
            List<Element> list = response.getChildren("Bkplmxcx_GRP");
            if (list.size() == 0) {
                logger.info("返回的节点长度为0");
            }
            // Rows are compared with items in a nested loop. A match calls setBillNo with the
            // electronic number, so later rows for the same item are compared against that new
            // bill number.
            for (int i = 0; i < notePayableInfoList.size(); i++) {
                NotePayableInfo info = notePayableInfoList.get(i);
                for (Element element : list) {
                    String BkListNo1 = element.getChildTextTrim("BkListNo1"); //电子票据号码
                    String BkListNo5 = element.getChildTextTrim("BkListNo5"); //纸质票据号码
                    String status = element.getChildTextTrim("BkFlag2");//票据状态
                    element.getChildTextTrim("BkDetail3");
                    String BkFlag1 = element.getChildTextTrim("BkFlag1");//产品号码
                    logger.info("获取到的数据出票人号码："+BkListNo5+"原票号："+info.getBillNo()+"电子票据号码"+BkListNo1);
                    // Each response row is compared with every request item, and a later matching
                    // row overwrites the state an earlier one set. A row matches when the item's bill
                    // number equals either the paper number (BkListNo5) or the electronic number
                    // (BkListNo1). Rows that match neither number belong to other drafts and are skipped.
                    if (!info.getBillNo().equals(BkListNo5) && !info.getBillNo().equals(BkListNo1)) {
                        continue;
                    } else {
                        logger.info("匹配到票号"+info.getBillNo());
                        // For draft type AC01, only product code 020006 (SUCCESS) or 020001
                        // (SUBMITED) changes the item, and any other code leaves a matched item
                        // untouched. For any other draft type, 010004 gives SUCCESS and every
                        // other code gives SUBMITED. Each changing branch stores BkListNo1 as the
                        // bill number, passes BkFlag2 as the state code and stores BkFlag1 as the
                        // note status.
                        if ("AC01".equals(info.getDraftType())) {
                            if ("020006".equals(BkFlag1)) {
                                info.setBillNo(BkListNo1);
                                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, status, ResManager.loadKDString("银行返回应答结果查询成功", "QueryRegisterNotePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]));
                                info.setNoteStatus(BkFlag1);
                            } else if ("020001".equals(BkFlag1)) {
                                info.setBillNo(BkListNo1);
                                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("银行返回应答结果查询成功", "QueryRegisterNotePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]));
                                info.setNoteStatus(BkFlag1);
                            }
                        } else {
                            if ("010004".equals(BkFlag1)) {
                                info.setBillNo(BkListNo1);
                                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, status, ResManager.loadKDString("银行返回应答结果查询成功", "QueryRegisterNotePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]));
                                info.setNoteStatus(BkFlag1);

                            } else {
                                info.setBillNo(BkListNo1);
                                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("银行返回应答结果查询成功", "QueryRegisterNotePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]));
                                info.setNoteStatus(BkFlag1);
                            }
                        }


                    }

                }
            }
        }
        return notePayableInfoList;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }


}
