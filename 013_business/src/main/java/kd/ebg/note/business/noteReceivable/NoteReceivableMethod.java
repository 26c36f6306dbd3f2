/*
 * Accepts a receivable-note submission. It checks query access, resets the logging MDC, validates
 * the request and the batch id, converts the details into NoteReceivableInfo records,
 * pre-processes and groups them, reloads the groups, stores the records, hands the groups off for
 * asynchronous processing and returns a response built from the records. Any failure during
 * validation is wrapped by EBExceiptionUtil.preCheckException. Failures in the later steps
 * propagate unchanged.
 */
package kd.ebg.note.business.noteReceivable;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.business.noteReceivable.util.NoteReceivableConvert;
import kd.ebg.note.business.noteReceivable.util.NoteReceivableUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableResponse;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.slf4j.MDC;

public class NoteReceivableMethod implements EBServiceMethod<NoteReceivableRequest, NoteReceivableResponse> {

    EBGLogger logger = EBGLogger.getInstance().getLogger(NoteReceivableMethod.class);


    @Override
    public NoteReceivableResponse executeClientRequest(NoteReceivableRequest request, EBContext context) throws MalformedURLException {
        // Access is checked before the MDC is reset, so a denied call never touches the logging
        // context.
        AccessUtils.checkQueryAllowed(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process"); //业务处理
        try {
            // Only the structure and batch id checks sit inside the try, so only their failures
            // are converted into pre-check exceptions.
            checkStructure(request);
            String batchSeqID = request.getBody().getBatchSeqId();
            checkBatchSeqIDUnique(batchSeqID);
        } catch (IllegalArgumentException e) {
            logger.info("error： " + e.getMessage());
            throw EBExceiptionUtil.preCheckException(e);
        } catch (Exception e) {
            logger.info("error2： " + e.getMessage());
            logger.info("error3： " + e.getLocalizedMessage());
            throw EBExceiptionUtil.preCheckException(e);
        }


        List<NoteReceivableInfo> noteReceivableInfos = NoteReceivableConvert.convertPay(request);
        NoteReceivableUtil.preTreatment(noteReceivableInfos);
        Set<List<NoteReceivableInfo>> set = NoteReceivableConvert.packagePay(noteReceivableInfos);
        set = NoteReceivableUtil.reloadData(set);
        // insertPay runs before async, so the records are stored before the grouped batches are
        // handed off.
        NoteReceivableUtil.insertPay(noteReceivableInfos);
        NoteReceivableUtil.async(set, request, context.getAcnt());
        return NoteReceivableConvert.convertToResponse(noteReceivableInfos,request);
    }

    //检查报文 必输项是否填写
    private void checkStructure(NoteReceivableRequest request) {
        // checkArgument throws when the request is null, so the if below is entered only for a
        // non-null request. Body is checked before getDetails is called on it.
        Preconditions.checkArgument(Objects.nonNull(request),
                ResManager.loadKDString("请求对象不能为空","NoteReceivableMethod_0","ebg-note-business",new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()),
                    ResManager.loadKDString("请求头不能为空","NoteReceivableMethod_1","ebg-note-business",new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()),
                    ResManager.loadKDString("请求 body 不能为空","NoteReceivableMethod_2","ebg-note-business",new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                    ResManager.loadKDString("应收票据明细不能为空","NoteReceivableMethod_3","ebg-note-business",new Object[0]));
        }
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "noteReceivable";
    }


    /**
     * A blank id fails with IllegalArgumentException. An id that NoteReceivableInfoService already
     * reports as existing fails with IllegalStateException, so submitting the same batch id twice
     * is rejected before anything is stored.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID),
                ResManager.loadKDString("批次号不能为空","NoteReceivableMethod_4","ebg-note-business",new Object[0]));
        Preconditions.checkState(!NoteReceivableInfoService.getInstance().batchSeqIDExist(batchSeqID),
                ResManager.loadKDString("batchSeqID 已经存在","NoteReceivableMethod_5","ebg-note-business",new Object[0]));
    }


}
