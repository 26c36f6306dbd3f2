/*
 * Builds and reads the bank's P70106 message that withdraws a note-payable application, and names
 * QueryCancleNotePayableImpl for follow-up queries. pack turns each NotePayableInfo into one
 * reqInfoList entry. It takes the transaction and message ids from the underscore-separated
 * bankRefKey that ReceivePayableImpl.parse stores, then hands the JSON to PackerUtil. parse reads
 * the reply through ParserUtil and writes states and ids back onto the request's own
 * NotePayableInfo objects.
 */
package kd.ebg.note.banks.pab.dc.service.note.payable.cancle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {
    /**
     * 银行接口两次沟通的时间间隔
     *
     * @return
     */
    public long getBankInterval() {
        return 0L;
    }

    /**
     * 银行请求批次大小
     *
     * @return
     */
    public int getBatchSize() {
        // With one bill per batch, the single reqInfoList entry lines up with infos.get(0), which
        // parse uses for every reply entry.
        return 1;
    }

    /**
     * 默认查询接口
     *
     * @return
     */
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    /**
     * 开发人
     *
     * @return
     */
    public String getDeveloper() {
        return "";
    }

    /**
     * 接口码
     *
     * @return
     */
    public String getBizCode() {
        return "P70106";
    }

    /**
     * 接口码描述
     *
     * @return
     */
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据申请撤回(P70106)", "CancleNotePayableImpl_0",
                "ebg-note-banks-pab-dc", new Object[0]);
    }

    /**
     * 支付批次是否匹配当前的实现类
     *
     * @param notePayableInfo 单据数据
     * @return
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returns true without checking any field, so this class accepts every bill offered to it.
        return true;
    }

    /**
     * 报文打包，即将业务数据，生成指定银行接口规定的报文
     *
     * @param request 请求数据
     * @return
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        // 自定义报文结构
        requestDto.put("dataSource", "1");
        root.put("requestDto", requestDto);
        // 遍历外联数据
        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList", reqInfoList);
        for (int i = 0; i < infos.length; i++) {
            NotePayableInfo info = infos[i];
            JSONObject object = new JSONObject();
            reqInfoList.add(object);
            object.put("applAcctNo", info.getDrawerAccNo());
            String billId_hldrId = info.getBankRefKey();
            // The key must split on "_" into at least four parts, as in
            // billId_hldrId_transId_msgId; for "B1_H1_T1_M1" transId is T1 and msgId is M1. A
            // two-part key such as "B1_H1" raises a service exception and nothing is packed.
            String[] bankRefKey = billId_hldrId.split("_");
            if (bankRefKey.length < 4) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("撤销bankRefKey不满足条件，无法处理", "CancleNotePayableImpl_1",
                        "ebg-note-banks-pab-dc", new Object[0]));
            }
            object.put("transId", bankRefKey[2]);
            object.put("msgId", bankRefKey[3]);
            object.put("reserveFlag", "0");
            object.put("rmrkByPropsr", info.getExplanation());
        }

        // PackerUtil wraps the JSON text together with the interface code, the same code
        // getBizCode returns.
        return PackerUtil.getPackerResult(root.toJSONString(), "P70106");
    }

    /**
     * 解析返回
     *
     * @param rspStr 银行返回
     * @return 解析后的数据模型
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        // 根节点
        JSONObject retData = ParserUtil.getJsonRoot(rspStr);

        String retCode = retData.getString("retCode");
        // Any retCode other than "000000", including a missing one, marks every info in the
        // request as FAIL with the bank's code and message.
        if (!"000000".equals(retCode)) {
            // 请求失败
            String retMsg = retData.getString("retMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, retCode, retMsg);
        } else {
            JSONObject content = retData.getJSONObject("retData");
            JSONArray list = content.getJSONArray("list");

            for (int i = 0; i < list.size(); i++) {
                JSONObject object = (JSONObject) list.get(i);
                // Every list entry is written to the first info, which matches the batch size of
                // one.
                NotePayableInfo info = infos.get(0);

                if (info != null) {
                    String billId = object.getString("billId");
                    String hldrId = object.getString("hldrId");
                    String transId = object.getString("transId");

                    info.setReserved1(billId);
                    info.setReserved2(hldrId);
                    info.setReserved3(transId);

                    // The key becomes the two-part billId_hldrId form that ReceivePayableImpl.pack
                    // splits; billId B1 and hldrId H1 give "B1_H1".
                    info.setBankRefKey(billId + '_' + hldrId);

                    // Without a transId the result cannot be followed up, so the bill is left
                    // UNKNOWN for offline checking; otherwise it is SUBMITED with an empty code.
                    if (StringUtils.isEmpty(transId)) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, retCode, ResManager.loadKDString("银行返回数据不全，无法同步交易结果，请线下确认", "CancleNotePayableImpl_2",
                                "ebg-note-banks-pab-dc", new Object[0]));
                    } else {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "",
                                ResManager.loadKDString("提交银行成功", "CancleNotePayableImpl_3", "ebg-note-banks-pab-dc", new Object[0]));
                    }
                }
            }
        }

        return infos;
    }
}
