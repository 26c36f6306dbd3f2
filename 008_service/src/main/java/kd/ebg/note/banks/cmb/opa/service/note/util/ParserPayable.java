/*
 * Applies decrypted bank replies for payable-note operations to NotePayableInfo records. Each
 * method first checks the head result code through MsgParser.getResponse, throws a service
 * exception unless it is SUC0000, then parses the same text again to read the body. Only the first
 * row of each result array is read. parsePay and parseBnkbilnegqry write to the first record only,
 * while parsePayResult sets payment state on the whole list and bill numbers on the first record.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 解析招商银行返回的状态和结果
 */

public class ParserPayable {

    /**
     * Shared by all methods and passed to MsgParser, so head messages are logged under this class.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserPayable.class);

    /**
     * 解析银行返回的提交数据的状态
     */
    public static void parsePay(List<NotePayableInfo> notePayableInfos, String rspStr)
        throws EBServiceException {
        // 解析response部分，报文没报错时候，才进行后面的解析
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // Throwing here stops before any body field is read or any record is changed.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("银行返回异常：%1$s", "ParserPayable_4",
                    "ebg-note-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        // ---------------resp--------------------------对返回报文进行解析----------
        JSONObject body = resp.getJSONObject("body");
        JSONArray batchBusOprZ1 = body.getJSONArray("batchBusOprZ1");
        // Only the first batch row is used and its result goes to the first record only; an empty
        // array or list throws an index exception.
        JSONObject object = batchBusOprZ1.getJSONObject(0);
        String bchSts = object.getString("bchSts");
        String rjcCod = object.getString("rjcCod");// 拒绝代码
        String rjcRsn = object.getString("rjcRsn");
        String bchKey = object.getString("bchKey");// 银行返回的批次号
        // 记录银行的批次号
        notePayableInfos.get(0).setBankRefKey(bchKey);
        // 处理拒绝代码
        if (!StringUtils.isEmpty(rjcCod)) {
            // Any non-empty rjcCod marks FAIL with the code and reason; an empty or absent one
            // falls to the else branch, which records SUBMITED with bchSts as code and an empty
            // message.
            EBGNotePayableUtils.setPaymentState(notePayableInfos.get(0), PaymentState.FAIL, rjcCod, rjcRsn);
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos.get(0), PaymentState.SUBMITED, bchSts, "");
        }
    }

    /**
     * 解析银行返回的开户信息和签约凭证
     */
    public static void parseBnkbilnegqry(List<NotePayableInfo> infos, String rspStr) {
        // 解析response部分
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("解析Bnkbilnegqry时银行返回异常：%1$s", "ParserPayable_1",
                    "ebg-note-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        // ---------------resp--------------------------对返回报文进行解析----------
        JSONObject body = resp.getJSONObject("body");
        JSONArray comQryZ1 = body.getJSONArray("comQryZ1");
        // The first row supplies orgName, read as account and bank name joined by "/".
        JSONObject object = comQryZ1.getJSONObject(0);
        String orgName = object.getString("orgName");// 持票人开户信息
        String feeRate = object.getString("feeRate");// 征信

        String[] split = new String[0];

        // split throws only when orgName is null; that case is rethrown as a service exception
        // carrying the cause.
        try {
            // 资金账号+“/”+开户行
            split = orgName.split("/");// 拆分成客户账号和开户行名称
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(
                ResManager.loadKDString("解析Bnkbilnegqry时拆分银行名出现异常", "ParserPayable_2", "ebg-note-banks-cmb-opa",
                    new Object[0]),
                e);
        }
        // Bank name examples: "A/B" gives "B", "A/B/C" gives "B", "A" gives "A", and "A/" gives
        // "A" because split drops trailing empty strings.
        String textNo = object.getString("textNo"); // 签约凭证
        // The part after the first "/" is kept as the bank name.
        infos.get(0).setDrawerBankName(split.length > 1 ? split[1] : split[0]);
        // Contract number and credit rating go to the first record only.
        infos.get(0).setContractNo(textNo);// 签约凭证
        infos.get(0).setDrawerCreditRatings(feeRate);// 征信
    }

    /**
     * 解析银行返回的结果
     */
    public static void parsePayResult(List<NotePayableInfo> infos, String rspStr)
        throws EBServiceException {
        // -------------------解析response部分--------------------------
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {// 如果银行报错
            throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("银行返回异常：%1$s", "ParserPayable_0", "ebg-note-banks-cmb-opa",
                    new Object[0]), response.getResponseMessage()));
        }
        // -------------------解析body部分--------------------------
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray intSrchZ1 = body.getJSONArray("intSrchZ1");
        JSONObject object = intSrchZ1.getJSONObject(0);
        String oprStp = object.getString("oprStp"); // 操作步骤
        String rstFlg = object.getString("rstFlg"); // 结果标志
        String rjcCod = object.getString("rjcCod");// 拒绝代码
        String rjcRsn = object.getString("rjcRsn");// 拒绝原因
        // 没有进入终态
        if (!"FIN".equals(oprStp)) {
            // Before FIN the state is UNKNOWN with oprStp as both code and message, e.g. oprStp
            // "X" stores UNKNOWN, "X", "X".
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, oprStp, oprStp);
            // 终态则通过结果标志 判断
        } else {
            // 结果标志为空时
            if (StringUtils.isEmpty(rstFlg)) {
                // FIN with an empty flag records SUBMITED with "FIN" as code and the empty flag as
                // message.
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, rstFlg);
                // S 成功
            } else if ("S".equals(rstFlg)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rstFlg, "");
            } else {// F 失败 // R 退票 // C 作废 // T 待转进；其他结果标志不处理
                // F, R, C and T all map to FAIL with the flag as code and one shared localized
                // message.
                if ("F".equals(rstFlg) || "R".equals(rstFlg) || "C".equals(rstFlg) || "T".equals(rstFlg)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rstFlg,
                        ResManager.loadKDString("出票登记银行处理失败", "ParserPayable_3", "ebg-note-banks-cmb-opa", new Object[0]));
                }
            }
        }
        // Bill fields are read after the state is set, from the first detail row's first bill
        // entry, and go to the first record only; a reply lacking these arrays throws here after
        // the records already carry the new state.
        JSONArray cltTrsDetailEdcOutDto = body.getJSONArray("cltTrsDetailEdcOutDto");
        JSONObject DTO = cltTrsDetailEdcOutDto.getJSONObject(0);
        JSONArray billFrontInfoEdcDto = DTO.getJSONArray("billFrontInfoEdcDto");
        JSONObject billFrontInfo = billFrontInfoEdcDto.getJSONObject(0);
        String bilNbr = billFrontInfo.getString("bilNbr");// 票据号
        infos.get(0).setBillNo(bilNbr);
        String bilSbs = billFrontInfo.getString("bilSbs");// 票据起始号码
        infos.get(0).setStartNo(bilSbs);
        String bilSbe = billFrontInfo.getString("bilSbe");// 票据截止号码
        infos.get(0).setEndNo(bilSbe);
        String bilSts = billFrontInfo.getString("bilSts");// 票据状态
        infos.get(0).setNoteStatus(bilSts);
        String trdSts = billFrontInfo.getString("trdSts");// 交易状态
        infos.get(0).setCirStatus(trdSts);
    }
}
