/*
 * Queries the bank's note list for one account, page by page, and turns each returned entry into a
 * Detail. pack maps the request's transaction type to a bank transaction number and builds a JSON
 * query over the last three months, 100 entries per page; PackerUtil wraps it under biz code
 * P70103. getNextPageTag and isLastPage drive paging from the response's pageInfo.pageCount. parse
 * copies list fields onto Detail objects, and for type "10" it also runs an EndorseImpl query per
 * note to attach endorsement sides.
 */
package kd.ebg.note.banks.pab.dc.service.note.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.detail.endorseInfo.EndorseImpl;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class NoteDetailImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P70103";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询","NoteDetailImpl_0","ebg-note-banks-pab-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Accepts every request regardless of its content.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        // Paging is 1-based. The tag is the page number as text and is sent as pageNo in pack.
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        JSONObject retData = ParserUtil.getJsonRoot(rspStr);
        JSONObject pageInfo = retData.getJSONObject("pageInfo");
        int pageCount = pageInfo.getIntValue("pageCount");
        int pre = Integer.parseInt(pageTag);
        if (pre < pageCount) {
            pre = pre + 1;
            return pre + "";
        }
        return "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // Only an empty tag ends paging, matching the "" that getNextPageTag returns after the
        // last page. The response content itself is not checked here.
        if (StringUtils.isEmpty(pageTag)) {
            return true;
        }
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // 入参，账号，是否分页
        String transCode = "";
        BankAcnt ancAcnt = request.getAcnt();
        BankNoteDetailRequestBody body = request.getBody();
        // The transaction type picks the bank transaction number: 03, 02, 10, 20 and 11 map to
        // NES.003, NES.002, NES.006, NES.011 and NES.007. Any other type fails before a request is
        // built. getTranType() must not be null, since equals is called on it.
        if (body.getTranType().equals("03")) {
            transCode = "NES.003.20.00P";
        } else if (body.getTranType().equals("02")) {
            transCode = "NES.002.20.00P";
        } else if (body.getTranType().equals("10")) {
            transCode = "NES.006.20.00P";
        } else if (body.getTranType().equals("20")) {
            transCode = "NES.011.20.00P";
        } else if (body.getTranType().equals("11")) {
            transCode = "NES.007.20.00P";
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("无法处理的回复类型。请联系管理员。","NoteDetailImpl_1","ebg-note-banks-pab-dc",new Object[0]));
        }

        JSONObject root = new JSONObject();
        JSONObject pageInfo = new JSONObject();
        // 分页每页取100条
        pageInfo.put("pageNo", pageTag);
        pageInfo.put("pageSize", "100");
        root.put("pageInfo", pageInfo);
        JSONObject requestDto = new JSONObject();
        requestDto.put("applAcctNo", ancAcnt.getAccNo());
        requestDto.put("applyQueryType", "1");
        // The query window runs from three months before today up to today. The upper bound is
        // formatted yyyyMMdd and the lower bound by LocalDateUtil.formatDate.
        requestDto.put("minTransApplDt", LocalDateUtil.formatDate(LocalDate.now().plusMonths(-3L)));
        requestDto.put("maxTransApplDt", DateTimeUtils.format(new Date(), "yyyyMMdd"));
        requestDto.put("transNo", transCode);
        requestDto.put("queryType", "1");
        requestDto.put("reserveFlag", "0");
        requestDto.put("isAllowSplitBill", "1");
        root.put("requestDto", requestDto);
        // The JSON text is handed to PackerUtil together with P70103 to produce the final bank
        // message.
        return PackerUtil.getPackerResult(root.toJSONString(), getBizCode());
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String rspStr) {
        JSONObject retData = ParserUtil.getJsonRoot(rspStr);
        JSONArray list = retData.getJSONArray("list");
        List<Detail> result = new ArrayList<>(16);
        // Each list element is cast to JSONObject, so every entry must be a JSON object.
        for (int i = 0; i < list.size(); i++) {
            Detail detailInfo = new Detail();
            JSONObject object = (JSONObject) list.get(i);
            String billId = object.getString("billId");
            detailInfo.setBankRefKey(billId);
            String billNo = object.getString("billNo");
            detailInfo.setNoteNo(billNo);
            String billRangeStart = object.getString("billRangeStart");
            detailInfo.setStartNo(billRangeStart);
            String billRangeEnd = object.getString("billRangeEnd");
            detailInfo.setEndNo(billRangeEnd);
            String remitDt = object.getString("remitDt");
            detailInfo.setIssueDate(remitDt);
            String dueDt = object.getString("dueDt");
            detailInfo.setDueDate(dueDt);
            String drwrName = object.getString("drwrName");
            detailInfo.setDrawerAccName(drwrName);
            String drwrAcctNo = object.getString("drwrAcctNo");
            detailInfo.setDrawerAccNo(drwrAcctNo);
            String drwrBankNo = object.getString("drwrBankNo");
            String drwrBankName = object.getString("drwrBankName");
            detailInfo.setDrawerBankName(drwrBankName);
            // For the drawer, payee, acceptor and applicant parties alike, the bank number is
            // stored as the CNAPS code next to the bank name.
            detailInfo.setDrawerCnapsCode(drwrBankNo);
            String pyeeName = object.getString("pyeeName");
            detailInfo.setPayeeAccName(pyeeName);
            String pyeeAcctNo = object.getString("pyeeAcctNo");
            detailInfo.setPayeeAccNo(pyeeAcctNo);
            String pyeeBankName = object.getString("pyeeBankName");
            detailInfo.setPayeeBankName(pyeeBankName);
            String pyeeBankNo = object.getString("pyeeBankNo");
            detailInfo.setPayeeCnapsCode(pyeeBankNo);

            String acptAcctNo = object.getString("acptAcctNo");
            String acptName = object.getString("acptName");
            detailInfo.setAcceptorAccName(acptName);
            detailInfo.setAcceptorAccNo(acptAcctNo);
            String acptBankName = object.getString("acptBankName");
            detailInfo.setAcceptorBankName(acptBankName);
            String acptBankNo = object.getString("acptBankNo");
            detailInfo.setAcceptorCnapsCode(acptBankNo);

            // The amount is kept as the bank's string, with no parsing or scaling.
            String billMoney = object.getString("billMoney");
            detailInfo.setAmount(billMoney);

            String transFromName = object.getString("transFromName");
            detailInfo.setApplicantAcName(transFromName);
            String transFromBankNo = object.getString("transFromBankNo");
            String transFromBankName = object.getString("transFromBankName");
            String transFromAcctNo = object.getString("transFromAcctNo");
            detailInfo.setApplicantAcNo(transFromAcctNo);
            detailInfo.setApplicantBankName(transFromBankName);
            detailInfo.setApplicantBankCnaps(transFromBankNo);

            String rmrk = object.getString("rmrk");
            detailInfo.setExplain(rmrk);
            String cirStatus = object.getString("cirStatus");
            detailInfo.setCirStatus(cirStatus);
            String billStatus = object.getString("billStatus");
            detailInfo.setNoteStatus(billStatus);

            String transId = object.getString("transId");
            String hldrId = object.getString("hldrId");
            String msgId = object.getString("msgId");
            // Replaces the billId-only key set above with a composite key. billId B1, transId T9,
            // hldrId H2 and msgId M5 give B1_T9_H2_M5, and a missing part appears as "null" in the
            // key.
            detailInfo.setBankRefKey(billId + "_" + transId + "_" + hldrId + "_" + msgId);
            // Currency is fixed to RMB for every entry, and isAllowSplitBill is stored in the
            // grdBag field.
            detailInfo.setCurrency("RMB");
            String isAllowSplitBill = object.getString("isAllowSplitBill");
            detailInfo.setGrdBag(isAllowSplitBill);
            // The Detail is added to result before endorsement sides are attached. Because the
            // same object is updated later, the list sees the sides.
            result.add(detailInfo);

            BankNoteDetailRequestBody body = request.getBody();
            // For type "10" every listed note triggers a separate endorsement query with that note's
            // number, and only the first returned detail's sides are used.
            if (body.getTranType().equals("10")) {
                // Writes each billNo into the shared request body before the endorsement query.
                // After parse, the body therefore holds the last listed note's number.
                body.setNoteNo(billNo);
                EndorseImpl endorse = new EndorseImpl();
                EBBankDetailResponse response = endorse.doBiz(request);
                List<Detail> details = response.getDetails();
                // An empty details list makes get(0) throw IndexOutOfBoundsException, which aborts
                // the whole parse.
                Detail detail = details.get(0);
                List<NoteSidesInfo> listSide = detail.getNoteSidesInfo();
                // Numbers the sides in order through resv1, starting at "1": three sides get "1",
                // "2" and "3".
                for (int j = 0; j < listSide.size(); j++) {
                    listSide.get(j).setResv1(j + 1 + "");
                }
                detailInfo.setNoteSidesInfo(listSide);
            }
        }

        return result;
    }
}
