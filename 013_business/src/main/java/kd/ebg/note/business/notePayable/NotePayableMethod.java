/*
 * Accepts a client request to pay a batch of payable notes. It checks query access, then validates
 * the request's structure and that the batch ID is new. The request is converted to note records,
 * which are preprocessed and grouped into a set of lists that reloadData may replace. The flat
 * list is inserted, the grouped set is handed to NotePayableUtil.async along with the account, and
 * the response is built straight from the converted list without waiting for the bank.
 */
package kd.ebg.note.business.notePayable;

import com.google.common.base.Preconditions;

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
import kd.ebg.note.business.notePayable.util.NotePayableConvert;
import kd.ebg.note.business.notePayable.util.NotePayableUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableResponse;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.slf4j.MDC;

public class NotePayableMethod implements EBServiceMethod<NotePayableRequest, NotePayableResponse> {
    EBGLogger logger = EBGLogger.getInstance().getLogger(NotePayableMethod.class);

    @Override
    public NotePayableResponse executeClientRequest(NotePayableRequest request, EBContext context) {
        // 1. 权限校验
        AccessUtils.checkQueryAllowed(context);
        // Resets the thread's log fields before validation so its log entries carry this request's
        // values.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");
        try {
            // 2. 数据校验
            logger.info("数据校验开始");
            // Runs before reading the batch ID because that read dereferences the body, which
            // checkStructure has already confirmed is present.
            checkStructure(request);

            String batchSeqID = request.getBody().getBatchSeqId();
            logger.info("访问数据库");
            // A blank ID raises IllegalArgumentException, which the catch converts to a pre-check
            // exception. An existing ID raises IllegalStateException, which is not caught here and
            // propagates unchanged.
            checkBatchSeqIDUnique(batchSeqID);
            logger.info("数据校验完成");

        } catch (IllegalArgumentException e) {
            logger.error(e.getMessage() + e.getLocalizedMessage());
            throw EBExceiptionUtil.preCheckException(e);
        }
        List<NotePayableInfo> notePayableInfos = NotePayableConvert.convertPay(request);

        // 3. 数据预处理
        logger.info("预处理数据");
        NotePayableUtil.preTreatment(notePayableInfos);
        // The grouping works on the preprocessed list; the set returned by reloadData is what gets
        // dispatched.
        Set<List<NotePayableInfo>> set = NotePayableConvert.packagePay(notePayableInfos);
        set = NotePayableUtil.reloadData(set);

        logger.info("插入数据");
        // Inserts the flat converted list, not the grouped set, before the asynchronous send
        // starts.
        NotePayableUtil.insertPay(notePayableInfos);
        logger.info("插入数据结束");

        // 4. 异步发请求
        NotePayableUtil.async(set, request, context.getAcnt());

        // 5. 组装响应请求
        return  NotePayableConvert.convertToResponse(notePayableInfos, request);
    }


    /**
     * Each failed check throws IllegalArgumentException with a localized message, in the order
     * request, header, body and details.
     */
    private void checkStructure(NotePayableRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request),
                ResManager.loadKDString("请求对象不能为空","NotePayableMethod_0","ebg-note-business",new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()),
                    ResManager.loadKDString("请求头不能为空","NotePayableMethod_1","ebg-note-business",new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()),
                    ResManager.loadKDString("请求 body 不能为空","NotePayableMethod_2","ebg-note-business",new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                    ResManager.loadKDString("应付票据明细不能为空","NotePayableMethod_3","ebg-note-business",new Object[0]));
        }
    }

    @Override
    public boolean needCheckAccNo() {
        return true;
    }

    @Override
    public String bizName() {
        return "notePayable";
    }

    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID),
                ResManager.loadKDString("批次号不能为空","NotePayableMethod_4","ebg-note-business",new Object[0]));
        // Existence is checked against stored records through NotePayableInfoService.
        boolean flag = NotePayableInfoService.getInstance().batchSeqIDExist(batchSeqID);
        Preconditions.checkState(!flag,
                ResManager.loadKDString("batchSeqID 已经存在","NotePayableMethod_5","ebg-note-business",new Object[0]));
    }
}
