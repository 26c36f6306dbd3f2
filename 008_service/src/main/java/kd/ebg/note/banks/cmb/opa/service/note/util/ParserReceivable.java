/*
 * Applies decrypted bank replies for receivable-note operations to NoteReceivableInfo lists,
 * following the same steps as ParserPayable: check the head code, parse the body again and read
 * the first row. Unlike ParserPayable.parsePay, parsePay here sets state on the whole list and
 * records no bank batch key. parsePayResult sets state on the whole list and bill fields on the
 * first record only.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class ParserReceivable {

    /**
     * Passed to MsgParser so head messages are logged under this class.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserReceivable.class);

    public static void parsePay(List<NoteReceivableInfo> receivableInfos, String rsp) {
        // 解析response部分
        BankResponse response = MsgParser.getResponse(rsp, logger);
        // Any code other than SUC0000 throws before a record is changed.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(
                ResManager.loadKDString("银行返回异常：%s", "ParserReceivable_0", "ebg-note-banks-cmb-opa", new Object[0]),
                response.getResponseMessage()));

        }
        JSONObject request = JSONObject.parseObject(rsp);
        JSONObject resp = request.getJSONObject("response");
        // ---------------resp--------------------------对返回报文进行解析----------
        JSONObject body = resp.getJSONObject("body");
        JSONArray batchBusOprZ1 = body.getJSONArray("batchBusOprZ1");
        // Only the first batch row is read; an empty array throws an index exception.
        JSONObject object = batchBusOprZ1.getJSONObject(0);

        String bchSts = object.getString("bchSts");// 业务状态
        String rjcCod = object.getString("rjcCod");// 拒绝代码
        String rjcRsn = object.getString("rjcRsn");// 拒绝原因
        // 处理拒绝代码
        if (!StringUtils.isEmpty(rjcCod)) {
            // A non-empty rjcCod marks every record FAIL with code and reason; otherwise every
            // record becomes SUBMITED with bchSts as code and an empty message.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, rjcCod, rjcRsn);
        } else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, bchSts, "");
        }
    }

    /**
     * 解析银行返回的结果
     */
    public static void parsePayResult(List<NoteReceivableInfo> receivableInfos, String rsp) {

        // -------------------解析response部分--------------------------
        BankResponse response = MsgParser.getResponse(rsp, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {// 如果银行报错
            throw EBExceiptionUtil.serviceException(String.format(
                ResManager.loadKDString("银行返回异常：%s", "ParserReceivable_0", "ebg-note-banks-cmb-opa", new Object[0]),
                response.getResponseMessage()));
        }
        // -------------------解析body部分--------------------------
        JSONObject request = JSONObject.parseObject(rsp);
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
            // Before FIN every record becomes UNKNOWN with oprStp as both code and message.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, oprStp, oprStp);
            // 终态则通过结果标志 判断
        } else {
            // 结果标志为空时
            if (StringUtils.isEmpty(rstFlg)) {
                // FIN with an empty flag records SUBMITED with "FIN" as code and the empty flag as
                // message.
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, oprStp, rstFlg);
                // S 成功
            } else if ("S".equals(rstFlg)) {
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUCCESS, rstFlg, "");
            } else {// F 失败 // R 退票 // C 作废 // T 待转进；其他结果标志不处理
                // F, R, C and T all map to FAIL with the flag as code and one shared localized
                // message; any other flag makes no state call.
                if ("F".equals(rstFlg) || "R".equals(rstFlg) || "C".equals(rstFlg) || "T".equals(rstFlg)) {
                    EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, rstFlg,
                        ResManager.loadKDString("出票登记银行处理失败", "ParserReceivable_1", "ebg-note-banks-cmb-opa",
                            new Object[0]));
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
        receivableInfos.get(0).setBillNo(bilNbr);
        String bilSbs = billFrontInfo.getString("bilSbs");// 票据起始号码
        receivableInfos.get(0).setStartNo(bilSbs);
        String bilSbe = billFrontInfo.getString("bilSbe");// 票据截止号码
        receivableInfos.get(0).setEndNo(bilSbe);
        String bilSts = billFrontInfo.getString("bilSts");// 票据状态
        receivableInfos.get(0).setNoteStatus(bilSts);
        String trdSts = billFrontInfo.getString("trdSts");// 交易状态
        receivableInfos.get(0).setCirStatus(trdSts);
    }
}
