/*
 * Queries the bank for the status of endorsement requests on receivable notes, and writes each
 * note's payment state back onto the request's note list. A request with more than one note goes
 * through the inherited paged flow: pack builds a 6WH048 page query, and getFirstPageTag,
 * getNextPageTag and isLastPage drive the page loop. A single note goes through the unpaged flow,
 * using a status query built by QueryNoteStatusPacker. parse matches detail rows to notes by bill
 * number and maps the bank's flag codes to success, submitted, fail or unknown.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.endorse;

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

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);
    /**
     * Rows requested per page. It is also returned as the batch size, and the literal 200 in
     * isLastPage's page arithmetic has the same value.
     */
    public static final int PAGE_SIZE = 200;

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag)
    {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // Only a list of two or more notes gets the paged 6WH048 query, built from the first
        // note's batch sequence id and batch list number. Exactly one note falls through to the
        // status query with code 0004, which matches the split in doBiz.
        if (receivableInfos.size() > 1) {
            NoteReceivableInfo info = receivableInfos.get(0);
            Element root = CCB_DC_Packer.createTransactionHeader("6WH048", info.getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(root, "", "");
            JDomUtils.addChild(txBody, "BkListNo1", info.getObssid());
            // pageTag is the page number string supplied by the paging loop, starting at "1" from
            // getFirstPageTag.
            JDomUtils.addChild(txBody, "PAGE", pageTag);
            JDomUtils.addChild(txBody, "PAGE_SIZE", PAGE_SIZE+"");
            return NoteCommonPacker.root2StringSafeMod(root);
        }
        return QueryNoteStatusPacker.packQueryPay(receivableInfos,"0004");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo noteReceivableinfo = receivableInfos.get(0);
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        // Besides 000000, the code YBLECDA66261 is also read as carrying a detail list. Any other
        // code marks every note UNKNOWN with the bank's code and message.
        if (response.getResponseCode().equals("000000")||response.getResponseCode().equals("YBLECDA66261")) {
            Element txBody = root.getChild("TX_INFO");
            Element detaillist = txBody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");
            // Every note is compared with every DETAILINFO row. A note with no row whose BkListNo1
            // equals its bill number keeps its previous state, and a note matched by several rows
            // ends with the state set by the last one.
            for(NoteReceivableInfo info:receivableInfos){
                for (Element list:lists){
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                    if (BkListNo1.equals(info.getBillNo())){
                        String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                        String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");
                        String BkFlag1 = JDomUtils.getChildTextTrim(list, "BkFlag1");
                        // This test comes first, so a BkFlag1 of 000000 yields SUCCESS whatever
                        // BkFlag2 holds; for example, BkFlag2 07 with BkFlag1 000000 becomes
                        // success rather than a rejection.
                        if (BkFlag2.equals("00") || BkFlag2.equals("06")||BkFlag1.equals("000000")) {
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS,BkListNo1,  ResManager.loadKDString("成功",
                                    "QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
                        } else if (BkFlag2.equals("02")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s银行已接收", "QueryEndorseNoteReceivableImpl_5",
                                    "ebg-note-banks-ccb-dc", new Object[0]), BkSumry));
                        }else if (BkFlag2.equals("04")||BkFlag2.equals("01")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s待签收", "QueryEndorseNoteReceivableImpl_6",
                                    "ebg-note-banks-ccb-dc", new Object[0]), BkSumry));
                        }else if (BkFlag2.equals("22")||BkFlag2.equals("03")||BkFlag2.equals("05")||BkFlag2.equals("09")||BkFlag2.equals("11")||BkFlag2.equals("14")||BkFlag2.equals("23")){
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                            info.setNoteStatus(BkFlag1);
                        }else if (BkFlag2.equals("07")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, String.format(ResManager.loadKDString("%s收票方已驳回", "QueryEndorseNoteReceivableImpl_7",
                                    "ebg-note-banks-ccb-dc", new Object[0]), BkSumry));
                        }else {
                            // Any other BkFlag2 value gives UNKNOWN and, unlike the other
                            // branches, leaves the note status unchanged.
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                        }
                    }
                }
            }
        }else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        }
        return receivableInfos;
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
        return ResManager.loadKDString("背书同步",
                "QueryEndorseNoteReceivableImpl_4", "ebg-note-banks-ccb-dc", new Object[0]);
    }
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request){
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Two or more notes use the paged flow driven by the page-tag methods; one note is sent as
        // a single unpaged query.
        if(noteReceivableInfos.size()>1){
            return super.doBizWithPage(request);
        }
        return super.doBizNoPage(request);
    }
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // 页码加一即下一页
        Integer page = Integer.parseInt(pageTag);
        // For example, tag "3" becomes "4".
        page ++;
        return page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String pageTotalNumStr = "";
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
			// 总条数，即总共有多少条数据
            pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum");
            logger.info("总数为"+pageTotalNumStr);
            // A missing total or a total of zero ends paging at once.
            if (StringUtils.isEmpty(pageTotalNumStr) || "0".equals(pageTotalNumStr)) {
                flag = true;
            } else {
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);
                // The tag is reduced by one before it is multiplied by the page size. With
                // BkTotNum 450, tag "3" gives 2*200 = 400 < 450, so paging goes on, while tag "4"
                // gives 600 >= 450, so paging stops.
                Integer page = Integer.parseInt(pageTag) - 1;
                flag = (page*200 >= pageTotalNum) ;
                // A total below one page size always counts as the last page whatever the tag,
                // e.g. BkTotNum 150 with any tag.
                if (pageTotalNum < PAGE_SIZE) {
                    flag = true;
                }
            }
        } else {
            // 返回码不是[000000] 就不循环了,直接跳过
            flag = true;
        }
        logger.info("进入撤销分页"+flag);
        return flag;
    }
}
