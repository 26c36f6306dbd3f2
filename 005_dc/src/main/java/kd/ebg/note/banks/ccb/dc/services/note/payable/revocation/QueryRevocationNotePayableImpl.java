/*
 * Builds a status query for a payable-note revocation and turns the bank's reply into per-note
 * payment states. pack reads only the first note of the request, for its batch sequence id, draft
 * type and bill number. parse walks every note in the request, looks each one up by bill number
 * among the returned detail entries, and records the state on that same note object. The request's
 * note list is both the input and the returned result, so callers see the updates in place.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {
    /**
     * Used only to log detail entries whose bill number differs from the note being matched.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRevocationNotePayableImpl.class);

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        Element header = CCB_DC_Packer.createTransactionHeader("6WH026", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", info.getBankBatchSeqId());
        JDomUtils.addChild(txBody, "BKTYPE", info.getDraftType());//票据类型
        JDomUtils.addChild(txBody, "Bk10Date1");//到期开始日期
        JDomUtils.addChild(txBody, "Bk10Date2");//到期结束日期
        JDomUtils.addChild(txBody, "Bk8Date3");//配载开始日期
        JDomUtils.addChild(txBody, "Bk8Date4");//配载结束日期
        JDomUtils.addChild(txBody, "Bk60Name1");//收票人
        JDomUtils.addChild(txBody, "BkAmt1");//票面金额开始范围
        JDomUtils.addChild(txBody, "BkAmt2");//票面金额结束范围
        // A bill number is sent only when it is exactly 30 characters long. Any other length
        // leaves the query unfiltered by bill number.
        if (info.getBillNo().length() == 30) {
            //单张票据支持30位
            JDomUtils.addChild(txBody, "BkListNo1", info.getBillNo());//票据编号
        }
        JDomUtils.addChild(txBody, "BkType2", "0003");//付款提示
        JDomUtils.addChild(txBody, "PAGE", "1");
        JDomUtils.addChild(txBody, "PAGE_SIZE", "200");
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        if (!response.getResponseCode().equals("000000")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        } else {
            Element txBody = root.getChild("TX_INFO");
            Element detaillist = txBody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");
            for (NotePayableInfo info : notePayableInfos) {
                for (Element list : lists) {
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                    if (BkListNo1.equals(info.getBillNo())) {
                        String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");//状态码
                        String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");//状态描述
                        // BkFlag2 maps to states as follows: 00 gives SUCCESS and note status
                        // 000002; 22, 03, 05, 09, 11, 14 and 23 give FAIL with the bank's
                        // description; 07 gives FAIL with a fixed localized message; 02 gives
                        // SUBMITED; any other flag gives UNKNOWN with the bank's description. For
                        // example, an entry with flag 09 sets FAIL and copies BkSumry as the
                        // message.
                        if (BkFlag2.equals("00")) {
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("成功", "QueryRevocationNotePayableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
                            info.setNoteStatus("000002");
                            break;
                        } else if (BkFlag2.equals("22")
                                || BkFlag2.equals("03")
                                || BkFlag2.equals("05")
                                || BkFlag2.equals("09")
                                || BkFlag2.equals("11")
                                || BkFlag2.equals("14") || BkFlag2.equals("23")) {
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                            break;
                        } else if (BkFlag2.equals("07")) {
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回", "QueryRevocationNotePayableImpl_1", "ebg-note-banks-ccb-dc", new Object[0]));
                            break;
                        } else if (BkFlag2.equals("02")) {
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString("银行已接收", "QueryRevocationNotePayableImpl_2", "ebg-note-banks-ccb-dc", new Object[0]));
                            break;
                        } else {
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                            break;
                        }
                    } else {
                        logger.info("返回的日志中不包含当前票号");
                    }
                }
            }
        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every note, whatever its contents.
        return true;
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
}
