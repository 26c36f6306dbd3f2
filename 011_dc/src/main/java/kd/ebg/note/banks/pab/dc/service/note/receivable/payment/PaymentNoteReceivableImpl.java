/*
 * Builds the bank request that presents one receivable e-note for payment, and reads back the
 * reply. Unlike the endorsement, billId and hldrId are taken straight from the note's bankRefKey,
 * with no detail query first. The transaction code is chosen by comparing the due date with today.
 * The message is sent under business code P70104, and the status is followed up by
 * QueryPaymentNoteReceivableImpl.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.payment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per batch; pack reads only infos[0].
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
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
        return ResManager.loadKDString("应收票据提示付款(P70104)", "PaymentNoteReceivableImpl_0", "ebg-note-banks-pab-dc");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();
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
        //bankRefKey由billId和hldrId组成
        String billId_hldrId = info.getBankRefKey();
        // Only the first two underscore-separated parts are used. "B1_H1" gives billId B1 and
        // hldrId H1. "B1_H1_X" also passes and drops X. A key with no underscore raises a service
        // exception.
        String[] bankRefKey = billId_hldrId.split("_");
        if (bankRefKey.length < 2) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("bankRefKey不满足条件，无法处理", "PaymentNoteReceivableImpl_1", "ebg-note-banks-pab-dc"));
        }
        object.put("billId", bankRefKey[0]);
        object.put("hldrId", bankRefKey[1]);
        //到期日在今天之后用NES.011.20.00P，否则用NES.011.20.01P
        if (info.getDueDate().isAfter(LocalDate.now())) {
            object.put("transNo", "NES.011.20.00P");
        } else {
            object.put("transNo", "NES.011.20.01P");
        }
        object.put("reserveFlag", "0");
        object.put("rmrkByPropsr", info.getExplanation());
        JSONObject prsnttn = new JSONObject();
        object.put("prsnttn", prsnttn);
        // The presentation date is the date on which pack runs, in yyyyMMdd form, not the note's
        // due date.
        prsnttn.put("prsnttnDt", DateTimeUtils.format(new Date(), "yyyyMMdd"));
        return PackerUtil.getPackerResult(root.toJSONString(), "P70104");
    }

    /**
     * Returns the same list it hands to ParserUtil.parsePay, so results reach the caller only
     * through changes made to those entries.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        ParserUtil.parsePay(infos, responseStr);
        return infos;
    }
}
