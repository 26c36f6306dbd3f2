/*
 * Queries the bank with 6WH026 and instruction type "0002" for the sign-receipt status of bills,
 * and applies each returned log entry to the matching bill. getFirstPageTag gives "1" and
 * getNextPageTag adds one per page. isLastPage compares the pages fetched, times 200 rows, with
 * the bank's record total. parse matches entries to bills by bill number and sets a payment state
 * and a note status on each matched bill object in the request's list.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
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

public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {

    /**
     * Rows per page. getBatchSize and isLastPage also use this value, so changing it changes all
     * three.
     */
    public static final int PAGE_SIZE = 200;

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveNotePayableImpl.class);

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        // The header sequence and the business type both come from the first bill, so the list
        // must not be empty.
        Element header = CCB_DC_Packer.createTransactionHeader("6WH026", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
        JDomUtils.addChild(txBody, "BKTYPE", info.getDraftType()); //业务类型
        // The same TEST_DATE bank parameter fills both the start and the end of the issue-date
        // range, so the query covers a single issue date.
        String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE"); //测试环境签发日期

        JDomUtils.addChild(txBody, "Bk10Date1", signDate4Test); //签发起始日期
        JDomUtils.addChild(txBody, "Bk10Date2", signDate4Test);  //签发截止日期

        // Due-date range runs from the earliest to the latest due date of the bills.
        NoteCommonPacker.addDueDateRange(txBody, notePayableInfos); //到期起始日期, 到期截止日期
        JDomUtils.addChild(txBody, "Bk60Name1", ""); //协议客户名称
        JDomUtils.addChild(txBody, "BkAmt1", ""); //票面金额起始
        JDomUtils.addChild(txBody, "BkAmt2", ""); //票面金额截止
        // The bill-number filter is sent only for a single bill. With several bills the query
        // relies on the date ranges, and matching to bills happens in parse.
        if (notePayableInfos.size() == 1) {
            JDomUtils.addChild(txBody, "BkListNo1", info.getBillNo()); //票据号码
        }
        JDomUtils.addChild(txBody, "BkType2", "0002"); //指令类型 0002提示收款

        JDomUtils.addChild(txBody, "PAGE", pageTag); //页码
        JDomUtils.addChild(txBody, "PAGE_SIZE", PAGE_SIZE + ""); //每页显示条数

        return NoteCommonPacker.root2StringSafeMod(header);
    }

    /**
     * 返回码为 000000 或者 YBLECDA66261 时按返回的日志逐笔区分状态
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {

        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);

        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);

        // Any other response code marks only the first bill UNKNOWN with the bank's code and
        // message; the other bills keep their current state.
        if ((!response.getResponseCode().equals("000000")) && (!response.getResponseCode().equals("YBLECDA66261"))) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        } else {
            //返回的日志
            Element txBody = root.getChild("TX_INFO");
            Element detaillist = txBody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");

            // Every bill is compared with every log entry. If two entries share a bill number, the
            // later one sets the final state and status.
            for (NotePayableInfo info : notePayableInfos) {
                for (Element list : lists) {

                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");

                    //校验返回的日志中是否包含当前票号
                    if (BkListNo1.equals(info.getBillNo())) {
                        String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                        String BkFlag1 = JDomUtils.getChildTextTrim(list, "BkFlag1");
                        String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");
                        logger.info("票号：" + info.getBillNo() + "----BkFlag2:" + BkFlag2 + "----BkFlag1:" + BkFlag1);
                        //00已签收 、030006
                        if (BkFlag2.equals("00") || ("030006".equals(BkFlag1))) {
                            //已签收
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("签收成功", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
                            info.setNoteStatus("030006");
                            //未签收 04
                        } else if (BkFlag2.equals("04")) {
                            //待签收
                            info.setNoteStatus("030001");
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s待签收", "QueryReceiveNotePayableImpl_5", "ebg-note-banks-ccb-dc", new Object[0]), BkSumry));
                        } else if (BkFlag2.equals("22") || BkFlag2.equals("03")    //退票
                                || BkFlag2.equals("05") || BkFlag2.equals("09")) { //不予付款 挂失 提示付款返回
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                            info.setNoteStatus(BkFlag1);
                        } else if (BkFlag2.equals("11")) {  //结清

                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                            info.setNoteStatus(BkFlag1);
                        } else if (BkFlag2.equals("14")    //注销作废申请回复
                                || BkFlag2.equals("23")) { //挂失解除 停票退回
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                            info.setNoteStatus(BkFlag1);
                        } else if (BkFlag2.equals("07")) {
                            info.setNoteStatus(BkFlag1);
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回", "QueryReceiveNotePayableImpl_2", "ebg-note-banks-ccb-dc", new Object[0]));
                        } else if (BkFlag2.equals("02")) {
                            info.setNoteStatus(BkFlag1);
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString("银行已接收", "QueryReceiveNotePayableImpl_3", "ebg-note-banks-ccb-dc", new Object[0]));
                        } else {
                            // Any flag not listed gives UNKNOWN, and the note status is left
                            // unchanged.
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, String.format(ResManager.loadKDString("%s提示收票状态未知", "QueryReceiveNotePayableImpl_6", "ebg-note-banks-ccb-dc", new Object[0]), BkSumry));
                        }
                    } else {
                        // Logged once for each entry that does not match the bill, so one bill can
                        // log many times on a single page.
                        logger.info("返回的日志中不包含当前票号");
                    }
                }
            }
        }


        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return PAGE_SIZE;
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

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }


    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // Tags are decimal page numbers, so "3" becomes "4"; a non-numeric tag throws
        // NumberFormatException.
        Integer page = Integer.parseInt(pageTag);
        page++;
        return page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String pageTotalNumStr = "";
        // Only "000000" reads the total. "YBLECDA66261", which parse still treats as a data
        // response, ends paging here like any other code.
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO"); //交易体
            pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum"); //记录数
            if (StringUtils.isEmpty(pageTotalNumStr) || "0".equals(pageTotalNumStr)) {
                //没有日志，直接返回true
                flag = true;
            } else {
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);
                Integer page = Integer.parseInt(pageTag);
                // pageTag is already the next page's tag, so page - 1 counts the pages fetched:
                // with 450 records, after page 3 the tag is 4 and 600 >= 450 ends paging.
                page = page - 1;
                flag = page * PAGE_SIZE >= pageTotalNum;
                // A total below 200 ends paging after the first response whatever the tag is; for
                // larger totals the product above decides.
                if (pageTotalNum < PAGE_SIZE) {
                    flag = true;
                }
            }
        } else {
            //应答码不为000000时也需要跳出
            flag = true;
        }
        return flag;

    }


}
