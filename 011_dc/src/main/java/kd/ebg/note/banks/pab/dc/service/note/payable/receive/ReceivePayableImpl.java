/*
 * Sends one bill's P70104 request, which names the bill by the billId and hldrId taken from its
 * bankRefKey, and records the bank's reply on that bill. pack reads the two-part billId_hldrId key
 * that CancleNotePayableImpl.parse writes. On success, parse rewrites the key into the four-part
 * billId_hldrId_transId_msgId form that CancleNotePayableImpl.pack splits, and keeps the ids in
 * reserved fields. QueryReceivePayableImpl is named for follow-up queries.
 */
package kd.ebg.note.banks.pab.dc.service.note.payable.receive;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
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

public class ReceivePayableImpl extends AbstractNotePayableImpl {
    /**
     * 银行请求批次大小
     *
     * @return
     */
    public int getBatchSize() {
        return 0;
    }

    /**
     * 默认查询接口
     *
     * @return
     */
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceivePayableImpl.class;
    }

    /**
     * 开发人
     *
     * @return
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * 接口码
     *
     * @return
     */
    public String getBizCode() {
        return "P70104";
    }

    /**
     * 接口码描述
     *
     * @return
     */
    public String getBizDesc() {
        return null;
    }

    /**
     * 支付批次是否匹配当前的实现类
     *
     * @param notePayableInfo 单据数据
     * @return
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    /**
     * 报文打包，即将业务数据，生成指定银行接口规定的报文
     *
     * @param bankNotePayableRequest 请求数据
     * @return
     */
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        // 自定义报文结构
        requestDto.put("dataSource", "1");

        // Only the first bill in the request is packed; any other bills in the list are not sent.
        NotePayableInfo info = bankNotePayableRequest.getNotePayableInfoList().get(0);
        requestDto.put("batchNumber", info.getBankBatchSeqId());
        requestDto.put("operCode", "OC00");
        // This put replaces the batchNumber set two lines above, so the message carries a newly
        // generated Sequence value rather than the bill's bankBatchSeqId.
        requestDto.put("batchNumber", Sequence.gen16NumSequence());

        String billId_hldrId = info.getBankRefKey();


        // The key must split on "_" into at least two parts, billId first and hldrId second; for
        // "B1_H1" billId is B1 and hldrId is H1. A longer four-part key also passes and uses its
        // first two parts, while a one-part key raises a service exception before any JSON is
        // built.
        String[] bankRefKey = billId_hldrId.split("_");
        if (bankRefKey.length < 2) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("撤销bankRefKey不满足条件，无法处理", "ReceivePayableImpl_0",
                    "ebg-note-banks-pab-dc", new Object[0]));
        }

        root.put("requestDto", requestDto);
        // 遍历外联数据
        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList", reqInfoList);

        JSONObject object = new JSONObject();
        reqInfoList.add(object);

        object.put("applAcctNo", info.getDrawerAccNo());
        object.put("applBankNo", info.getDrawerBankCnaps());
        object.put("billId", bankRefKey[0]);
        object.put("hldrId", bankRefKey[1]);
        object.put("transAmt", info.getAmount().toString());
        object.put("transNo", "NES.003.20.00P");
        object.put("reserveFlag", "0");

        // PackerUtil wraps the JSON text with the same interface code that getBizCode returns.
        return PackerUtil.getPackerResult(root.toJSONString(), "P70104");
    }

    /**
     * 解析返回
     *
     * @param rspStr 银行返回
     * @return 解析后的数据模型
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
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
                object.getString("txlFlowNo");
                // Each list entry writes to the first info, the same single bill that pack sent.
                NotePayableInfo info = infos.get(0);

                if (info != null) {
                    String billId = object.getString("billId");
                    String hldrId = object.getString("hldrId");
                    String transId = object.getString("transId");
                    String msgId = object.getString("msgId");

                    // If billId or hldrId is missing, the bill is marked UNKNOWN and the method
                    // returns at once, leaving any later list entries unread.
                    if (StringUtils.isEmpty(billId) || StringUtils.isEmpty(hldrId)) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, retCode, ResManager.loadKDString("银行返回数据不全，无法同步交易结果，请线下确认","ReceivePayableImpl_1", "ebg-note-banks-pab-dc", new Object[0]));
                        return infos;
                    }

                    // The reserved slots differ from those CancleNotePayableImpl.parse fills:
                    // billId goes into reserved2 here but into reserved1 there, so readers of
                    // these fields must know which step set them.
                    info.setReserved3(transId);
                    info.setReserved4(hldrId);
                    info.setReserved2(billId);

                    // This produces the key that CancleNotePayableImpl.pack needs; billId B1,
                    // hldrId H1, transId T1 and msgId M1 give "B1_H1_T1_M1", with T1 and M1 at
                    // split indexes 2 and 3.
                    info.setBankRefKey(billId + '_' + hldrId + '_' + transId + '_' + msgId);

                    // Having both ids is treated as a successful submission, so the bill is set to
                    // SUBMITED with an empty code.
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "",
                            ResManager.loadKDString("提交银行成功","ReceivePayableImpl_2", "ebg-note-banks-pab-dc", new Object[0]));
                }
            }
        }

        // The request's own list is returned; an empty reply list leaves every info's state
        // unchanged.
        return infos;
    }
}
