/*
 * Builds the "CQRM42" issue-status query for payable notes and applies the bank's reply to the
 * request's notes. pack takes the batch number and draft type from the first note and writes them
 * into an XML message, with a fixed row window and an amount range that does not filter. parse
 * checks the reply header, then reads records either from a returned file or from a "|"-separated
 * inline field. It keys each record by its batch number. Each note whose bank batch id matches a
 * record gets its note status, bill number and a payment state derived from the record's status
 * code.
 */
package kd.ebg.note.banks.abc.dc.service.note.payable.register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DCNoteResponse;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterNotePayableImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Same transaction code that pack passes to createABCRoot4New for the message root.
        return "CQRM42";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every note, so this query is used regardless of the note's content.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();

        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();

        Element root = ABC_DC_Packer.createABCRoot4New("CQRM42");
        Element Hermes = CommNotePacker.packNoteHeader(root, "0018");

        // Only the first note is read, so the list must be non-empty or get(0) throws
        // IndexOutOfBoundsException.
        NotePayableInfo info = notePayableInfoList.get(0);
        CommNotePacker.packCmpElement(root, acnt);

        // The window is always rows 0 to 20 and pageTag is not read, so every call asks for the
        // same rows.
        JDomUtils.addChild(Hermes, "RowStart", "0");
        JDomUtils.addChild(Hermes, "RowEnd", "20");

        JDomUtils.addChild(Hermes, "BatchNo", info.getBankBatchSeqId());
        JDomUtils.addChild(Hermes, "BillTyp", info.getDraftType());
        JDomUtils.addChild(Hermes, "InNb", "");
        // The range 0.00 to 999999999.00 keeps amount from narrowing the result.
        JDomUtils.addChild(Hermes, "BillAmtFr", "0.00");
        JDomUtils.addChild(Hermes, "BillAmtTo", "999999999.00");
        JDomUtils.addChild(Hermes, "BillAmtSta", "");

        Element Cme = JDomUtils.addChild(root, "Cme");
        JDomUtils.addChild(Cme, "ContLast");
        JDomUtils.addChild(Cme, "ContFlag", "0");

        return ABC_DC_Packer.covert2ABCMessage(root);
    }


    /**
     * Maps a six-digit note status code to 1 (issued), 0 (in progress) or -1 (failed). Five codes
     * give 1 and four give 0. Any other value, including null, falls to -1 because equals is
     * called on the literal. Example: "020006" gives 0 and "999999" gives -1.
     */
    private int getStatus(String statusCode) {
        // 1-出票成功；0-处理中；-1-失败
        int status = -1;
        if ("030006".equals(statusCode) ||
                "100001".equals(statusCode) ||
                "180001".equals(statusCode)) {
            status = 1;
        } else if ("110201".equals(statusCode) ||
                "110101".equals(statusCode)) {
            status = 1;
        } else if ("020001".equals(statusCode) ||
                "030001".equals(statusCode) ||
                "010004".equals(statusCode) ||
                "020006".equals(statusCode)) {
            status = 0;
        } else {
            status = -1;
        }
        return status;
    }

    /**
     * Updates the request's own note list in place and returns that same list.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();

        NotePayableInfo notePayableInfo = notePayableInfoList.get(0);

        parserNoteNo(notePayableInfoList, responseStr);

        return notePayableInfoList;
    }

    private void parserNoteNo(List<NotePayableInfo> infos, String rspStr) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String rspCode = rsp.getResponseCode();
        logger.info("respCode:" + rspCode);
        // Any header code other than "0000" marks every note UNKNOWN with the bank's code and
        // message, and no records are read.
        if (!"0000".equals(rspCode)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }

        Element Cme = root.getChild("Cme");
        String fieldNumStr = ParserUtils.checkUnNullableElement(Cme, "FieldNum");
        String recordNumStr = ParserUtils.checkUnNullableElement(Cme, "RecordNum");
        int recordNum = Integer.parseInt(recordNumStr);
        // With zero records the method returns before reading FileFlag, and every note keeps its
        // earlier state.
        if (0 == recordNum) {
            return;
        }
        String fileFlag = ParserUtils.checkUnNullableElement(root, "FileFlag");
        String[] splits = new String[0];
        Element Cmp = root.getChild("Cmp");
        // FileFlag "1" means the records are in the file named by BatchFileName. Any other value
        // means they are inline in RespPrvData.
        if ("1".equals(fileFlag)) {
            String fileName = ParserUtils.checkUnNullableElement(Cmp, "BatchFileName");
            splits = ResponseFileUtils.getDetailRspRecords(fileName, "");
        } else {
            String respPrvData = ParserUtils.checkUnNullableElement(Cmp, "RespPrvData");
            splits = StringUtils.split(respPrvData, "|");
        }
        // Integer.parseInt throws NumberFormatException if FieldNum or RecordNum is not a plain
        // integer.
        int fieldNum = Integer.parseInt(fieldNumStr);
        Map<String, ABC_DCNoteResponse> statusMap =
                getNoteStatusMap(splits, recordNum, fieldNum);
        logger.info("解析的key为 --");
        for (String key : statusMap.keySet()) {
            logger.info(key);
        }
        // The lookup key is the note's bank batch id, which pack sent as BatchNo and which
        // getNoteStatusMap takes from field 5 of each record.
        for (NotePayableInfo info : infos) {
            String key = info.getBankBatchSeqId();
            ABC_DCNoteResponse response = statusMap.get(key);
            if (null != response) {
                info.setNoteStatus(response.getNoteStatus());
                info.setBillNo(response.getBillNo());
                // getNoteStatusMap sets exactly one flag per response, so one of the first three
                // branches applies. The UNKNOWN branch covers a response with none of the flags
                // set.
                if (response.isSubmit()) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED,
                            response.getResponseCode(), response.getResponseMessage());
                } else if (response.isFailed()) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL,
                            response.getResponseCode(), response.getResponseMessage());
                } else if (response.isSuccess()) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS,
                            response.getResponseCode(), response.getResponseMessage());
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN,
                            response.getResponseCode(), response.getResponseMessage());
                }
            } else {
                // A note whose batch id is absent from the reply keeps its previous state; it is
                // only logged.
                logger.warn("未识别的key：" + key);
            }
        }
    }

    // 每条记录占 fieldNum 个字段
    private Map<String, ABC_DCNoteResponse> getNoteStatusMap(String[] splits, int recordNum, int fieldNum) {
        // Record i starts at index i*fieldNum and uses fields 0 (bill number), 4 (note status), 5
        // (batch number), 8 (status text, stored as the response message) and 9. Example: with
        // fieldNum 12, record 1 reads indices 12, 16, 17, 20 and 21. fieldNum must be at least 10,
        // and splits must hold (recordNum-1)*fieldNum+10 items, or the array access throws.
        Map<String, ABC_DCNoteResponse> result = new HashMap<>(1);
        for (int i = 0; i < recordNum; i++) {
            String billNo = splits[i * fieldNum + 0];
            String noteStatus = splits[i * fieldNum + 4];
            String bathNo = splits[i * fieldNum + 5];
            String status = splits[i * fieldNum + 8];
            String bankMsg = splits[i * fieldNum + 9];

            ABC_DCNoteResponse response = new ABC_DCNoteResponse();
            response.setBillNo(billNo);
            response.setNoteStatus(noteStatus);
            response.setResponseMessage(status);
            String key = bathNo;
            // 1 sets success, -1 sets failed, and 0 sets submit, which parserNoteNo turns into
            // SUBMITED.
            int parseredStatus = getStatus(noteStatus);
            if (parseredStatus == 1) {
                response.setSuccess(true);
            } else if (parseredStatus == -1) {
                response.setFailed(true);
            } else {
                response.setSubmit(true);
            }
            // If two records share a batch number, the later record replaces the earlier one.
            result.put(key, response);
        }
        return result;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
