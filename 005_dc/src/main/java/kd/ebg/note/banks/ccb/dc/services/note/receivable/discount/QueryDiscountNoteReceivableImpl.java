/*
 * Synchronises discount results for receivable notes with the bank and maps each returned row to a
 * payment state. doBiz and pack apply the same size test: more than one note takes the paged flow
 * with a 6WH048 list query, and a single note takes the unpaged flow through QueryNoteStatusPacker
 * with code "0005". In the paged flow, the page tag starts at "1" and is incremented after each
 * page, and isLastPage decides from the bank's total count when to stop. parse accepts two
 * response codes as success, then matches DETAILINFO rows to notes by bill number and sets each
 * note's status, rate, amount and payment state.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.discount;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.QueryNoteStatusPacker;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DiscountNoteReceivableImpl.class);

    /**
     * Sent as the request's page size and reused in isLastPage's arithmetic, so both uses stay
     * consistent only while they share this constant.
     */
    public final static int PAGE_SIZE = 200;

    public String pack(BankNoteReceivableRequest bankRequest, String pageTag) {
        List<NoteReceivableInfo> bizInfos = bankRequest.getNoteReceivableInfos();
        // Must use the same test as doBiz so the paged request format is only built in the paged
        // flow.
        if (bizInfos.size() > 1) {
            NoteReceivableInfo info = bizInfos.get(0);
            // The whole batch is queried with the first note's batch sequence id and obssid; the
            // other notes contribute nothing to the request.
            Element root = CCB_DC_Packer.createTransactionHeader("6WH048", info.getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(root, "", "");
            JDomUtils.addChild(txBody, "BkListNo1", info.getObssid());
            JDomUtils.addChild(txBody, "PAGE", pageTag);
            JDomUtils.addChild(txBody, "PAGE_SIZE", PAGE_SIZE + "");
            return NoteCommonPacker.root2StringSafeMod(root);
        } else {
            return QueryNoteStatusPacker.packQueryPay(bizInfos, "0005");
        }
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankRequest, String responseStr) {
        List<NoteReceivableInfo> infos = bankRequest.getNoteReceivableInfos();
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        // Both "000000" and "YBLECDA66261" count as success; any other code marks every note
        // UNKNOWN with the bank's code and message and skips the detail rows entirely.
        if (!(response.getResponseCode().equals("000000") || response.getResponseCode().equals("YBLECDA66261"))) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
            return infos;
        }
        Element txBody = root.getChild("TX_INFO");
        Element detaillist = txBody.getChild("DETAILLIST");
        List<Element> lists = detaillist.getChildren("DETAILINFO");
        // Every note is compared with every detail row, so a note that matches several rows ends
        // with the state of the last one, and a note with no matching row keeps whatever state it
        // already had.
        for (NoteReceivableInfo info : infos) {
            for (Element list : lists) {
                String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                // 只处理与当前票号一致的明细
                if (!BkListNo1.equals(info.getBillNo())) {
                    logger.info("返回的日志中不包含当前票号");
                    continue;
                }
                String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");
                String BkFlag1 = JDomUtils.getChildTextTrim(list, "BkFlag1");
                String BKRevAmount = JDomUtils.getChildTextTrim(list, "BKRevAmount");
                String BkRate1 = JDomUtils.getChildTextTrim(list, "BkRate1");
                //提交成功
                if (BkFlag2.equals("00") || BkFlag2.equals("06") || BkFlag1.equals("000000")) {
                    info.setDisCountRate(BkRate1);
                    // A blank BKRevAmount leaves the note's existing amount, while the rate is
                    // overwritten even when BkRate1 is blank.
                    if (!StringUtils.isEmpty(BKRevAmount)) {
                        info.setAmount(new BigDecimal(BKRevAmount));
                    }
                    info.setNoteStatus(BkFlag1);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("成功", "QueryDiscountNoteReceivableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
                }
                // 系统已经收到数据，待处理  已接收
                else if (BkFlag2.equals("02")) {
                    info.setNoteStatus(BkFlag1);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s银行已接收",
                            "QueryDiscountNoteReceivableImpl_5", "ebg-note-banks-ccb-dc", new Object[0]), BkSumry));
                }
                //		线上处理中，待汇总		/待签收
                else if (BkFlag2.equals("04")) {
                    info.setNoteStatus(BkFlag1);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s待签收",
                            "QueryDiscountNoteReceivableImpl_6", "ebg-note-banks-ccb-dc", new Object[0]), BkSumry));
                }
                // 以下状态均视为失败
                else if (BkFlag2.equals("22") || BkFlag2.equals("03") || BkFlag2.equals("05") || BkFlag2.equals("09") || BkFlag2.equals("11") || BkFlag2.equals("14") || BkFlag2.equals("23")) {
                    info.setNoteStatus(BkFlag1);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                } else if (BkFlag2.equals("07")) {
                    info.setNoteStatus(BkFlag1);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回",
                            "QueryDiscountNoteReceivableImpl_3", "ebg-note-banks-ccb-dc", new Object[0]));
                } else {
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                }
            }
        }
        return infos;
    }

    public int getBatchSize() {
        return 200;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("贴现结果同步", "QueryDiscountNoteReceivableImpl_4", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo info) {
        return false;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankRequest) {
        List<NoteReceivableInfo> bizInfos = bankRequest.getNoteReceivableInfos();
        // Same size test as pack: two or more notes are queried page by page, and one note is
        // queried once.
        if (bizInfos.size() > 1) {
            return super.doBizWithPage(bankRequest);
        } else {
            return super.doBizNoPage(bankRequest);
        }
    }

    public String getFirstPageTag() {
        return "1";
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        // The tag is a decimal page number, so "1" becomes "2"; a non-numeric tag throws
        // NumberFormatException.
        Integer page = Integer.parseInt(pageTag);
        return ++page + "";
    }

    /**
     * Any response code other than "000000", including "YBLECDA66261" that parse accepts, ends
     * paging at once.
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String pageTotalNumStr = "";
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum");//总数
            logger.info("总数为" + pageTotalNumStr);
            // A missing or zero BkTotNum means no rows, so paging stops.
            if (StringUtils.isEmpty(pageTotalNumStr) || ("0".equals(pageTotalNumStr))) {
                flag = true;
            } else {
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);
                // The test is (pageTag - 1) * 200 >= total. With total 450: tag "3" gives 400 >=
                // 450, false, and tag "4" gives 600 >= 450, true. With fewer than 200 rows in
                // total, the next check always stops paging.
                Integer page = Integer.parseInt(pageTag) - 1;
                flag = ((page * PAGE_SIZE) >= pageTotalNum) ? true : false;
                if (pageTotalNum < PAGE_SIZE) {
                    flag = true;
                }
            }
        } else {
            flag = true;
        }
        logger.info("进入撤销分页" + flag);
        return flag;
    }
}
