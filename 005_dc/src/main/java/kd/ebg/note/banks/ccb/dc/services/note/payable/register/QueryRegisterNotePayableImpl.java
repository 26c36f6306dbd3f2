/*
 * Queries the bank for the outcome of note-issuing batches and maps each returned detail record
 * back onto the requested notes. Paging starts at tag "1", advances through getNextPageTag and
 * stops when isLastPage returns true; pack builds each page's request and parse reads each
 * response. pack picks its request form from the batch's total count: above 30 it queries by the
 * original batch number, otherwise by draft type, dates and due-date range, and by bill number
 * when a single note has a 30-character number. parse matches records to notes by bill number and
 * sets payment state and note status from the returned flags.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.register;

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

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterNotePayableImpl.class);

    /**
     * Rows per page, sent as PAGE_SIZE in both request forms, used by isLastPage to judge when all
     * rows are fetched, and returned as the batch size.
     */
    public static final int PAGE_SIZE = 200;

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]);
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
        // Tags are page numbers written as decimal strings, so "1" becomes "2"; a non-numeric tag
        // throws NumberFormatException.
        Integer page = Integer.parseInt(pageTag);
        return ++page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // Paging also ends on any response code other than "000000" and on a BkTotNum total that
        // is empty or "0".
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String pageTotalNumStr = "";
        if ("000000".equals(rspCode)){
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum");//总记录数
            logger.info("总数为" + pageTotalNumStr);
            if(StringUtils.isEmpty(pageTotalNumStr) || "0".equals(pageTotalNumStr)){
                flag = true;
            }
            else {
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);
                // The tag is reduced by one before comparing, so tag "3" gives page 2 and 2 * 200
                // = 400 rows counted as covered: a total of 350 ends paging, a total of 500 does
                // not.
                Integer page = Integer.parseInt(pageTag) - 1;
                logger.info("当前页数：" + page);
                flag = page * PAGE_SIZE >= pageTotalNum;
                // Totals below 200 end paging whatever the tag; with a total of 150 and tag "1"
                // the formula above gives 0 >= 150, false, and this check overrides it.
                if(pageTotalNum < 200){
                    flag = true;
                }
                logger.info("当前是否最后一页：" + flag);
            }
        }else{
            flag = true;
        }
        logger.info("进入撤销分页" + flag);
        return flag;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return packQueryPay(request.getNotePayableInfoList(), pageTag);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // Notes are updated in place and the same list is returned, so a note that matches no
        // detail keeps whatever state it already had.
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        Element header = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(header);
        // A code other than "000000" or "YBLECDA66261" first marks every note UNKNOWN with the
        // bank's code and message; parsing still continues, so matching details below can
        // overwrite that state.
        if ((!response.getResponseCode().equals("000000"))
                && (!response.getResponseCode().equals("YBLECDA66261"))) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos,
                    PaymentState.UNKNOWN,
                    response.getResponseCode(),
                    response.getResponseMessage());
        }
        Element txbody = header.getChild("TX_INFO");
        Element detaillist = txbody.getChild("DETAILLIST");
        List<Element> list = detaillist.getChildren("DETAILINFO");
        if (list.size() == 0){
            logger.info("返回的节点长度为0");
        }
        // Every note is compared with every detail record, so when several records match one note,
        // the last one processed decides its state.
        for (int i = 0; i < notePayableInfos.size(); i++) {
            NotePayableInfo info = notePayableInfos.get(i);
            for (Element element : list) {
                String BkListNo1 = element.getChildTextTrim("BkListNo1");
                String BkListNo5 = element.getChildTextTrim("BkListNo5");
                // The batch total comes from the first note, and above 30 the second key is read
                // from BkListNo2 instead of BkListNo5, the same threshold at which pack switches
                // to 6WH048.
                if (notePayableInfos.get(0).getTotalCount().intValue() > 30) {
                    BkListNo5 = element.getChildTextTrim("BkListNo2");
                }
                String status = element.getChildTextTrim("BkFlag2");
                element.getChildTextTrim("BkDetail3");
                String BkFlag1 = element.getChildTextTrim("BkFlag1");
                if ((!info.getBillNo().equals(BkListNo5)) && (!info.getBillNo().equals(BkListNo1)))
                    continue;
                logger.info("匹配到票号" + info.getBillNo());

                // BkFlag1 is checked before the BkFlag2 status: "020006" gives SUCCESS and
                // "020001" gives SUBMITED, and both replace the note's bill number with BkListNo1
                // and store the flag as note status.
                if ("020006".equals(BkFlag1)) {
                    info.setBillNo(BkListNo1);
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, status,
                            ResManager.loadKDString("银行返回应答结果查询成功", "QueryRegisterNotePayableImpl_1",
                                    "ebg-note-banks-ccb-dc", new Object[0]));
                    info.setNoteStatus("020006");
                } else if ("020001".equals(BkFlag1)) {
                    info.setBillNo(BkListNo1);
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status,
                            ResManager.loadKDString("银行返回应答结果查询成功", "QueryRegisterNotePayableImpl_1",
                                    "ebg-note-banks-ccb-dc", new Object[0]));
                    info.setNoteStatus("020001");
                } else if (status.equals("22") || status.equals("03") || status.equals("05")
                        || status.equals("09") || status.equals("11") || status.equals("14")
                        || status.equals("23")) {

                    // Reached only when BkFlag1 is neither flag above; the listed BkFlag2 values
                    // give FAIL and leave the note status unchanged.
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status,
                            ResManager.loadKDString("银行返回应答结果查询失败", "QueryRegisterNotePayableImpl_2",
                                    "ebg-note-banks-ccb-dc", new Object[0]));
                } else {
                    // Status "02" gives SUBMITED, with BkListNo1 passed in the code position and
                    // BkFlag1 stored as note status; any other status gives UNKNOWN.
                    if (status.equals("02")) {
                        info.setNoteStatus(BkFlag1);
                        EBGNotePayableUtils.setPaymentState(info,
                                PaymentState.SUBMITED,
                                BkListNo1,
                                ResManager.loadKDString("银行已接收", "QueryRegisterNotePayableImpl_3",
                                        "ebg-note-banks-ccb-dc", new Object[0]));
                    } else {
                        EBGNotePayableUtils.setPaymentState(info,
                                PaymentState.UNKNOWN,
                                status,
                                ResManager.loadKDString("状态未知", "QueryRegisterNotePayableImpl_4",
                                        "ebg-note-banks-ccb-dc", new Object[0]));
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

    /**
     * Builds one page's query from the first note's total count, batch ids and draft type, so the
     * list must not be empty.
     */
    public String packQueryPay(List<NotePayableInfo> notePayableInfos, String pagTap) {
        NotePayableInfo info = notePayableInfos.get(0);
        logger.info("当前查询数量为：" + notePayableInfos.size());
        logger.info("批次数量为：" + info.getTotalCount());
        // 批次数量>30笔
        if (info.getTotalCount().intValue() > 30) {
            // Large batches are queried by 6WH048 with the obssid as the original batch number,
            // the same threshold of 30 at which RegisterNotePayableImpl switches to file upload.
            Element header = CCB_DC_Packer.createTransactionHeader("6WH048", info.getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
            logger.info("批量结果查询批次号：" + info.getObssid());
            JDomUtils.addChild(txBody, "BkListNo1", info.getObssid());  //原始批次号
            JDomUtils.addChild(txBody, "PAGE", pagTap);
            JDomUtils.addChild(txBody, "PAGE_SIZE", PAGE_SIZE + "");
            return NoteCommonPacker.root2StringSafeMod(header);
        } else {
            Element header = CCB_DC_Packer.createTransactionHeader("6WH026", info.getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
            JDomUtils.addChild(txBody, "BKTYPE", info.getDraftType());
            // The TEST_DATE bank parameter is sent as both Bk10Date1 and Bk10Date2, so that range
            // covers a single date.
            String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");
            JDomUtils.addChild(txBody, "Bk10Date1", signDate4Test);
            JDomUtils.addChild(txBody, "Bk10Date2", signDate4Test);
            // Due-date range runs from the earliest to the latest due date of the notes.
            NoteCommonPacker.addDueDateRange(txBody, notePayableInfos);
            JDomUtils.addChild(txBody, "Bk60Name1", "");
            JDomUtils.addChild(txBody, "BkAmt1", "");
            JDomUtils.addChild(txBody, "BkAmt2", "");
            // The bill number is added as a filter only for a single note whose number is exactly
            // 30 characters long; otherwise the other criteria select the rows.
            if (info.getBillNo().length() == 30 && notePayableInfos.size() == 1) {
                JDomUtils.addChild(txBody, "BkListNo1", info.getBillNo());
            }
            JDomUtils.addChild(txBody, "BkType2", "0000");
            JDomUtils.addChild(txBody, "PAGE", pagTap);
            JDomUtils.addChild(txBody, "PAGE_SIZE", PAGE_SIZE + "");
            return NoteCommonPacker.root2StringSafeMod(header);
        }
    }


}
