/*
 * Turns a general bill instruction query response into state on the request's receivable or
 * payable infos. A failed response marks every info UNKNOWN with the gateway's return message. A
 * successful one is walked row by row, and the i-th row updates the i-th info. Each row sets the
 * start and end number, the amount from the range amount, and a payment state picked from the
 * row's instruction result code. Both methods run the same mapping, so a change to the codes has
 * to be made in both.
 */
package kd.ebg.note.banks.icbc.opa.service.note.util;

import com.icbc.api.response.MybankEnterpriseBillQbillinsResponseV1;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class ICBC_OPA_Parser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_OPA_Parser.class);

    /**
     * 通用查询 应收
     *
     * @param rqst
     * @param response
     */
    public static void parseReceiveInfo(BankNoteReceivableRequest rqst, MybankEnterpriseBillQbillinsResponseV1 response) {
        // Rows are paired with infos by position only, so the response is expected to list rows in
        // the request's order and to have no more rows than infos; a surplus row ends in
        // IndexOutOfBoundsException.
        List<NoteReceivableInfo> res = rqst.getNoteReceivableInfos();
        int i = 0;
        // On a failed response no row is read, so start number, end number and amount keep their
        // earlier values.
        if (!response.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(res, PaymentState.UNKNOWN,
                    ResManager.loadKDString("同步交易异常", "ICBC_OPA_Parser_0", "ebg-note-banks-icbc-opa"),
                    response.getReturnMsg()
            );
        } else {
            List<MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1> rds = response.getRd();
            // Each row's range amount is rendered with String.valueOf and passed to
            // ParserUtils.convertCentStr2Yuan before it is stored.
            for (MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1 rd : rds) {
                // Result codes 15, 20 and 21 give SUCCESS, 6, 16 and 22 give FAIL, and 0, 1, 7 and
                // 9 give SUBMITED; anything else gives UNKNOWN. For example, a row with code 16
                // marks its info FAIL.
                String code = rd.getInstrResult();
                //查询起始号
                res.get(i).setStartNo(rd.getRangeBgn());
                //查询截至号
                res.get(i).setEndNo(rd.getRangeEnd());
                //票据金额
                res.get(i).setAmount(ParserUtils.convertCentStr2Yuan(String.valueOf(rd.getRangeAmt())));

                // setPaymentState receives only the info matched to this row, so each row sets
                // its own info's state.
                if (code.equals("15") || code.equals("20") || code.equals("21")) {
                    // Every state message carries the response-level return message, not a per-row
                    // one.
                    EBGNoteReceivableUtils.setPaymentState(Collections.singletonList(res.get(i)), PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "ICBC_OPA_Parser_1", "ebg-note-banks-icbc-opa"),
                            response.getReturnMsg()
                    );
                } else if (code.equals("6") || code.equals("16") || code.equals("22")) {
                    EBGNoteReceivableUtils.setPaymentState(Collections.singletonList(res.get(i)), PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "ICBC_OPA_Parser_2", "ebg-note-banks-icbc-opa"),
                            response.getReturnMsg()
                    );
                } else if (code.equals("0") || code.equals("1") || code.equals("7") || code.equals("9")) {
                    EBGNoteReceivableUtils.setPaymentState(Collections.singletonList(res.get(i)), PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "ICBC_OPA_Parser_3", "ebg-note-banks-icbc-opa"),
                            response.getReturnMsg()
                    );
                } else {
                    // Any code not listed above falls here instead of raising an error.
                    EBGNoteReceivableUtils.setPaymentState(Collections.singletonList(res.get(i)), PaymentState.UNKNOWN,
                            ResManager.loadKDString("同步交易未知", "ICBC_OPA_Parser_4", "ebg-note-banks-icbc-opa"),
                            response.getReturnMsg()
                    );
                }
                // i advances once per row, which keeps the row-to-info pairing in step.
                i++;
            }
        }
    }

    /**
     * 电票通用查询 应付
     * @param rqst
     * @param response
     */
    public static void parsePayableInfo(BankNotePayableRequest rqst, MybankEnterpriseBillQbillinsResponseV1 response) {
        // Uses the same positional pairing and code mapping as parseReceiveInfo, applied to the
        // payable info list through EBGNotePayableUtils.
        List<NotePayableInfo> res = rqst.getNotePayableInfoList();
        int i = 0;
        // A failed response marks all payable infos UNKNOWN in one call.
        if (!response.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(res, PaymentState.UNKNOWN,
                    ResManager.loadKDString("同步交易异常", "ICBC_OPA_Parser_0", "ebg-note-banks-icbc-opa"),
                    response.getReturnMsg()
            );
        } else {
            List<MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1> rds = response.getRd();
            for (MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1 rd : rds) {
                // Codes are compared as strings, so a value such as 09 does not match 9 and ends
                // as UNKNOWN.
                String code = rd.getInstrResult();
                //查询起始号
                res.get(i).setStartNo(rd.getRangeBgn());
                //查询截至号
                res.get(i).setEndNo(rd.getRangeEnd());
                //票据金额
                res.get(i).setAmount(ParserUtils.convertCentStr2Yuan(String.valueOf(rd.getRangeAmt())));

                // The state is applied only to the info matched to each row, so each row's
                // result code sets its own info's state.
                if (code.equals("15") || code.equals("20") || code.equals("21")) {
                    EBGNotePayableUtils.setPaymentState(Collections.singletonList(res.get(i)), PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "ICBC_OPA_Parser_1", "ebg-note-banks-icbc-opa"),
                            response.getReturnMsg()
                    );
                } else if (code.equals("6") || code.equals("16") || code.equals("22")) {
                    EBGNotePayableUtils.setPaymentState(Collections.singletonList(res.get(i)), PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "ICBC_OPA_Parser_2", "ebg-note-banks-icbc-opa"),
                            response.getReturnMsg()
                    );
                } else if (code.equals("0") || code.equals("1") || code.equals("7") || code.equals("9")) {
                    EBGNotePayableUtils.setPaymentState(Collections.singletonList(res.get(i)), PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "ICBC_OPA_Parser_3", "ebg-note-banks-icbc-opa"),
                            response.getReturnMsg()
                    );
                } else {
                    // Also reached by any code absent from the three lists above.
                    EBGNotePayableUtils.setPaymentState(Collections.singletonList(res.get(i)), PaymentState.UNKNOWN,
                            ResManager.loadKDString("同步交易未知", "ICBC_OPA_Parser_4", "ebg-note-banks-icbc-opa"),
                            response.getReturnMsg()
                    );
                }
                i++;
            }
        }
    }
}
