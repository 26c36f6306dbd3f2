/*
 * Builds paged 6WH048 queries for the results of e-note sign-in and rejection replies, then writes
 * each returned DETAILINFO entry back onto the NoteReceivableInfo whose bill number matches it.
 * Paging runs through string tags: getFirstPageTag gives "1", getNextPageTag adds one, and
 * isLastPage reads the same response text to decide when to stop. PAGE_SIZE links these steps,
 * because it is sent to the bank as the page size, returned as the batch size and used in the
 * last-page arithmetic. parse mutates the request's own info objects and returns that same list.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.signin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @Description: 建设银行 批量查询电票网络签收结果
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QuerySigninNoteReceivableImpl.class);

    /**
     * Rows per page, 200. The same value goes into the PAGE_SIZE element and is the divisor basis
     * in isLastPage, so changing it changes both the request and the stop rule.
     */
    public static final int PAGE_SIZE = 200;

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // Index 0 is read before the size check, so an empty list fails here with an
        // IndexOutOfBoundsException instead of reaching either branch.
        NoteReceivableInfo info = receivableInfos.get(0);
        // 表示批量查询，需要分页
        if (receivableInfos.size() >= 1) {
            // The header carries the first info's bank batch sequence id, and the body carries
            // that info's obssid as BkListNo1, so the bank returns every detail belonging to that
            // batch rather than a single bill.
            Element header = CCB_DC_Packer.createTransactionHeader("6WH048", info.getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
            JDomUtils.addChild(txBody, "BkListNo1", info.getObssid());
            JDomUtils.addChild(txBody, "PAGE", pageTag);
            JDomUtils.addChild(txBody, "PAGE_SIZE", PAGE_SIZE + "");

            return NoteCommonPacker.root2StringSafeMod(header);
        }
        // 单笔查询
        return QueryNoteStatusPacker.packQueryResponsePay(receivableInfos, SignTypeUtil.INSTANCE.convert2Bank(info.getOperationCode()), pageTag);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // 批量查询
        if (receivableInfos.size() >= 1) {
            NoteReceivableInfo noteReceivableinfo = receivableInfos.get(0);
            Element root = CCB_DC_Parser.parseString2Root(responseStr);
            BankResponse response = CCB_DC_Parser.parseResponse(root);
            // Detail parsing happens only for 000000 and YBLECDA66261. Any other code marks every
            // info UNKNOWN with the bank's code and message, and no details are read.
            if (!response.getResponseCode().equals("000000") && !response.getResponseCode().equals("YBLECDA66261")) {
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                        response.getResponseCode(), response.getResponseMessage());
            } else {
                Element txBody = root.getChild("TX_INFO");
                Element detaillist = txBody.getChild("DETAILLIST");
                List<Element> lists = detaillist.getChildren("DETAILINFO");
                // This is a nested scan costing infos × details comparisons. If two details share
                // a bill number, the later one overwrites the state set by the earlier one.
                for (NoteReceivableInfo info : receivableInfos) {
                    for (Element list : lists) {
                        String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                        if (BkListNo1.equals(info.getBillNo())) {
                            String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");//电票系统处理状态
                            String BkFlag1 = JDomUtils.getChildTextTrim(list, "BkFlag1");//电票交易
                            String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");//提示信息

                            String BkBrchNo6 = JDomUtils.getChildTextTrim(list, "BkBrchNo6");
                            // An otherInfo of SU01 marks a rejection reply. Only BkFlag2 "00"
                            // changes such an info, to SUCCESS, and every other flag leaves its
                            // state untouched.
                            if ("SU01".equals(info.getOtherInfo())) {
                                if ("00".equals(BkFlag2)) {
                                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkFlag2, ResManager.loadKDString("驳回成功", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
                                    info.setNoteStatus(BkFlag1);
                                }
                            } else {
                                // For sign-in replies, BkFlag1 "180006" counts as success even
                                // when BkFlag2 is not "00" or "06". The drawer bank CNAPS from
                                // BkBrchNo6 is stored only on this success path.
                                if (BkFlag2.equals("00")||BkFlag2.equals("06")||BkFlag1.equals("180006")) {//正常状态
                                    info.setNoteStatus(BkFlag1);
                                    info.setDrawerBankCnaps(BkBrchNo6);
                                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkFlag2, ResManager.loadKDString("签收成功", "QuerySigninNoteReceivableImpl_1", "ebg-note-banks-ccb-dc", new Object[0]));
                                } else if (BkFlag2.equals("02")) {//已传送
                                    info.setNoteStatus(BkFlag1);
                                    // SUBMITED uses the bill number as the state code, and the
                                    // message is the localized template filled with BkSumry
                                    // through %s.
                                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s银行已接收", "QuerySigninNoteReceivableImpl_7", "ebg-note-banks-ccb-dc", new Object[0]),BkSumry));
                                } else if (BkFlag2.equals("22") || BkFlag2.equals("03")||BkFlag2.equals("05")||BkFlag2.equals("09")||BkFlag2.equals("11")||BkFlag2.equals("14")||BkFlag2.equals("23")) {
                                    info.setNoteStatus(BkFlag1);
                                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                                } else if (BkFlag2.equals("07")) {//签收方驳回
                                    info.setNoteStatus(BkFlag1);
                                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回", "QuerySigninNoteReceivableImpl_3", "ebg-note-banks-ccb-dc", new Object[0]));
                                } else {
                                    // Any BkFlag2 not listed above marks the info UNKNOWN and
                                    // leaves its note status unchanged.
                                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Single-bill path: the response is decoded into per-bill maps, and then only the
            // first info is updated.
            NoteReceivableInfo info = receivableInfos.get(0);
            Element header = CCB_DC_Parser.parseString2Root(responseStr);
            BankResponse response = CCB_DC_Parser.parseResponse(header);
            // 需要根据汇票信息来判断状态，这里仅代表报文成功
            if (!response.getResponseCode().equals("000000")) {
                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN,
                        response.getResponseCode(), response.getResponseMessage());
            }
            Element txbody = header.getChild("TX_INFO");
            Element detaillist = txbody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");

            // An empty DETAILLIST returns the list unchanged, with no state set beyond the
            // response-code check above.
            if (lists.size() == 0) {
                logger.info("返回的节点长度为0");
                return receivableInfos;
            }
            // Four maps keyed by BkListNo1 hold processing flag, drawer bank CNAPS, note status
            // code and summary text. A repeated bill number keeps the values from the last
            // element.
            Map<String, String> map = new HashMap<>(lists.size());//bkListNoi---状态
            Map<String, String> map2 = new HashMap<>(lists.size());//bkListNoi---出票人开户行cnaps
            Map<String, String> map3 = new HashMap<>(lists.size());//bkListNoi---电票交易状态nontestatuscode
            Map<String, String> map4 = new HashMap<>(lists.size());//bkListNoi---电票交易状态描述statusdesc
            for (Element element : lists) {
                String BkListNo1 = element.getChildTextTrim("BkListNo1");
                String BkFlag2 = element.getChildTextTrim("BkFlag2");//电票系统处理状态
                String BkBrchNo6 = element.getChildTextTrim("BkBrchNo6");
                String BkFlag1 = element.getChildTextTrim("BkFlag1");//电票交易
                String BkSumry = element.getChildTextTrim("BkSumry");//提示信息

                map.put(BkListNo1, BkFlag2);
                map2.put(BkListNo1, BkBrchNo6);
                map3.put(BkListNo1, BkFlag1);
                map4.put(BkListNo1, BkSumry);
            }
            String status = map.get(info.getBillNo());
            // If the bill is missing from this page, the info is marked UNKNOWN with a null code,
            // so a later page can still set its real state.
            if (status == null) {
                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, "noteNo not fund");
                logger.info("分页查询本次找不到返回数据，票号：" + info.getBillNo());
                return receivableInfos;
            }
            // Here the SU01 rejection branch also acts only on "00". Unlike the batch path, "06"
            // and BkFlag1 "180006" do not count as sign-in success.
            if ("SU01".equals(info.getOtherInfo())) {
                if ("00".equals(status)) {
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, status, ResManager.loadKDString("驳回成功", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
                    info.setNoteStatus(map3.get(info.getBillNo()));
                }
            } else {
                if ("00".equals(status)) {
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, status, ResManager.loadKDString("签收成功", "QuerySigninNoteReceivableImpl_1", "ebg-note-banks-ccb-dc", new Object[0]));
                    String operationCode = info.getOperationCode();
                    info.setNoteStatus(map3.get(info.getBillNo()));
                    info.setDrawerBankCnaps(map2.get(info.getBillNo()));
                } else if ("22".equals(status) ||"05".equals(status)) {
                    info.setNoteStatus(map3.get(info.getBillNo()));
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, status, map4.get(info.getBillNo()));
                } else if ("07".equals(status)) {//签收方驳回
                    info.setNoteStatus(map3.get(info.getBillNo()));
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, status, map4.get(info.getBillNo()));
                } else if ("02".equals(status)) {
                    info.setNoteStatus(map3.get(info.getBillNo()));
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, status, map4.get(info.getBillNo()));
                } else {
                    // Unlisted statuses still record the note status code, which differs from the
                    // batch path, but the state is set to UNKNOWN.
                    info.setNoteStatus(map3.get(info.getBillNo()));
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, ResManager.loadKDString("状态未知", "QuerySigninNoteReceivableImpl_5", "ebg-note-banks-ccb-dc", new Object[0]));
                }
            }
        }
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        // The framework batch size equals the page size, so one batch never exceeds a single page
        // of results.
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
        return ResManager.loadKDString("签收结果同步", "QuerySigninNoteReceivableImpl_6", "ebg-note-banks-ccb-dc", new Object[0]);
    }


    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        // Paging is 1-based, and getNextPageTag turns "1" into "2".
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // pageTag must be a decimal integer string, otherwise parseInt throws
        // NumberFormatException.
        Integer page = Integer.parseInt(pageTag);
        return ++page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // The result is true whenever paging should stop. Any non-000000 response stops paging at
        // once rather than retrying.
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String pageTotalNumStr = "";
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum");
            // A missing, empty or zero BkTotNum is treated as having nothing more to fetch.
            if (StringUtils.isEmpty(pageTotalNumStr) || "0".equals(pageTotalNumStr)) {
                flag = true;
            } else {
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);

                // Trace with 350 total records: tag "2" gives 1 × 200 = 200, which is less than
                // 350, so paging continues; tag "3" gives 400 ≥ 350, so it stops.
                Integer page = Integer.parseInt(pageTag) - 1;
                flag = page * PAGE_SIZE >= pageTotalNum;
                // Any total below one page, for example 150, stops after the first response
                // regardless of the tag.
                if (pageTotalNum < PAGE_SIZE) {
                    flag = true;
                }
            }
        } else {
            flag = true;
        }
        return flag;
    }
}
