/*
 * Issues a note payable with the bank in two requests. pack builds the P70101 issue registration.
 * parse reads its reply and, for each registered bill, builds, sends and parses a P70104 issue
 * confirmation at once. The registration reply's billId and hldrId are kept in reserved1 and
 * reserved2, which the confirmation builder then reads, so parse must set them before
 * confirm(info) runs. Replies are matched back to request infos through txlFlowNo, which pack
 * fills from each info's bank detail sequence id. Later status checks go through
 * QueryRegisterNotePayableImpl.
 */
package kd.ebg.note.banks.pab.dc.service.note.payable.register;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        // Each call carries one info, so the request-level fields that pack takes from infos[0]
        // describe the whole request.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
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
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String tag) {
        NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();

        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        requestDto.put("applAcctNo", infos[0].getDrawerAccNo());
        requestDto.put("operCode", "OC00");
        requestDto.put("dataSource", "1");
        requestDto.put("batchNumber", infos[0].getBankBatchSeqId());
        root.put("requestDto", requestDto);

        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList", reqInfoList);
        for (int i = 0; i < infos.length; i++) {
            NotePayableInfo info = infos[i];

            JSONObject object = new JSONObject();
            reqInfoList.add(object);
            // getDraftType must be non-null. Only type AC02 adds ifAssuFlag "0"; other types leave
            // the field out.
            if(info.getDraftType().equals("AC02")) object.put("ifAssuFlag", "0");
            object.put("pyeeAcctNo", info.getPayeeAccNo());
            object.put("acptName", info.getAcceptorAccName());
            object.put("billMoney", info.getAmount());
            object.put("dueDt", LocalDateUtil.formatDate(info.getDueDate()));
            object.put("acptAcctNo", info.getAcceptorAccNo());
            object.put("drwrAcctNo", info.getDrawerAccNo());
            object.put("billOrigin", "CS02");
            object.put("drwrBankNo", info.getDrawerBankCnaps());
            object.put("drwrName", info.getDrawerAccName());
            // The remit date comes from the clock when the message is packed, not from the info,
            // and is formatted as yyyyMMdd.
            object.put("remitDt", DateTimeUtils.format(new Date(),"yyyyMMdd"));
            object.put("billType", info.getDraftType());
            object.put("banEndrsmtMark", "EM00");
            object.put("acptBankNo", info.getAcceptorBankCnaps());
            object.put("billClass", "ME02");
            object.put("pyeeName", info.getPayeeAccName());
            object.put("pyeeBankNo", info.getPayeeBankCnaps());
            object.put("isAllowSplitBill", info.getGrdBag());
            // txlFlowNo carries the bank detail sequence id, and parse uses it to find this info
            // again in the reply.
            object.put("txlFlowNo", info.getBankDetailSeqId());
            object.put("phone", "");
        }

        // PackerUtil wraps the JSON body together with P70101.
        return PackerUtil.getPackerResult(root.toJSONString(), "P70101");
    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String retStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        JSONObject retData = ParserUtil.getJsonRoot(retStr);

        String retCode = retData.getString("retCode");
        // A rejected registration, meaning any retCode other than "000000", marks every info FAIL
        // with the bank's code and message, and no confirmation is sent.
        if(!"000000".equals(retCode)) {
            String retMsg = retData.getString("retMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, retCode, retMsg);
        }
        else{
            JSONObject content = retData.getJSONObject("retData");
            JSONArray list = content.getJSONArray("list");
            for(int i=0;i<list.size();i++){
                JSONObject object = (JSONObject) list.get(i);
                String txlFlowNo = object.getString("txlFlowNo");

                // List entries whose txlFlowNo matches no request info are skipped.
                NotePayableInfo info = QueryUtil.selectPayable(infos,txlFlowNo);
                if(info != null){
                    String billId = object.getString("billId");
                    String hldrId = object.getString("hldrId");

                    // If either id is empty, the info becomes UNKNOWN and parse returns at once.
                    // Later list entries are then neither recorded nor confirmed.
                    if(StringUtils.isEmpty(billId) || StringUtils.isEmpty(hldrId)){
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, retCode, ResManager.loadKDString("银行返回数据不全，无法同步交易结果，请线下确认","RegisterNotePayableImpl_0", "ebg-note-banks-pab-dc"));
                        return infos;
                    }

                    // Stored for confirm(info), which reads billId and hldrId back from reserved1
                    // and reserved2.
                    info.setReserved1(billId);
                    info.setReserved2(hldrId);
                    info.setBankRefKey(billId + "_" + hldrId);

                    // SUBMITED is set before confirming, and the confirmation reply may replace
                    // it.
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("出票提交银企成功","RegisterNotePayableImpl_1", "ebg-note-banks-pab-dc"));

                    // 出票登记后发起出票确认
                    try {
                        // Confirmation runs synchronously inside parse: it builds P70104, sends it
                        // with doBussiness, then applies the reply to the same info.
                        String packer = confirm(info);
                        String rspStr = doBussiness(packer);
                        confirm(info, rspStr);
                    } catch (Exception e) {
                        // Any failure while confirming marks the info UNKNOWN, because the
                        // registration was already accepted. parse is then aborted with a service
                        // exception that wraps the cause.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, retCode, ResManager.loadKDString("确认出票异常","RegisterNotePayableImpl_2", "ebg-note-banks-pab-dc"));
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("确认出票异常","RegisterNotePayableImpl_2", "ebg-note-banks-pab-dc"),e);
                    }
                }

            }
        }
        return infos;
    }

    public String confirm(NotePayableInfo info){
        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        requestDto.put("dataSource", "1");
        // getAutoAccept and getAutoReceive must be non-null. Both "1" gives AT04, autoAccept "1"
        // alone gives AT02, and anything else, including autoReceive "1" alone, gives AT00.
        if(info.getAutoAccept().equals("1") && info.getAutoReceive().equals("1")) requestDto.put("drwrAutoType", "AT04");
        else if(info.getAutoAccept().equals("1")) requestDto.put("drwrAutoType", "AT02");
        else requestDto.put("drwrAutoType", "AT00");
        requestDto.put("operCode", "OC00");
        // Each confirmation gets a fresh batch number from Sequence instead of the registration's
        // batch number.
        requestDto.put("batchNumber", Sequence.gen16NumSequence());
        root.put("requestDto", requestDto);

        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList", reqInfoList);

        JSONObject object = new JSONObject();
        reqInfoList.add(object);
        object.put("applAcctNo", info.getDrawerAccNo());
        object.put("applBankNo", info.getDrawerBankCnaps());
        // These read what parse stored in reserved1 and reserved2, so confirm(info) depends on
        // parse having run for this info.
        object.put("billId", info.getReserved1());
        object.put("hldrId", info.getReserved2());
        // getAmount must be non-null, and its toString form is sent as transAmt.
        object.put("transAmt", info.getAmount().toString());
        object.put("transNo", "NES.001.20.00P");
        object.put("reserveFlag", "0");


        String packer = PackerUtil.getPackerResult(root.toJSONString(),"P70104");

        return packer;
    }

    /**
     * Applies a P70104 reply to one info. Any retCode other than "000000" leaves the info UNKNOWN
     * with the bank's code and message.
     */
    public void confirm(NotePayableInfo info, String rspStr){
        JSONObject retData = ParserUtil.getJsonRoot(rspStr);

        String retCode = retData.getString("retCode");
        String retMsg = retData.getString("retMsg");
        if(!"000000".equals(retCode)) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, retCode, retMsg);
        }
        else{
            JSONObject content = retData.getJSONObject("retData");
            JSONArray list = content.getJSONArray("list");
            for(int i=0;i<list.size();i++) {
                JSONObject object = (JSONObject) list.get(i);
                String billId = object.getString("billId");
                String hldrId = object.getString("hldrId");
                // An incomplete entry marks the info UNKNOWN, but unlike parse the loop continues,
                // so a later complete entry can still set SUBMITED.
                if(StringUtils.isEmpty(billId) || StringUtils.isEmpty(hldrId)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, retCode, ResManager.loadKDString("银行返回数据不全，无法同步交易结果，请线下确认","RegisterNotePayableImpl_0", "ebg-note-banks-pab-dc"));
                    continue;
                }

                info.setReserved1(billId);
                info.setReserved2(hldrId);

                String transId = object.getString("transId");
                String msgId = object.getString("msgId");
                // Replaces the registration key billId_hldrId with transId_msgId: T1 and M1 give
                // "T1_M1". transId is also kept in reserved3.
                info.setBankRefKey(transId + "_" + msgId);
                info.setReserved3(transId);

                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("出票提交银企成功","RegisterNotePayableImpl_1", "ebg-note-banks-pab-dc"));
            }
        }

    }

}
