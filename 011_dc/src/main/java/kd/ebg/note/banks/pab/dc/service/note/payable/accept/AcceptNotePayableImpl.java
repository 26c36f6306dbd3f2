/*
 * Submits a prompt-acceptance request for one payable bill and records the bank's answer on that
 * bill. pack reads the first bill in the request, splits its bank reference key into bill id and
 * holder id, and wraps a one-entry reqInfoList under message code P70104. parse checks the return
 * code and, on success, stores the ids the bank returns and rebuilds the reference key from them.
 * The outcome is then queried through QueryAcceptNotePayableImpl, which defaultQueryClass names.
 */
package kd.ebg.note.banks.pab.dc.service.note.payable.accept;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class AcceptNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    public int getBatchSize() {
        // One bill per batch, which matches pack and parse: both use only the first element of the
        // request.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P70101";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑 (P70101)","AcceptNotePayableImpl_0","ebg-note-banks-pab-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // Every request of this type is posted to this servlet path.
        connectionFactory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String continueFlag) {
        // Only index 0 is read, and an empty array would throw ArrayIndexOutOfBoundsException.
        NotePayableInfo[] notePayableInfos = request.getNotePayableInfosAsArray();
        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        requestDto.put("dataSource", "1");

        NotePayableInfo info = notePayableInfos[0];
        requestDto.put("batchNumber", info.getBankBatchSeqId());//批次号
        requestDto.put("operCode", "OC00");
        // This second put under batchNumber replaces the value set two lines above, so the message
        // carries a new sequence from Sequence.gen16NumSequence.
        requestDto.put("batchNumber",Sequence.gen16NumSequence());

        String billId_hldrId = info.getBankRefKey();
        // The key has the form billId_hldrId, or the longer billId_hldrId_transId_msgId that parse
        // writes back. A key with fewer than two parts is rejected, and parts after the second are
        // ignored. For example, "B1_H2_T3_M4" sends billId B1 and hldrId H2.
        String[] bankRefKey = billId_hldrId.split("_");
        if(bankRefKey.length < 2){
            throw  EBExceiptionUtil.serviceException(ResManager.loadKDString("bankRefKey不满足条件，无法处理","AcceptNotePayableImpl_3","ebg-note-banks-pab-dc", new Object[0]));
        }
        root.put("requestDto", requestDto);//报文内容
        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList", reqInfoList);
        JSONObject object = new JSONObject();
        reqInfoList.add(object);
        object.put("applAcctNo", info.getDrawerAccNo());// 出票人账号
        object.put("applBankNo", info.getDrawerBankCnaps());// 出票人开户行
        object.put("billId", bankRefKey[0]);
        object.put("hldrId", bankRefKey[1]);
        // The amount is sent as the toString of getAmount's value; transNo and reserveFlag are
        // fixed values.
        object.put("transAmt", info.getAmount().toString());
        object.put("transNo", "NES.002.20.00P");
        object.put("reserveFlag", "0");
        // Sent under message code P70104, not the P70101 that getBizCode reports.
        return PackerUtil.getPackerResult(root.toJSONString(), "P70104");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {

        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        JSONObject retData = ParserUtil.getJsonRoot(responseStr);
        String retCode = retData.getString("retCode");
        // Any code other than 000000 marks every bill in the request as failed, with the bank's
        // code and message.
        if (!"000000".equals(retCode)) {
            String retMsg = retData.getString("retMsg");
            //  设置状态及响应码和响应消息
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, retCode, retMsg);
        } else {
            JSONObject content = retData.getJSONObject("retData");
            JSONArray list = content.getJSONArray("list");
            // Every entry of the returned list is applied to the first bill, so when there are
            // several entries the last one processed sets its state.
            for(int i = 0;i< list.size();i++){
                JSONObject object = (JSONObject) list.get(i);
                String txlFlowNo = object.getString("txlFlowNo");
                NotePayableInfo info = infos.get(0);
                if(info!=null){
                    String billId = object.getString("billId");
                    String hldrId = object.getString("hldrId");
                    String transId = object.getString("transId");
                    String msgId = object.getString("msgId");
                    // Without both ids the result cannot be matched later, so the bill is marked
                    // UNKNOWN and the entry is skipped.
                    if(StringUtils.isEmpty(billId)||StringUtils.isEmpty(hldrId)){
                        EBGNotePayableUtils.setPaymentState(info,PaymentState.UNKNOWN,
                                retCode,
                                ResManager.loadKDString("银行返回数据不全，无法同步交易结果，请线下确认",
                                        "AcceptNotePayableImpl_1","ebg-note-banks-pab-dc", new Object[0]));
                        continue;
                    }
                    // Stores the ids in the reserved fields and rebuilds the reference key. A
                    // missing transId or msgId appears as "null" in the key through string
                    // concatenation.
                    info.setReserved1(billId);
                    info.setReserved2(hldrId);
                    info.setReserved3(transId);
                    info.setBankRefKey(billId + '_' + hldrId + '_' + transId+ '_' + msgId);
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "",
                            ResManager.loadKDString("提交银企成功",
                                    "AcceptNotePayableImpl_4","ebg-note-banks-pab-dc", new Object[0])
                    );
                }
            }
        }
        // Returns the request's own list, changed in place.
        return infos;
    }

}
