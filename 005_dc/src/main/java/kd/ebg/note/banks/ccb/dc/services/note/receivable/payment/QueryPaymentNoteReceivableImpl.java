/*
 * Queries the bank for the outcome of payment presentment on electronic notes and writes the
 * result back onto each NoteReceivableInfo of the request. doBiz chooses paged or unpaged fetching
 * from the list size and the first note's due date. pack builds one of three bank requests from
 * the same two inputs, and parse maps the returned detail rows onto notes by bill number. Paging
 * runs through getFirstPageTag, getNextPageTag and isLastPage, which share PAGE_SIZE with the
 * request body. The due-date test is repeated in doBiz, pack and parse, and they must agree so
 * that the branch parsed matches the request sent.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.payment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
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

public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger =  EBGLogger.getInstance().getLogger(QueryPaymentNoteReceivableImpl.class);

    /**
     * Rows per page, sent as PAGE_SIZE in both paged requests and used again by isLastPage to
     * decide when paging stops.
     */
    public static final int PAGE_SIZE = 200;

    public QueryPaymentNoteReceivableImpl() {
    }

    @Override
    public String pack(BankNoteReceivableRequest request,String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // The first note supplies the header data for every branch, so the request list must hold
        // at least one note.
        NoteReceivableInfo info  = receivableInfos.get(0);
        // With several notes, one 6WH048 page query keyed on the first note's obssid replaces
        // per-note requests; parse then falls through to the general status mapping for this case.
        if (receivableInfos.size()>1){ // 如果批量设置同步提示付款
            Element header = CCB_DC_Packer.createTransactionHeader("6WH048", info.getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
            JDomUtils.addChild(txBody, "BkListNo1", info.getObssid());
            JDomUtils.addChild(txBody, "PAGE", pageTag);
            JDomUtils.addChild(txBody, "PAGE_SIZE", PAGE_SIZE+ "");
            return NoteCommonPacker.root2StringSafeMod(header);
        }





        // 查询提示付款信息 日期大于当前的日期
        LocalDate nowLocal = receivableInfos.get(0).getDueDate();
        // The due date is taken as midnight at UTC+8 so that dayAfter compares it against the
        // current instant on the bank's calendar day.
        Date succ = Date.from(nowLocal.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
        if (DateTimeUtils.dayAfter(succ,new Date())) { //提示付款的到期日期和当前系统日期比较大小
            // 查询经营机构下预约日期范围内的预约提示付款票据信息   大于当前时间
            Element header = CCB_DC_Packer.createTransactionHeader("6WH042", info.getBankBatchSeqId());
            Element tx = JDomUtils.addChild(header, "TX_INFO");
            JDomUtils.addChild(tx, "BkType1", "AC01");
            // A non-empty TEST_DATE bank parameter overrides the submit-success date for both ends
            // of the range; otherwise both ends are the submit-success time formatted yyyyMMdd,
            // for example 20240105 for both.
            String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");
            if (StringUtils.isEmpty(signDate4Test)) {
                JDomUtils.addChild(tx, "Bk8Date1", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(tx, "Bk8Date2", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            } else {
                JDomUtils.addChild(tx, "Bk8Date1", signDate4Test);
                JDomUtils.addChild(tx, "Bk8Date2", signDate4Test);
            }

            JDomUtils.addChild(tx, "PAGE", pageTag);
            JDomUtils.addChild(tx, "PAGE_SIZE", PAGE_SIZE+ "");
            return NoteCommonPacker.root2StringSafeMod(header);

        }

        // Due date reached for a single note: status query built by the shared packer with code
        // 0008, sent without paging by doBiz.
        return QueryNoteStatusPacker.packQueryPay(receivableInfos,"0008");

    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request,String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        // Only 000000 and YBLECDA66261 are read as answers with data; any other code marks every
        // note UNKNOWN with the bank's code and message, and the detail list is not read.
        if (!response.getResponseCode().equals("000000")&&!response.getResponseCode().equals("YBLECDA66261")) { // 失败
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        } else {
            Element txBody = root.getChild("TX_INFO");
            Element detaillist = txBody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");
            LocalDate nowLocal = receivableInfos.get(0).getDueDate();
            Date succ = Date.from(nowLocal.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
            // Same due-date test as pack, limited to one note, so this branch reads the 6WH042
            // booking list; a batch with a future due date uses the general mapping below.
            if (DateTimeUtils.dayAfter(succ, new Date()) && receivableInfos.size() == 1) {
                for (NoteReceivableInfo info : receivableInfos) { // 票号
                    for (Element list : lists) {
                        String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                        if (BkListNo1.equals(info.getBillNo())) { //循环里面查询每一张票据的状态
                            //只考虑成功的
                            info.setNoteStatus("200001"); // 预约提示付款成功 状态码不返回
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED,
                                    BkListNo1,
                                    ResManager.loadKDString("预约提示付款成功", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-ccb-dc"));
                        }
                    }
                }
                return receivableInfos;
            }

            // Each note is checked against every DETAILINFO row, and only rows whose trimmed
            // BkListNo1 equals the bill number change it; a note with no match is left as it was.
            for (NoteReceivableInfo info : receivableInfos) { // 票号
                for (Element list : lists) {
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                    if (BkListNo1.equals(info.getBillNo())) { //循环里面查询每一张票据的状态
                        String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                        //提示付款成功
                        String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");
                        String BkFlag1 = JDomUtils.getChildTextTrim(list, "BkFlag1");
                        // Success when BkFlag2 is 00 or 06, or when BkFlag1 is 000000 whatever
                        // BkFlag2 says; the raw BkFlag1 is kept as the note status in every branch
                        // that sets one.
                        if (BkFlag2.equals("00") || BkFlag2.equals("06") || BkFlag1.equals("000000")) {
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1,
                                    ResManager.loadKDString("成功", "QueryPaymentNoteReceivableImpl_1", "ebg-note-banks-ccb-dc"));
                        } else if (BkFlag2.equals("02")) { //状态不确定  转待确认
                            // 02 and 04 both stay SUBMITED, differing only in the message built
                            // around BkSumry.
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1,
                                    String.format(ResManager.loadKDString("%s银行已接收", "QueryPaymentNoteReceivableImpl_6", "ebg-note-banks-ccb-dc"), BkSumry));
                        } else if (BkFlag2.equals("04")) { //状态不确定  转待确认
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1,
                                    String.format(ResManager.loadKDString("%s待签收", "QueryPaymentNoteReceivableImpl_7", "ebg-note-banks-ccb-dc"), BkSumry));
                        } else if (BkFlag2.equals("22") || BkFlag2.equals("03") || BkFlag2.equals("05") || BkFlag2.equals("09") || BkFlag2.equals("11") || BkFlag2.equals("14") || BkFlag2.equals("23")) {
                            //失败
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1,
                                    BkSumry);
                            // Each of these seven codes ends as FAIL, with the bank's summary text
                            // as the message.
                            info.setNoteStatus(BkFlag1);
                        } else if (BkFlag2.equals("07")) {//签收人驳回
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1,
                                    ResManager.loadKDString("签收方驳回", "QueryPaymentNoteReceivableImpl_4", "ebg-note-banks-ccb-dc"));
                            info.setNoteStatus(BkFlag1);
                        } else {
                            // Unlisted BkFlag2 values give UNKNOWN and, unlike the other branches,
                            // leave the note status unchanged.
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1,
                                    BkSumry);
                        }
                    } else {
                        // Logged once for every row that does not match the current note, so a
                        // list of n rows logs up to n times per note.
                        logger.info("返回的日志中不包含当前票号");
                    }
                }
            }
        }

        // The request's own list is returned, with the states set in place on its elements.
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        // Returns 0 while isLastPage and doBiz handle sizing through PAGE_SIZE.
        return 0;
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
        return ResManager.loadKDString("同步提示付款","QueryPaymentNoteReceivableImpl_5","ebg-note-banks-ccb-dc");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note, so this query handles any note passed to it.
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Mirrors pack: batches and single notes with a future due date use paged fetching,
        // because their requests carry PAGE and PAGE_SIZE; a due single note uses the unpaged
        // status query.
        if (noteReceivableInfos.size() == 1) {
            // 查询提示付款信息 日期大于当前的日期
            LocalDate nowLocal = noteReceivableInfos.get(0).getDueDate();
            Date succ = Date.from(nowLocal.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
            if (DateTimeUtils.dayAfter(succ, new Date())) { //提示付款的到期日期和当前系统日期比较大小
                return super.doBizWithPage(request);
            } else {
                return super.doBizNoPage(request);
            }
        } else {
            return super.doBizWithPage(request);
        }
    }

    @Override
    public String getFirstPageTag() {
        // Pages are numbered from 1 as decimal strings; getNextPageTag turns "1" into "2" and so
        // on.
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The tag must be a decimal integer, or parseInt throws NumberFormatException.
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
        // Only 000000 lets paging continue; any other code, including YBLECDA66261 that parse
        // accepts, ends paging at once.
        if ("000000".equals(rspCode)){
            Element txBody = JDomUtils.getChildElement(root,"TX_INFO");
            pageTotalNumStr = JDomUtils.getChildText(txBody,"BkTotNum");
            logger.info("总数为" +pageTotalNumStr);
            // A missing or zero BkTotNum means there are no rows, so paging stops.
            if (StringUtils.isEmpty(pageTotalNumStr)||"0".equals(pageTotalNumStr)){
                flag = true;
            }else {
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);
                Integer page = Integer.parseInt(pageTag) - 1;
                // Compares the rows covered by the pages before this tag with the total: with 450
                // rows, tag "3" gives 2*200 = 400 < 450 and paging continues, while tag "4" gives
                // 600 >= 450 and paging stops.
                flag = page * PAGE_SIZE >= pageTotalNum;
                // A total below one page (for example 150 < 200) stops paging whatever the tag.
                if (pageTotalNum < PAGE_SIZE) {
                    flag = true;
                }
            }
        }else {
            flag = true;
        }
        logger.info("进入撤销分页"+ flag );
        return flag;
    }


}
