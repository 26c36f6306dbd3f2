/*
 * Queries the bank's replyabletrsqry service for notes that await a reply on the request's account
 * and turns them into Detail records. doBiz drives a page loop: pack builds the JSON request for
 * one page, PostUtil sends it, and parse converts that page's bills. getNextPageTag and isLastPage
 * advance the loop and stop it using the total page count carried in each response. When the
 * request's tran type is "10", parse also attaches back-side records obtained through
 * EndorseInfoImpl. After all pages are read, setData copies the request's isNewECDS flag onto
 * every detail.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgParser;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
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
        return "replyabletrsqry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待签收票据信息查询", "NoteDetailImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {

        List<Detail> infos = new ArrayList<>(16);
        String requestStr = "";
        String responseStr = "";
        try {
            String pageTag = getFirstPageTag();
            // Worked paging: the tag starts at "1", and after each page it is advanced before the
            // stop check, so with pages = 3 the loop sends pages 1, 2 and 3 and stops once the tag
            // reaches "4". At least one request is always sent, even when pages is 0.
            do {
                requestStr = pack(request, pageTag);
                responseStr = PostUtil.sendMsg(requestStr);
                infos.addAll(parse(request,responseStr));
                // The tag is advanced before the last-page check, so isLastPage compares the page
                // just fetched (tag minus one) with the total.
                pageTag = getNextPageTag(responseStr, pageTag);
                if (isLastPage(responseStr, pageTag)) {
                    break;
                }
            } while (true);
        } catch (Exception e) {
            // Any failure in packing, sending, parsing or the page check is rethrown as a service
            // exception, including a non-success bank code raised by parse, and details from pages
            // already read are dropped.
            throw EBExceiptionUtil.serviceException(e);
        }
        // Runs after the loop, so the request's flag replaces the "0" that parse puts on each
        // detail.
        infos = setData(request, infos);
        return new EBBankDetailResponse(infos);
    }

    public List<Detail> setData(BankNoteDetailRequest request, List<Detail> details) {

        String isNewECDS = request.getBody().getIsNewECDS();
        for (Detail detail : details) {
            detail.setIsNewECDS(isNewECDS);
        }

        return details;
    }

    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        //创建外层的body JSONObject
        JSONObject body = new JSONObject();

        //创建名为qryHdr的JSONArray
        JSONArray array1 = new JSONArray();
        //创建名为qryHdr的JSONObject
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp","ND0010");
        qryHdr.put("oprAcc",acnt.getAccNo());

        // The client number comes from the bank parameter lgnnam and is written into both the
        // query header and the input object. An empty value stops the request before anything is
        // sent.
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
        if (StringUtils.isEmpty(cltNbr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护",
                    "NoteDetailImpl_1", "ebg-note-banks-cmb-opa"));
        }
        qryHdr.put("cltNbr",cltNbr);
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        //创建名为replyCltBilInfoInpDto的JSONArray
        JSONArray array2 = new JSONArray();

        //创建名为replyCltBilInfoInpDto的JSONObject
        JSONObject replyCltBilInfoInpDto = new JSONObject();
        replyCltBilInfoInpDto.put("cltNbr",cltNbr);
        replyCltBilInfoInpDto.put("cltEac",acnt.getAccNo());
        // The due-date bounds and the bill type are sent only when given, so a body without them
        // queries with no such filters.
        if (request.getBody().getStartDueDate() != null) {
            replyCltBilInfoInpDto.put("dueDatMin", LocalDateUtil.formatDate(request.getBody().getStartDueDate()));
        }
        if (request.getBody().getEndDueDate() != null) {
            replyCltBilInfoInpDto.put("dueDatMax", LocalDateUtil.formatDate(request.getBody().getEndDueDate()));
        }
        if (!StringUtils.isEmpty(request.getBody().getDraftType())) {
            replyCltBilInfoInpDto.put("bilTyp", request.getBody().getDraftType());
        }
        replyCltBilInfoInpDto.put("bilSrc", "CS02");
        // Each page asks for up to 200 bills. pageNum is parsed from the tag, which
        // getFirstPageTag and getNextPageTag always keep numeric.
        replyCltBilInfoInpDto.put("pageSize", 200);
        replyCltBilInfoInpDto.put("pageNum", Integer.parseInt(pageTag));
        array2.add(replyCltBilInfoInpDto);
        body.put("replyCltBilInfoInpDto", array2);

        // A new sequence is generated for each page, so every request in the loop carries its own
        // head sequence.
        JSONObject head = JsonUtil.getHead("replyabletrsqry", Sequence.genSequence());

        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result, logger, "replyabletrsqry");
    }

    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest,String rspStr) {
        BankAcnt acnt = bankNoteDetailRequest.getAcnt();
        List<Detail> result = new ArrayList<>(16);
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // Any response code other than SUC0000 aborts the whole query with the bank's message.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s",
                    "NoteDetailImpl_4", "ebg-note-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray replyCltBilInfoOutDto = body.getJSONArray("replyCltBilInfoOutDto");
        // A missing or empty output list yields no details for this page, but doBiz still goes on
        // to the page check.
        if(replyCltBilInfoOutDto==null||replyCltBilInfoOutDto.size()==0){
            return result;
        }

        // Only the first output object is read. Its two arrays are walked together by index, so
        // the i-th reply entry supplies the reference key for the i-th bill.
        JSONObject object = replyCltBilInfoOutDto.getJSONObject(0);
        JSONArray billFrontInfoEdcDto = object.getJSONArray("billFrontInfoEdcDto");
        JSONArray cltTrsReplyInfoDto = object.getJSONArray("cltTrsReplyInfoDto");
        EndorseInfoImpl impl = new EndorseInfoImpl();

        for (int i = 0; i < billFrontInfoEdcDto.size(); i++) {
            JSONObject obiect = billFrontInfoEdcDto.getJSONObject(i);
            JSONObject other = cltTrsReplyInfoDto.getJSONObject(i);
            Detail info = new Detail();

            String bilNbr = obiect.getString("bilNbr");
            info.setNoteNo(bilNbr);
            String divFlg = obiect.getString("divFlg");
            info.setGrdBag(divFlg);
            String bilSbs = obiect.getString("bilSbs");
            info.setStartNo(bilSbs);
            String bilSbe = obiect.getString("bilSbe");
            info.setEndNo(bilSbe);
            info.setCurrency("10");
            String bilTyp = obiect.getString("bilTyp");
            info.setDraftType(bilTyp);
            String isuDat = obiect.getString("isuDat");
            info.setIssueDate(isuDat);
            String dueDat = obiect.getString("dueDat");
            info.setDueDate(dueDat);
            // The amount is set only when subAmt is present. toPlainString keeps it out of
            // exponent form, so 1E+4 becomes "10000".
            BigDecimal subAmt = obiect.getBigDecimal("subAmt");
            if (subAmt != null) {
                info.setAmount(subAmt.toPlainString());
            }
            String bilSts = obiect.getString("bilSts");
            info.setNoteStatus(bilSts);
            String trdSts = obiect.getString("trdSts");
            info.setCirStatus(trdSts);
            // This value is replaced by the request's flag in setData.
            info.setIsNewECDS("0");
            String bilTrf = obiect.getString("bilTrf");
            info.setTransferFlag(bilTrf);
            String bilRmk = obiect.getString("bilRmk");
            info.setExplain(bilRmk);
            String drwBdn = obiect.getString("drwBdn");
            info.setDrawerBankName(drwBdn);
            String drwAcc = obiect.getString("drwAcc");
            info.setDrawerAccNo(drwAcc);
            String drwAcn = obiect.getString("drwAcn");
            info.setDrawerAccName(drwAcn);
            String acpBrd = obiect.getString("acpBrd");
            info.setAcceptorCnapsCode(acpBrd);
            String acpBdn = obiect.getString("acpBdn");
            info.setAcceptorBankName(acpBdn);
            String acpAcc = obiect.getString("acpAcc");
            info.setAcceptorAccNo(acpAcc);
            String acpAcn = obiect.getString("acpAcn");
            info.setAcceptorAccName(acpAcn);
            String pyeBrd = obiect.getString("pyeBrd");
            info.setPayeeCnapsCode(pyeBrd);
            String pyeBdn = obiect.getString("pyeBdn");
            info.setPayeeBankName(pyeBdn);
            String pyeAcc = obiect.getString("pyeAcc");
            info.setPayeeAccNo(pyeAcc);
            String pyeAcn = obiect.getString("pyeAcn");
            info.setPayeeAccName(pyeAcn);

            //交易类型为10时查询票据背面信息
            if(bankNoteDetailRequest.getBody().getTranType().equals("10")){
                // getmessage runs once for each bill on this page and receives the detail built so
                // far together with the request's account.
                List<NoteSidesInfo> list = impl.getmessage(info, acnt);
                info.setNoteSidesInfo(list);
            }
            String busSeq = other.getString("busSeq");
            String innNbr = other.getString("innNbr");
            String prdIst = other.getString("prdIst");
            // The reference key joins three reply fields with "|": busSeq "A", innNbr "B" and
            // prdIst "C" give "A|B|C". A missing field appears as the text null.
            info.setBankRefKey(busSeq+"|"+innNbr+"|"+prdIst);
            result.add(info);
        }

        return result;
    }

    public String getFirstPageTag() {
        return "1";
    }

    /**
     * Ignores the response and simply adds one to the tag, so "2" becomes "3".
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "" + (Integer.parseInt(pageTag) + 1);
    }

    public boolean isLastPage(String rspStr, String pageTag) {

        // Expects response.body.srchPageZ1 to be an array whose first element holds a nested
        // srchPageZ1 object with the pages total.
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntrbptrsz1 = body.getJSONArray("srchPageZ1");
        JSONObject first = (JSONObject) ntrbptrsz1.get(0);
        JSONObject srchPageZ1 = first.getJSONObject("srchPageZ1");
        int pages = srchPageZ1.getInteger("pages");
        int i = Integer.parseInt(pageTag);
        // With pages = 2, tag "2" gives 1 >= 2, which is false, so page 2 is fetched; tag "3" then
        // gives 2 >= 2, which is true, and the loop stops.
        if(i - 1 >= pages){
            return true;
        }else {
            return false;
        }
    }
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The header is set after the base configuration, so requests built through this factory
        // are posted with a form-urlencoded content type.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }
}
