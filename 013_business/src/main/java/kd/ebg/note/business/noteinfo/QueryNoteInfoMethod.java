/*
 * Queries note information from a bank in chunks and merges the results into one response.
 * executeClientRequest picks a bank-specific INoteInfo implementation from the context account's
 * bank version and splits the request details into chunks of its batch size. It holds an FEP
 * access for the bank version and login while it sends one bank request per chunk, and releases
 * the access on every path. buildRequest turns each chunk into a bank request, and buildResponse
 * combines the collected details with the body fields of the last bank response. The MDC key tags
 * log lines as bank-side during the calls and as processing afterwards.
 */
package kd.ebg.note.business.noteinfo;

import com.google.common.collect.Lists;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.business.noteinfo.atomic.INoteInfo;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.noteinfo.DetailResponseBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoResponse;
import kd.ebg.note.common.framework.frame.BankBundleManager;

import org.slf4j.MDC;

public class QueryNoteInfoMethod implements EBServiceMethod<NoteInfoRequest, NoteInfoResponse> {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QueryNoteInfoMethod.class);

    @Override
    public NoteInfoResponse executeClientRequest(NoteInfoRequest request, EBContext context) throws MalformedURLException {
        // 权限校验
        AccessUtils.checkQueryAllowed(context);
        EBContext.initParameter();
        FEPAccess access = null;
        // The implementation is looked up after initParameter, using the bank version of the
        // account held in EBContext.
        INoteInfo noteInfo = BankBundleManager.getInstance().getImpl(EBContext.getContext().getBankAcnt().getBankVersionId(), INoteInfo.class, request);
        int size = noteInfo.getBatchSize();
        List<NoteInfoDetail> list = request.getBody().getDetails();
        // Guava's partition yields consecutive slices of at most size elements; for example, 25
        // details with a batch size of 10 give three bank calls of 10, 10 and 5. A size of zero or
        // less throws IllegalArgumentException here, outside the try.
        List<List<NoteInfoDetail>> partition = Lists.partition(list, size);
        // Keeps only the latest bank response; its body fields go into the reply, while the
        // details come from every chunk.
        EBBankNoteInfoResponse response = null;
        List<NoteInfoDetail> responseList = new ArrayList<>();
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            for (List<NoteInfoDetail> noteInfoDetails : partition) {
                response = noteInfo.noteInfo(buildRequest(context.getAcnt(), request, noteInfoDetails));
                // Chunk results are appended in chunk order, so the merged list keeps the
                // request's chunk sequence.
                responseList.addAll(response.getBody().getDetails());
            }
        } catch (Exception e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("查询过程发生异常", "QueryNoteInfoMethod_0", "ebg-note-business", new Object[0]), e);
        } finally {
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);
        }
        // response stays null only when no chunk was sent, meaning the request had no details, and
        // that case is reported as the same query failure.
        if (response != null) {
            return this.buildResponse(response, responseList);
        } else {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("查询过程发生异常", "QueryNoteInfoMethod_0", "ebg-note-business", new Object[0]));
        }

    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryNoteInfo";
    }

    private BankNoteInfoRequest buildRequest(BankAcnt acnt, NoteInfoRequest noteInfoRequest, List<NoteInfoDetail> infoDetails) {
        BankNoteInfoRequest request = new BankNoteInfoRequest();
        BankHeader header = new BankHeader();
        BankNoteInfoBody body = new BankNoteInfoBody();
        request.setHeader(header);
        request.setBody(body);
        header.setAcnt(acnt);
        // Business type, client name and version and ext data come from the incoming header, while
        // bank version and login come from the account, so every chunk targets the context
        // account.
        header.setBizType(noteInfoRequest.getHeader().getBizType());
        header.setSubBizType(noteInfoRequest.getHeader().getSubBizType());
        header.setClientName(noteInfoRequest.getHeader().getClientName());
        header.setClientVersion(noteInfoRequest.getHeader().getClientVersion());
        header.setExtData(noteInfoRequest.getHeader().getExtData());
        header.setBankVersionID(acnt.getBankVersionId());
        header.setBankLoginID(acnt.getBankLoginId());
        // The incoming log business sequence ID becomes the bank header's bizSeqID, and the custom
        // ID becomes its customer ID.
        header.setBizSeqID(noteInfoRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(noteInfoRequest.getHeader().getCustomId());

        // The body carries the request's overall total count, not the chunk size: a chunk of 5 out
        // of 25 details still reports 25.
        request.getBody().setTotalCount(noteInfoRequest.getBody().getTotalCount());
        request.getBody().setIsNewECDS(noteInfoRequest.getBody().getIsNewECDS());
        request.getBody().setBatchSeqId(noteInfoRequest.getBody().getBatchSeqId());
        request.getBody().setDetails(infoDetails);
        return request;
    }

    /**
     * Total count, isNewECDS and batch ID are taken from the last bank response only, while the
     * details are the merged list from all chunks.
     */
    private NoteInfoResponse buildResponse(EBBankNoteInfoResponse ebBankNoteInfoResponse, List<NoteInfoDetail> infoDetails) {
        NoteInfoResponse response = new NoteInfoResponse();
        DetailResponseBody body = new DetailResponseBody();
        response.setBody(body);
        body.setTotalCount(ebBankNoteInfoResponse.getBody().getTotalCount());
        body.setIsNewECDS(ebBankNoteInfoResponse.getBody().getIsNewECDS());
        body.setBatchSeqId(ebBankNoteInfoResponse.getBody().getBatchSeqId());
        body.setDetails(infoDetails);
        return response;
    }

}
