/*
 * Serves a client query for note details on one bank account by handing it to a bank-specific
 * implementation and converting the data in both directions. A "hold" sub-business query is
 * throttled through a cache key that lives for 600 seconds. The implementation is loaded from the
 * bank bundle, either through a pretreat step that names the class or by matching on the request.
 * The call to the bank runs while an FEP access is held, which is released afterwards. The bank's
 * result is then normalised for the client, with currency and sub-range separators rewritten.
 */
package kd.ebg.note.business.noteDetail;

import java.net.MalformedURLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteDetail.atomic.INoteDetail;
import kd.ebg.note.business.noteDetail.atomic.INoteDetailPretreat;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.DetailResponseBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailResponse;
import kd.ebg.note.common.framework.frame.BankBundleManager;

import org.slf4j.MDC;

public class NoteDetailMethod implements EBServiceMethod<NoteDetailRequest, NoteDetailResponse> {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(NoteDetailMethod.class);

    @Override
    public NoteDetailResponse executeClientRequest(NoteDetailRequest request, final EBContext context) throws MalformedURLException {
        AccessUtils.checkQueryAllowed(context);
        String customId = context.getCustomID();
        BankAcnt bankAcnt = context.getBankAcnt();
        if ("hold".equals(context.getSubBizName())) {
            // the same query for a held note is only allowed once per ten minutes
            String noteDeatilKey = customId + bankAcnt.getAccNo() + "noteDetail" + context.getSubBizName() + request.getBody().getDraftType() + request.getBody().getPageNum();
            String cache_token = CosmicCache.get(noteDeatilKey);
            if (StringUtils.isNotEmpty(cache_token)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同一账号十分钟内只能查询一次，请稍后再试", "NoteDetailMethod_0", "ebg-note-business", new Object[0]));
            }
            // The key is stored as its own value, so any non-empty hit at the check above means a
            // query with the same key ran less than 600 seconds earlier.
            CosmicCache.putIfAbsentWithExpire(noteDeatilKey, noteDeatilKey, 600, TimeUnit.SECONDS);
        }
        EBContext.initParameter();
        FEPAccess access = null;
        INoteDetail detail = null;
        String bankVersionId = EBContext.getContext().getBankVersionID();
        // A pretreat implementation, when the bank provides one that matches the request, fills the
        // request and names the detail class to load. Otherwise the class is chosen by match from
        // the account's bank version.
        INoteDetailPretreat pretreat = BankBundleManager.getInstance().getImpl(bankVersionId, INoteDetailPretreat.class, request);
        if (pretreat != null && pretreat.match(request)) {
            pretreat.appendData(request);
            String implClassName = request.getImplClassName();
            // The class name is read only after appendData, so appendData must have set it on the
            // request first.
            detail = BankBundleManager.getInstance().getImplByClassName(bankVersionId, INoteDetail.class, implClassName);
        } else {
            detail = BankBundleManager.getInstance().getImpl(EBContext.getContext().getBankAcnt().getBankVersionId(), INoteDetail.class, request);
        }
        // Either lookup path may yield null. This check stops the call before any FEP access is
        // taken.
        if (detail == null) {
            log.error("待签收票据查询");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务实现类为空，请检查代码实现", "NoteDetailMethod_2", "ebg-note-business", new Object[0]));
        }
        EBBankDetailResponse response;
        try {
            // The MDC tag marks log lines written during the bank exchange. Each catch branch and
            // the finally block set it back to the process value.
            MDC.put("bussiness_type", "bussiness_bank");
            // The access is held from here until the finally block releases it, whether the bank
            // call returns or throws.
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            BankNoteDetailRequest bankNoteDetailRequest = this.buildRequest(context.getAcnt(), request);
            response = detail.detail(bankNoteDetailRequest);
        } catch (EBServiceException e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.info("EBServiceException:" + e.getMessage());
            log.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            // Service exceptions are rethrown unchanged so their own message reaches the caller.
            // Every other throwable is wrapped below with a generic message and keeps the original
            // as cause.
            throw e;
        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询异常", "NoteDetailMethod_3", "ebg-note-business", new Object[0]), e);
        } finally {
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);
        }
        return this.buildResponse(response);
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryNoteDetail";
    }

    /**
     * Builds the bank request field by field. Header values come from the client header, but the
     * bank version and login come from the account argument. Empty date strings leave the matching
     * date unset.
     */
    private BankNoteDetailRequest buildRequest(final BankAcnt acnt, final NoteDetailRequest detailRequest) {
        BankNoteDetailRequest request = new BankNoteDetailRequest();
        BankHeader header = new BankHeader();
        BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
        request.setHeader(header);
        request.setBody(body);
        header.setAcnt(acnt);
        header.setBizType(detailRequest.getHeader().getBizType());
        header.setSubBizType(detailRequest.getHeader().getSubBizType());
        header.setClientName(detailRequest.getHeader().getClientName());
        header.setClientVersion(detailRequest.getHeader().getClientVersion());
        header.setExtData(detailRequest.getHeader().getExtData());
        header.setBankVersionID(acnt.getBankVersionId());
        header.setBankLoginID(acnt.getBankLoginId());
        header.setBizSeqID(detailRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(detailRequest.getHeader().getCustomId());
        request.getBody().setDraftType(detailRequest.getBody().getDraftType());
        request.getBody().setTranType(detailRequest.getBody().getTranType());
        request.getBody().setNoteNo(detailRequest.getBody().getNoteNo());
        request.getBody().setPageNum(detailRequest.getBody().getPageNum());
        request.getBody().setGrdBag(detailRequest.getBody().getGrdBag());
        request.getBody().setIsNewECDS(detailRequest.getBody().getIsNewECDS());
        // sub ranges arrive comma separated and are sent with the bank's own separator
        String split4SubRange = BankBundleManager.getInstance().getBankSplit(EBContext.getContext().getBankVersionID());
        String subRange = detailRequest.getBody().getSubRange();
        if (StringUtils.isNotEmpty(subRange)) {
            // For example, "1,100" becomes "1|100" when the bank separator is "|".
            request.getBody().setSubRange(subRange.replaceAll(",", split4SubRange));
        } else {
            // A null or empty sub range is passed through as it arrived.
            request.getBody().setSubRange(detailRequest.getBody().getSubRange());
        }
        request.getBody().setStartNo(detailRequest.getBody().getStartNo());
        request.getBody().setEndNo(detailRequest.getBody().getEndNo());
        if (!StringUtils.isEmpty(detailRequest.getBody().getStartDueDate())) {
            // Due and issue dates must be eight digits, year then month then day. Any other form
            // throws a parse exception inside the caller's try, which is then wrapped as a query
            // error.
            request.getBody().setStartDueDate(LocalDate.parse(detailRequest.getBody().getStartDueDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        if (!StringUtils.isEmpty(detailRequest.getBody().getEndDueDate())) {
            request.getBody().setEndDueDate(LocalDate.parse(detailRequest.getBody().getEndDueDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        if (!StringUtils.isEmpty(detailRequest.getBody().getStartIssueDate())) {
            request.getBody().setStartIssueDate(LocalDate.parse(detailRequest.getBody().getStartIssueDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        if (!StringUtils.isEmpty(detailRequest.getBody().getEndIssueDate())) {
            request.getBody().setEndIssueDate(LocalDate.parse(detailRequest.getBody().getEndIssueDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        return request;
    }

    /**
     * Edits the bank's detail objects in place rather than copying them, then wraps the same list
     * in a new client response.
     */
    private NoteDetailResponse buildResponse(final EBBankDetailResponse ebBankDetailResponse) {
        NoteDetailResponse detailResponse = new NoteDetailResponse();
        DetailResponseBody detailResponseBody = new DetailResponseBody();
        detailResponse.setBody(detailResponseBody);
        List<Detail> list = ebBankDetailResponse.getDetails();
        for (Detail detail : list) {
            // Every detail is reported in CNY, whatever the bank sent.
            detail.setCurrency("CNY");
            String subRange = detail.getSubRange();
            if (StringUtils.isNotEmpty(subRange)) {
                // Each non-digit character becomes one comma. So "1-100" gives "1,100", and
                // "1--100" gives "1,,100".
                subRange = subRange.replaceAll("[^\\d]", ",");
                detail.setSubRange(subRange);
            }
        }
        detailResponseBody.setDetails(list);
        // The total is the number of details in this response, so three returned rows give a count
        // of 3.
        detailResponseBody.setTotalCount(ebBankDetailResponse.getDetails().size());
        // The keep flag is copied from the bank response without change.
        detailResponseBody.setKeepFlag(ebBankDetailResponse.getKeepFlag());
        return detailResponse;
    }
}
