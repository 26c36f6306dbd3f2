/*
 * Queries note status after a cancel, transaction 6WH026, and turns the bank's detail list into
 * payment states. pack builds a search from the first note: its exact due date and amount, its
 * issue-date window, its payee name and, when it is 30 characters long, its bill number. The
 * search asks for state 0016 on page one. parse matches every returned DETAILINFO to each note by
 * bill number and sets SUCCESS for flag 00, otherwise UNKNOWN. A failed response code marks only
 * the first note UNKNOWN.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.cancle;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCancleNotePayableImpl.class);

    @Override
    public String pack(BankNotePayableRequest bankRequest, String pageTag) {
        List<NotePayableInfo> notePayableInfos = bankRequest.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        // The header sequence comes from the first note's bank batch sequence id, and the body is
        // created with both extra arguments empty.
        Element header = CCB_DC_Packer.createTransactionHeader("6WH026", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
        JDomUtils.addChild(txBody, "BKTYPE", info.getDraftType()); //电票项目种类编号
        // A non-empty TEST_DATE bank parameter replaces both issue-date bounds with that one date.
        // Otherwise the window runs from the note's booking date to today.
        String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");
        if ( StringUtils.isEmpty( signDate4Test )){
            // 出票日
            JDomUtils.addChild(txBody, "Bk10Date1", info.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            // 结束出票日
            JDomUtils.addChild(txBody, "Bk10Date2", DateUtil.formatDate(new Date()));
        }else{
            JDomUtils.addChild(txBody, "Bk10Date1", signDate4Test);
            JDomUtils.addChild(txBody, "Bk10Date2", signDate4Test);
        }

        // 起始到期日
        JDomUtils.addChild(txBody, "Bk8Date3", info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // 结束到期日
        JDomUtils.addChild(txBody, "Bk8Date4", info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        //收款人名称
        JDomUtils.addChild(txBody, "Bk60Name1", info.getPayeeAccName());

        //大额查询金额
        JDomUtils.addChild(txBody, "BkAmt1", info.getAmount().toString());
        //结束大额查询金额
        JDomUtils.addChild(txBody, "BkAmt2", info.getAmount().toString());
        //票据编号
        if (info.getBillNo().length() == 30) {
            // The bill number is only sent when it is exactly 30 characters long. Shorter or
            // longer numbers leave the search to the due-date, amount and payee filters, which are
            // each given as equal start and end values.
            JDomUtils.addChild(txBody, "BkListNo1", info.getBillNo());
        }
        //票据状态
        JDomUtils.addChild(txBody, "BkType2", "0016");
        // Only the first page of up to 200 rows is requested, so matching rows beyond 200 never
        // reach parse.
        JDomUtils.addChild(txBody, "PAGE", "1");
        JDomUtils.addChild(txBody, "PAGE_SIZE", "200");
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankRequest, String responseStr) {
        List<NotePayableInfo> notePayableInfos = bankRequest.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);

        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        // A non-000000 code leaves the detail list unread and marks only the first note UNKNOWN
        // with the bank's code and message.
        if(!response.getResponseCode().equals("000000"))
        {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        }else {
            Element txBody = root.getChild("TX_INFO");
            Element detaillist = txBody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");
            // Each note is checked against every detail, so when several details carry the same
            // bill number, the last one decides the note's state.
            for (NotePayableInfo info : notePayableInfos) {
                for (Element list : lists) {
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");//票据号码,对应info里的billNo
                    //跳过不属于当前票据的明细，避免覆盖已设置的状态
                    if (!BkListNo1.equals(info.getBillNo())) {
                        continue;
                    }
                    String BkFlag1 = JDomUtils.getChildTextTrim(list, "BkFlag1");//票据当前状态
                    if (BkListNo1.equals(info.getBillNo())) {
                        String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                        String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");
                        // Flag 00 records the current note state from BkFlag1 and sets SUCCESS
                        // with the bill number and a fixed message.
                        if (BkFlag2.equals("00")) {
                            info.setNoteStatus(BkFlag1);
                            //操作成功
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("撤销操作成功", "QueryCancleNotePayableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
                        } else if (BkFlag2.equals("22") || BkFlag2.equals("03") || BkFlag2.equals("05") || BkFlag2.equals("09") || BkFlag2.equals("11") || BkFlag2.equals("14") || BkFlag2.equals("23"))
                            //状态未知
                        {
                            // Listed flags such as 09 give UNKNOWN with the bank's summary and
                            // still record BkFlag1 as the note status. Any other flag, e.g. 01,
                            // gives UNKNOWN but leaves the note status as it was.
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                            info.setNoteStatus(BkFlag1);

                        } else {
                            //状态未知
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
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
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "6WH026";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }
}
