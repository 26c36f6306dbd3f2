/*
 * Queries one bill's endorsement history page by page and, when the request header's sub-business
 * type is "info", makes a second request for the bill's face details. pack builds the paged
 * request from the account and the note numbers. parse turns each entry of the response list into
 * a NoteSidesInfo on a single Detail. getFirstPageTag, getNextPageTag and isLastPage drive the
 * page loop from the page count in each response. The Detail created in parse is passed to
 * parseInfo, which fills its draft fields in place.
 */
package kd.ebg.note.banks.pab.dc.service.note.detail.endorseInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseImpl extends AbstractNoteDetailImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "PICE070111";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String continueFlag) {
        BankAcnt acnt = request.getAcnt();
        BankNoteDetailRequestBody requestBody = request.getBody();
        request.getBody();
        JSONObject root = new JSONObject();

        JSONObject retData = new JSONObject();
        // The page tag from getFirstPageTag or getNextPageTag is sent as the page number, for
        // example "1" and then "2"; each page asks for up to 100 rows.
        retData.put("pageNo", continueFlag);
        retData.put("pageSize", "100");
        root.put("pageInfo", retData);

        JSONObject requestDto = new JSONObject();
        requestDto.put("dataSource", "1");
        // The account number comes from the request's BankAcnt, while the bill number and its
        // sub-range come from the body; packInfo repeats the same five fields.
        requestDto.put("applAcctNo", acnt.getAccNo());
        requestDto.put("billNo", requestBody.getNoteNo());
        requestDto.put("billRangeStart", requestBody.getStartNo());
        requestDto.put("billRangeEnd", requestBody.getEndNo());
        root.put("requestDto", requestDto);

        String messageCode = "PICE070111";
        // Uses the same message code that getBizCode reports; PackerUtil wraps the JSON text into
        // the outbound message.
        return PackerUtil.getPackerResult(root.toJSONString(), messageCode);
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        // The result always holds exactly one Detail. The endorsement list and, for the info
        // sub-type, the bill details are both written into it.
        List<Detail> result = new ArrayList<>(1);
        Detail info = new Detail();
        result.add(info);
        JSONObject retData = ParserUtil.getJsonRoot(responseStr);
        JSONArray list = retData.getJSONArray("list");
        List<NoteSidesInfo> detailInfos = new ArrayList<>(16);
        // Each list entry becomes one NoteSidesInfo, in response order: transferor as initiator,
        // transferee as opponent and the endorsement time as sign date, all kept as raw strings.
        for (int i = 0; i < list.size(); i++) {
            NoteSidesInfo detailInfo = new NoteSidesInfo();
            JSONObject object = (JSONObject) list.get(i);
            String transFromName = object.getString("transFromName");//移交人
            detailInfo.setInitiatorName(transFromName);
            String transToName = object.getString("transToName");//受让人
            detailInfo.setOpponentName(transToName);
            String signDt = object.getString("signDt");//背书时间
            detailInfo.setSignDate(signDt);
            detailInfos.add(detailInfo);
        }
        info.setNoteSidesInfo(detailInfos);

        //汇票详情
        BankHeader header = request.getHeader();
        String subBizType = header.getSubBizType();
        // Only the "info" sub-type triggers a second round trip. packInfo builds it, the inherited
        // doBussiness receives the request text, and parseInfo writes the reply into the same
        // Detail. A null sub-type counts as not "info".
        if ("info".equals(subBizType)) {
            String req = packInfo(request);
            String res = doBussiness(req);
            parseInfo(info, res);
        }
        return result;
    }

    /**
     * Builds the bill-detail query under message code PICE070110. Unlike pack, it sends no
     * pageInfo block, and its reply is read as a single object.
     */
    public String packInfo(BankNoteDetailRequest request) {
        BankAcnt acnt = request.getAcnt();
        BankNoteDetailRequestBody requestBody = request.getBody();
        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        requestDto.put("applAcctNo", acnt.getAccNo());
        requestDto.put("dataSource", "1");
        requestDto.put("billNo", requestBody.getNoteNo());
        requestDto.put("billRangeStart", requestBody.getStartNo());
        requestDto.put("billRangeEnd", requestBody.getEndNo());
        root.put("requestDto", requestDto);
        String messageCode = "PICE070110";
        return PackerUtil.getPackerResult(root.toJSONString(), messageCode);
    }

    /**
     * Copies the bill's face fields from the parsed reply onto the given Detail as strings, with
     * no conversion. A missing key passes null to the setter, because fastjson getString returns
     * null for absent keys.
     */
    public void parseInfo(Detail detail, String responseStr) {
        JSONObject retData = ParserUtil.getJsonRoot(responseStr);
        String billType = retData.getString("billType");//票据类型
        detail.setDraftType(billType);
        String remitDt = retData.getString("remitDt");//出票日期
        detail.setIssueDate(remitDt);
        String dueDt = retData.getString("dueDt");//到期日期
        detail.setDueDate(dueDt);
        String billRemark = retData.getString("billRemark");//汇票备注
        detail.setRemark(billRemark);
        String drwrName = retData.getString("drwrName");//出票人名称
        detail.setDrawerAccName(drwrName);
        String drwrAcctNo = retData.getString("drwrAcctNo");//出票人账号
        detail.setDrawerAccNo(drwrAcctNo);
        String drwrBankNo = retData.getString("drwrBankNo");//出票人开户行
        detail.setDrawerCnapsCode(drwrBankNo);
        String drwrBankName = retData.getString("drwrBankName");//出票人开户行名称
        detail.setDrawerBankName(drwrBankName);
        String pyeeName = retData.getString("pyeeName");//收款人名称
        detail.setPayeeAccName(pyeeName);
        String pyeeAcctNo = retData.getString("pyeeAcctNo");//收款人账号
        detail.setPayeeAccNo(pyeeAcctNo);
        String pyeeBankName = retData.getString("pyeeBankName");//收款人开户行名称
        detail.setPayeeBankName(pyeeBankName);
        String pyeeBankNo = retData.getString("pyeeBankNo");//收款人开户行
        detail.setPayeeCnapsCode(pyeeBankNo);
        String billMoney = retData.getString("billMoney");//票据金额
        detail.setAmount(billMoney);
        String acptName = retData.getString("acptName");//承兑人名称
        detail.setAcceptorAccName(acptName);
        String acptAcctNo = retData.getString("acptAcctNo");//承兑人账号
        detail.setAcceptorAccNo(acptAcctNo);
        String acptBankNo = retData.getString("acptBankNo");//承兑人开户行
        detail.setAcceptorCnapsCode(acptBankNo);
        String acptBankName = retData.getString("acptBankName");//承兑人开户行名称
        detail.setAcceptorBankName(acptBankName);
        String banEndrsmtMark = retData.getString("banEndrsmtMark");//可转让标记(未被设置禁止背书的)
        detail.setTransferFlag(banEndrsmtMark);
        String billStatus = retData.getString("billStatus");//票据状态
        detail.setNoteStatus(billStatus);
        String cirStatus = retData.getString("cirStatus");//流转状态
        detail.setCirStatus(cirStatus);
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String responseStr, String prevPageTag) {
        // Reads pageCount from the pageInfo object. fastjson getIntValue gives 0 when the key is
        // absent, and any previous page then counts as the last.
        JSONObject retData = ParserUtil.getJsonRoot(responseStr);
        JSONObject pageInfo = retData.getJSONObject("pageInfo");
        int pageCount = pageInfo.getIntValue("pageCount");
        int pre = Integer.parseInt(prevPageTag);
        // Advances by one while pages remain. With pageCount 3, "1" gives "2", "2" gives "3", and
        // "3" gives the empty tag. A non-numeric previous tag makes Integer.parseInt throw
        // NumberFormatException.
        if (pre < pageCount) {
            pre++;
            return pre + "";
        }
        return "";
    }

    @Override
    public boolean isLastPage(String responseStr, String nextPageTag) {
        // The empty tag from getNextPageTag is the only end signal; the response text is not
        // examined here.
        if (StringUtils.isEmpty(nextPageTag)) {
            return true;
        }
        return false;
    }
}
