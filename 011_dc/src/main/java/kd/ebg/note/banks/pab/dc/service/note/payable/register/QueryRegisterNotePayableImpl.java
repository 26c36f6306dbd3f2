/*
 * Reads the bank's answer to a note-issue query and copies onto the requested payable infos the
 * bill number, ticket range, bill status, circulation status and a payment state mapped from the
 * transaction status. pack passes all request infos to QueryUtil.packerPayable to build the query
 * message. parse expects a JSON root whose retCode is "000000" and whose retData.list holds the
 * bill entries. RegisterNotePayableImpl names this class as its default query.
 */
package kd.ebg.note.banks.pab.dc.service.note.payable.register;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P70005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票查询","QueryRegisterNotePayableImpl_0", "ebg-note-banks-pab-dc");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every payable info, so no info is filtered out before the query is built.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();

        // The whole batch goes into one query message, and pageTag is not used.
        return QueryUtil.packerPayable(infos);
    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String retStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        JSONObject retData = ParserUtil.getJsonRoot(retStr);

        // Any retCode other than "000000", including a missing one, marks every info UNKNOWN with
        // the bank's code and message rather than FAIL, so a failed query does not settle the
        // payment as failed.
        String retCode = retData.getString("retCode");
        if(!"000000".equals(retCode)) {
            String retMsg = retData.getString("retMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, retCode, retMsg);
        }
        else{
            JSONObject content = retData.getJSONObject("retData");
            JSONArray list = content.getJSONArray("list");
        // Each entry is written onto the first info of the request, so with several entries the
        // last one's values remain. An empty list leaves every info unchanged.
        for(int i=0;i<list.size();i++) {
            JSONObject object = (JSONObject) list.get(i);
            String billId = object.getString("billId");
            String hldrId = object.getString("hldrId");

            NotePayableInfo info = infos.get(0);
                // The key has the form billId_hldrId: B1 and H1 give "B1_H1", and a missing field
                // becomes the text "null".
                info.setBankRefKey(billId + '_' + hldrId);

                if(info != null) {
                    String billNo = object.getString("billNo");
                    info.setBillNo(billNo);
                    //本次出票信息中的票号起始值 （当出票类型为“单张出票”取值与起始票号相同，当出票:类型为“连续出票”时，取值代表实际使用的出票起始号）
                    String billRangeStart = object.getString("billRangeStart");
                    info.setStartNo(billRangeStart);
                    // （当出票类型为“单张出票”取值与起始票号相同，当出票类型为“连续出票”时，取值代表实际使用的出票结束号）
                    String billRangeEnd = object.getString("billRangeEnd");
                    info.setEndNo(billRangeEnd);
                    //票据状态
                    //STBL1正常 STBL5作废
                    String billStatus = object.getString("billStatus");
                    info.setNoteStatus(billStatus);
                    //票据有效状态
                    //VD01有效
                    //VD02多余
                    String cirStatus = object.getString("cirStatus");
                    info.setCirStatus(cirStatus);
                    //交易状态
                    //TBS23交易成功
                    //TBS37业务交易成功
                    //TBS21交易提交成功
                    //TBS31交易失败
                    //TBS33待补录
                    //TBS11交易待审查
                    //TBS12交易已经审查
                    //TBS13交易正在审查
                    //TBS14交易退回修改
                    //TBS15交易退回删除
                    //TBS16交易审查通过
                    //TBS17二审待审核
                    //TBS18二审退回修改
                    //TBS19二审通过
                    String transStatus = object.getString("transStatus");
                    // Succeeded and business succeeded count as SUCCESS; submitted is still processing.
                    if ("TBS23".equals(transStatus) || "TBS37".equals(transStatus)) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, transStatus, ResManager.loadKDString("交易成功","QueryRegisterNotePayableImpl_1", "ebg-note-banks-pab-dc"));
                    }
                    else if("TBS31".equals(transStatus) || "TBS33".equals(transStatus)){
                        // TBS31 (failed) and TBS33 (awaiting supplementary entry) both count as
                        // FAIL and keep the status as the code.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, transStatus, ResManager.loadKDString("交易失败","QueryRegisterNotePayableImpl_2", "ebg-note-banks-pab-dc"));
                    }
                    else if("TBS21".equals(transStatus) || "TBS11".equals(transStatus) || "TBS12".equals(transStatus) || "TBS13".equals(transStatus) || "TBS14".equals(transStatus) || "TBS15".equals(transStatus) || "TBS16".equals(transStatus) || "TBS17".equals(transStatus) || "TBS18".equals(transStatus) || "TBS19".equals(transStatus)){
                        // TBS21 and TBS11 through TBS19 all count as still in progress and carry
                        // an empty code.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("处理中","QueryRegisterNotePayableImpl_3", "ebg-note-banks-pab-dc"));
                    }
                    else {
                        // Any other code, including a missing transStatus, becomes UNKNOWN with
                        // the raw status kept as the code.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, transStatus, ResManager.loadKDString("状态未知","QueryRegisterNotePayableImpl_4", "ebg-note-banks-pab-dc"));
                    }
                }


            }
        }
        // The same list that was passed in is returned, changed in place.
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
