/*
 * Builds the pledge request (biz code P70104) for one receivable note and reads the bank's reply.
 * pack first sends a note-detail request through SplideUtil and doBussiness to learn the note's
 * billId and hldrId. It then checks bankRefKey and assembles a requestDto JSON with one
 * reqInfoList entry, plus an impawnInfo block naming the payee as the pledgee, before PackerUtil
 * wraps it. parse hands the reply to ParserUtil.parsePay, and follow-up status checks go to
 * QueryPledgeNoteReceivableImpl through defaultQueryClass.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.pledge;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.receivable.SplideUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // pack reads only infos[0], so each batch carries a single note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P70104";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电票质押(P70104)", "PledgeNoteReceivableImpl_0", "ebg-note-banks-pab-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note; nothing on the note is inspected.
        return true;
    }

    public String pack(BankNoteReceivableRequest request, String str) {
        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();

        // 先查询票据明细，取得 billId 和 hldrId
        SplideUtil splideUtil = new SplideUtil();
        // The detail request is a separate bank round-trip made inside pack, before any pledge
        // JSON exists. Its reply is parsed into a map from which the "billId" and "hldrId" entries
        // are read further down.
        String pack4Split = splideUtil.packNoteDetailRequset(infos, "1", "NES.009.20.00P");
        String res4Split = doBussiness(pack4Split);
        Map<String, String> result = splideUtil.parseNoteInfoDetail(res4Split);


        NoteReceivableInfo info = infos[0];
        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        requestDto.put("dataSource", "1");
        requestDto.put("drwrAutoType", "");
        requestDto.put("operCode", "OC0");
        requestDto.put("batchNumber", Sequence.gen16NumSequence());
        root.put("requestDto", requestDto);
        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList", reqInfoList);
        JSONObject object = new JSONObject();
        reqInfoList.add(object);
        object.put("applAcctNo", info.getDrawerAccNo());
        object.put("applBankNo", info.getDrawerBankCnaps());

        // The key must contain at least one "_". For example, "A_B" splits into two parts and
        // passes, while "A" or "A_" yields one part and is rejected, because split drops trailing
        // empty strings. The detail request has already been sent by the time this check runs.
        String billId_hldrId = info.getBankRefKey();
        if (StringUtils.isEmpty(billId_hldrId)) {
            throw EBExceiptionUtil.serviceException(
                ResManager.loadKDString("bankRefKey不满足条件，无法处理", "PledgeNoteReceivableImpl_1", "ebg-note-banks-pab-dc", new Object[0]));
        }
        String[] bankRefKey = billId_hldrId.split("_");
        if (bankRefKey.length < 2) {
            throw EBExceiptionUtil.serviceException(
                ResManager.loadKDString("bankRefKey不满足条件，无法处理", "PledgeNoteReceivableImpl_1", "ebg-note-banks-pab-dc", new Object[0]));
        }

        // These values come from the detail-reply map built at the start of pack, not from the
        // bankRefKey parts split above.
        object.put("billId", result.get("billId"));
        object.put("hldrId", result.get("hldrId"));
        object.put("transNo", "NES.009.20.00P");
        object.put("transAmt", info.getAmount());
        object.put("reserveFlag", "0");
        object.put("rmrkByPropsr", info.getExplanation());

        JSONObject impawnInfo = new JSONObject();
        object.put("impawnInfo", impawnInfo);
        impawnInfo.put("toName", info.getPayeeAccName());
        impawnInfo.put("toAcctNo", info.getPayeeAccNo());
        // The pledge date is the server's current date at pack time, written as eight digits in
        // yyyyMMdd form.
        impawnInfo.put("impawnDt", DateTimeUtils.format(new Date(), "yyyyMMdd"));
        impawnInfo.put("toBankNo", info.getPayeeBankCnaps());


        // The JSON body is wrapped under the same code that getBizCode returns.
        return PackerUtil.getPackerResult(root.toJSONString(), "P70104");
    }

    /**
     * Status is written into the request's own NoteReceivableInfo objects, and that same list is
     * returned.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String str) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        ParserUtil.parsePay(infos, str);
        return infos;
    }
}
