/*
 * Builds the P70109 status query for payable and receivable notes and maps the reply back onto the
 * notes. Both packers read the first note of the array and put a fixed first page, the account and
 * the bill number into requestDto. They also need the platform transaction ID that the submit step
 * stored in reserved3, and PackerUtil then wraps the JSON. Both parsers read the reply through
 * ParserUtil.getJsonRoot, copy the bill range and statuses from the first list entry onto the
 * first note, and choose a payment state from the status codes. The two lookup helpers pick a note
 * by its bank detail sequence ID.
 */
package kd.ebg.note.banks.pab.dc.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 查询公用报文部分
 */
public class QueryUtil {

    /**
     * 对notePayable组装json
     */
    public static String packerPayable(NotePayableInfo[] infos) {
        // The layout is a root holding pageInfo, requestDto and a top-level dataSource; only
        // infos[0] is read, so infos must not be empty.
        JSONObject root = new JSONObject();
        JSONObject pageInfo = new JSONObject();
        // Page 1 with up to 100 rows is the only page requested.
        pageInfo.put("pageNo", "1");
        pageInfo.put("pageSize", "100");
        root.put("pageInfo", pageInfo);
        JSONObject requestDto = new JSONObject();
        root.put("requestDto", requestDto);
        NotePayableInfo info = infos[0];
        requestDto.put("applAcctNo", info.getDrawerAccNo());//付款账号
        requestDto.put("billNo", info.getBillNo());//汇票号码
        // reserved3 is sent as a number, so a non-numeric value makes Long.parseLong throw
        // NumberFormatException; an empty one throws a service exception instead.
        if (!StringUtils.isEmpty(info.getReserved3())) {
            requestDto.put("transId", Long.parseLong(info.getReserved3()));//平台交易ID
            requestDto.put("applyQueryType", "1");//申请查询类型
            requestDto.put("transType", "1");//交易类型
            requestDto.put("dataSource", "1");//归档数据来源
            root.put("dataSource", "1");//查询数据来源
            return PackerUtil.getPackerResult(root.toJSONString(), "P70109");
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("transId为空，无法同步", "QueryUtil_4", "ebg-note-banks-pab-dc"));
        }
    }

    /**
     * 对NoteReceivable组装json
     */
    public static String packerReceivable(NoteReceivableInfo[] infos) {
        // Builds the same request as packerPayable; only the transaction type depends on the
        // sub-business type.
        JSONObject root = new JSONObject();
        JSONObject pageInfo = new JSONObject();
        pageInfo.put("pageNo", "1");
        pageInfo.put("pageSize", "100");
        root.put("pageInfo", pageInfo);
        JSONObject requestDto = new JSONObject();
        root.put("requestDto", requestDto);
        NoteReceivableInfo info = infos[0];
        requestDto.put("applAcctNo", info.getDrawerAccNo());//付款账号
        requestDto.put("billNo", info.getBillNo());//汇票号码
        if (!StringUtils.isEmpty(info.getReserved3())) {
            requestDto.put("transId", Long.parseLong(info.getReserved3()));//平台交易ID
            requestDto.put("applyQueryType", "1");//申请查询类型
            // Signin notes query with transaction type 2 and every other receivable with type 1.
            if ("note_signin".equals(infos[0].getSubBizType())) {
                requestDto.put("transType", "2");//交易类型
            } else {
                requestDto.put("transType", "1");//交易类型
            }
            requestDto.put("dataSource", "1");//归档数据来源
            root.put("dataSource", "1");//查询数据来源
            return PackerUtil.getPackerResult(root.toJSONString(), "P70109");
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("transId为空，无法同步", "QueryUtil_4", "ebg-note-banks-pab-dc"));
        }
    }

    /**
     * 同步付款
     */
    public static void parserPayable(List<NotePayableInfo> infos, String respStr) {
        // The JSON root comes from ParserUtil.getJsonRoot, which already throws when the outer
        // response code is not 000000.
        JSONObject retData = ParserUtil.getJsonRoot(respStr);
        String retCode = retData.getString("retCode");
        // Unlike ParserUtil.parsePay, a failing inner retCode here leaves every note unknown, with
        // the bank's code and message, instead of failed.
        if (!"000000".equals(retCode)) {
            String retMsg = retData.getString("retMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, retCode, retMsg);
        } else {
            JSONObject content = retData.getJSONObject("retData");
            JSONArray list = content.getJSONArray("list");
            // A missing or empty list leaves all notes unknown.
            if (list == null || list.size() == 0) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", ResManager.loadKDString("状态未知", "QueryUtil_3", "ebg-note-banks-pab-dc"));
            } else {
                // Only the first list entry is applied, and only to the first note.
                JSONObject object = (JSONObject) list.get(0);
                NotePayableInfo info = infos.get(0);
                String transStatus = object.getString("statusCode");//业务状态码
                String billRangeStart = object.getString("billRangeStart");//数据仓数据-最小分票号码
                // The bill range and statuses are copied before the state is chosen, so they are
                // set even when the state ends up unknown.
                info.setStartNo(billRangeStart);
                String billRangeEnd = object.getString("billRangeEnd");//数据仓数据-最大分票号码
                info.setEndNo(billRangeEnd);
                String billStatus = object.getString("billStatus");//票据状态
                info.setNoteStatus(billStatus);
                String cirStatus = object.getString("cirStatus");//流转状态
                info.setCirStatus(cirStatus);
                // For cancellation notes the bank reference key becomes billId_hldrId (billId 7
                // and hldrId H give 7_H). Success is set only when transBusiStatus is TBS33; any
                // other progress leaves the state untouched.
                if ("note_cancle".equals(info.getSubBizType())) {
                    String billId = object.getString("billId");//票据in
                    String hldrId = object.getString("hldrId");//持票人账号
                    info.setBankRefKey(billId + '_' + hldrId);
                    String transBusiStatus = object.getString("transBusiStatus");//业务进度
                    if ("TBS33".equals(transBusiStatus)) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, transStatus, ResManager.loadKDString("交易成功", "QueryUtil_0", "ebg-note-banks-pab-dc"));
                    }
                } else if ("2".equals(transStatus)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, transStatus, ResManager.loadKDString("交易成功", "QueryUtil_0", "ebg-note-banks-pab-dc"));
                } else if ("3".equals(transStatus)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, "", ResManager.loadKDString("处理失败", "QueryUtil_5", "ebg-note-banks-pab-dc"));
                } else if ("0".equals(transStatus) || "1".equals(transStatus)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, transStatus, ResManager.loadKDString("交易处理中", "QueryUtil_6", "ebg-note-banks-pab-dc"));
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, transStatus, ResManager.loadKDString("状态未知", "QueryUtil_3", "ebg-note-banks-pab-dc"));
                }
            }
        }
    }

    /**
     * 同步收款
     */
    public static void parserReceivable(List<NoteReceivableInfo> infos, String respStr) {
        // Works like parserPayable, but a pageInfo count of 0 returns early with all notes unknown
        // before the list is read; retData and its pageInfo must be present.
        JSONObject retData = ParserUtil.getJsonRoot(respStr);
        String retCode = retData.getString("retCode");
        if (!"000000".equals(retCode)) {
            String retMsg = retData.getString("retMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, retCode, retMsg);
        } else {
            JSONObject content = retData.getJSONObject("retData");
            JSONObject pageInfo = content.getJSONObject("pageInfo");
            String count = pageInfo.getString("count");
            if ("0".equals(count)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", ResManager.loadKDString("返回数据为空，状态未知", "QueryUtil_7", "ebg-note-banks-pab-dc"));
                return;
            }
            JSONArray list = content.getJSONArray("list");
            // A null first note skips all updates; an empty list marks only that note unknown.
            NoteReceivableInfo info = infos.get(0);
            if (info != null) {
                if (list == null || list.size() == 0) {
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, "", ResManager.loadKDString("返回数据为空，状态未知", "QueryUtil_7", "ebg-note-banks-pab-dc"));
                    return;
                } else {
                    JSONObject object = (JSONObject) list.get(0);
                    String transStatus = object.getString("statusCode");//批量受理状态
                    String billRangeStart = object.getString("billRangeStart");//数据仓数据-最小分票号码
                    info.setStartNo(billRangeStart);
                    String billRangeEnd = object.getString("billRangeEnd");//数据仓数据-最大分票号码
                    info.setEndNo(billRangeEnd);
                    String billStatus = object.getString("billStatus");//票据状态
                    info.setNoteStatus(billStatus);
                    String cirStatus = object.getString("cirStatus");//流转状态
                    info.setCirStatus(cirStatus);
                    String transBusiStatusCn = object.getString("transBusiStatusCn");//业务进度中文描述
                    String billId = object.getString("billId");//票据in
                    String hldrId = object.getString("hldrId");//持票人账号
                    // The stored key needs at least four underscore-separated parts, as parsePay
                    // writes them, and the first two are replaced with the returned IDs. For
                    // example, A_B_9_M with billId X and hldrId Y becomes X_Y_9_M.
                    String billId_hldrId = info.getBankRefKey();
                    String[] bankRefKey = billId_hldrId.split("_");
                    info.setBankRefKey(billId + '_' + hldrId + '_' + bankRefKey[2] + '_' + bankRefKey[3]);
                    // Signin with otherInfo SU01 swaps the usual codes: 2 is failure and 3 is
                    // success, and the message is the bank's descriptive progress text.
                    if ("note_signin".equals(info.getSubBizType()) && "SU01".equals(info.getOtherInfo())) {
                        if ("2".equals(transStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, transStatus, transBusiStatusCn);
                        } else if ("3".equals(transStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, transStatus, transBusiStatusCn);
                        } else if ("0".equals(transStatus) || "1".equals(transStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, "", transBusiStatusCn);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, transStatus, transBusiStatusCn);
                        }
                    } else if ("note_cancle".equals(info.getSubBizType())) {
                        String transBusiStatus = object.getString("transBusiStatus");//业务进度
                        if ("TBS33".equals(transBusiStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, transStatus, transBusiStatusCn);
                        } else if ("3".equals(transStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, transStatus, transBusiStatusCn);
                        } else if ("2".equals(transStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, transStatus, transBusiStatusCn);
                        } else if ("0".equals(transStatus) || "1".equals(transStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, "", transBusiStatusCn);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, transStatus, transBusiStatusCn);
                        }
                    } else {
                        if ("2".equals(transStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, transStatus, ResManager.loadKDString("交易成功", "QueryUtil_0", "ebg-note-banks-pab-dc"));
                        } else if ("3".equals(transStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, transStatus, ResManager.loadKDString("交易失败", "QueryUtil_1", "ebg-note-banks-pab-dc"));
                        } else if ("0".equals(transStatus) || "1".equals(transStatus)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("处理中", "QueryUtil_2", "ebg-note-banks-pab-dc"));
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, transStatus, ResManager.loadKDString("状态未知", "QueryUtil_3", "ebg-note-banks-pab-dc"));
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回需要点状态的receivable对象
     */
    public static NoteReceivableInfo selecReceivable(List<NoteReceivableInfo> infos, String bankDetailNo) {
        // Scans the list in order and returns the first note whose bank detail sequence ID equals
        // bankDetailNo, or null when none matches; a note with a null sequence ID throws
        // NullPointerException.
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getBankDetailSeqId().equals(bankDetailNo)) {
                return infos.get(i);
            }
        }
        return null;
    }

    /**
     * 返回需要点状态的payable对象
     */
    public static NotePayableInfo selectPayable(List<NotePayableInfo> infos, String bankDetailNo) {
        // Does the same lookup for payable notes: the first match wins, and null is returned when
        // there is no match.
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getBankDetailSeqId().equals(bankDetailNo)) {
                return infos.get(i);
            }
        }
        return null;
    }


}
