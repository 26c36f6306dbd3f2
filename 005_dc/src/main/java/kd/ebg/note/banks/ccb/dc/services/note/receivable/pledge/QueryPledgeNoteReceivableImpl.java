/*
 * Queries the bank for the outcome of pledge instructions on receivable notes and writes a state
 * onto each matching note. doBiz takes the paged path when the request holds more than one note
 * and the unpaged path otherwise. pack makes the same size test, so the batch message with page
 * fields is built only for the paged path. getFirstPageTag, getNextPageTag and isLastPage supply
 * the paging decisions for that path. parse updates the request's own note objects and returns
 * that same list.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.pledge;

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

//质押结果查询
public class QueryPledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger =
            EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);


    /**
     * Rows per page as used by isLastPage; pack sends the same count as the literal "200", so the
     * two must be changed together.
     */
    public static final int PAGE_SIZE = 200;

    @Override
    public String pack(BankNoteReceivableRequest bankRequest, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = bankRequest.getNoteReceivableInfos();
        // More than one note means a batch query: the header sequence id and the original batch id
        // come only from the first note, and the page tag is sent as the page number. A single
        // note, or an empty list, goes to the status query with type "0006".
        if(receivableInfos.size()>1){
            //批量查询
            NoteReceivableInfo info = receivableInfos.get(0);

            //批量查询的方式
            Element ROOT = CCB_DC_Packer.createTransactionHeader("6WH048", info.getBankBatchSeqId());//交易号,流水号
            Element TX_INFO = NoteCommonPacker.createTransactionBody(ROOT, "", "");//交易体
            JDomUtils.addChild(TX_INFO, "BkListNo1", info.getObssid());//原批次流水号
            JDomUtils.addChild(TX_INFO, "PAGE", pageTag);//页号
            JDomUtils.addChild(TX_INFO, "PAGE_SIZE", "200");//每页记录数
            return NoteCommonPacker.root2StringSafeMod(ROOT);
        }else{
            return QueryNoteStatusPacker.packQueryPay(receivableInfos, "0006");
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // get(0) throws on an empty list, so the request must carry at least one note.
        NoteReceivableInfo noteReceivableinfo = receivableInfos.get(0);
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse xmlResponse = CCB_DC_Parser.parseResponse(root);
        // Any response code other than "000000" or "YBLECDA66261" marks every note UNKNOWN with
        // the bank's code and message. Only those two codes lead to reading the detail list.
        if (!xmlResponse.getResponseCode().equals("000000") && !xmlResponse.getResponseCode().equals("YBLECDA66261")) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, xmlResponse.getResponseCode(), xmlResponse.getResponseMessage());
        } else {
            Element txBody = root.getChild("TX_INFO");
            Element detaillist = txBody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");
            // Each note is compared with every DETAILINFO by bill number. A note with no matching
            // detail keeps its previous state, and if several details match, the last one decides.
            for(NoteReceivableInfo info:receivableInfos){
                for(Element list:lists){
                    String BkListNo1 = JDomUtils.getChildTextTrim(list,"BkListNo1");
                    if (BkListNo1.equals(info.getBillNo())){
                        String BkFlag2 = JDomUtils.getChildTextTrim(list,"BkFlag2");
                        String BkFlag1 = JDomUtils.getChildTextTrim(list,"BkFlag1");
                        String BkSumry = JDomUtils.getChildTextTrim(list,"BkSumry");
                        // BkFlag2 "00" or "06", or BkFlag1 "180006" whatever BkFlag2 is, counts as
                        // success. BkFlag1 is stored as the note status in every branch except the
                        // final UNKNOWN one, which leaves the status unchanged.
                        if (BkFlag2.equals("00")||BkFlag2.equals("06")||BkFlag1.equals("180006")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("成功", "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-ccb-dc"));
                        }else if (BkFlag2.equals("02")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s银行已接收", "QueryPledgeNoteReceivableImpl_5", "ebg-note-banks-ccb-dc"),BkSumry));
                        }else if (BkFlag2.equals("04")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s待签收", "QueryPledgeNoteReceivableImpl_6", "ebg-note-banks-ccb-dc"),BkSumry));
                        }else if (BkFlag2.equals("22")||BkFlag2.equals("03")||BkFlag2.equals("05")||BkFlag2.equals("09")||BkFlag2.equals("11")||BkFlag2.equals("14")||BkFlag2.equals("23")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                        }else if (BkFlag2.equals("07")){
                            info.setNoteStatus(BkFlag1);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回", "QueryPledgeNoteReceivableImpl_3", "ebg-note-banks-ccb-dc"));
                        }else {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                        }
                    }
                }
            }
        }
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 200;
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
        return ResManager.loadKDString("质押结果查询", "QueryPledgeNoteReceivableImpl_4", "ebg-note-banks-ccb-dc");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Applies to every note, with no condition.
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(final BankNoteReceivableRequest request) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Uses the same size test as pack, so the paged path always gets the batch message and the
        // single-note path gets the status query.
        if(noteReceivableInfos.size()>1){
            //批量质押，用分页查询的逻辑
            //分页查询
            return super.doBizWithPage(request);
        }else{
            //单笔质押，则用非分页查询的方法
            return super.doBizNoPage(request);
        }
    }


    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        //默认下一页为当前页的页码加1
        Integer page = Integer.parseInt(pageTag);
        // pageTag must be a decimal integer or parseInt throws; for example, "1" becomes "2".
        page++;
        return page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        boolean flag = false;//默认不是最后一页
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse xmlResponse = CCB_DC_Parser.parseResponse(root);
        String rspCode = xmlResponse.getResponseCode();

        String pageTotalNumStr = "";//总记录数
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum");
            logger.info("总数为" + pageTotalNumStr);
            if (StringUtils.isEmpty(pageTotalNumStr) || "0".equals(pageTotalNumStr)) {
                flag = true;//总记录数为空或为0，表示是最后一页
            } else {
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);
                //当前页数
                Integer page = Integer.parseInt(pageTag) - 1;
                //如果 （当前页码-1)*200 >= 总记录数， 表示当前是最后一页
                flag = page * PAGE_SIZE >= pageTotalNum;
                // A total below 200 ends paging on whatever page is current; for example, a total
                // of 150 ends paging on page "1".
                if(pageTotalNum < PAGE_SIZE){
                    flag = true;//总数<200，则肯定是最后一页了
                }
            }
        } else {
            // parse also accepts "YBLECDA66261", but here any code other than "000000", including
            // that one, stops paging.
            flag = true;//交易失败，直接终止查询
        }
        return flag;
    }


}
