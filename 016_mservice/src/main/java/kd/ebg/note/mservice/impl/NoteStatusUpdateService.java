/*
 * Exposes the noteStatusUpdate business call as a web API plugin. doCustomService passes the
 * parameter map to the inherited service pipeline, which runs the checks and pretreat and then
 * calls doBiz. doBiz converts the checked data into a NoteStatusUpdateRequest through getRequest
 * and dispatches it to the ebg note noteStatusUpdate service.
 */
package kd.ebg.note.mservice.impl;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;

/**
 * @Description: 数据回写业务服务
 */
public class NoteStatusUpdateService extends BaseService implements IBillWebApiPlugin {
    /**
     * The biz name comes from the EBContext set by pretreat; any value other than
     * "noteStatusUpdate" throws EBBaseException, which service reports as BIZ_ERROR.
     */
    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse ebResponse = null;
        String bizType = EBContext.getContext().getBizName();
        if ("noteStatusUpdate".equals(bizType)) {
            ebResponse = (EBResponse) DispatchServiceHelper
                    .invokeBizService("ebg",
                            "note",
                            "noteStatusUpdate",
                            "noteStatusUpdate",
                            new Object[]{getRequest(NoteStatusUpdateRequest.class, data, ebRequestEnhance)});
            return ebResponse;
        } else {
            throw new EBBaseException(String.format(ResManager
                    .loadKDString("未知的业务类型，bizType=%s", "NoteStatusUpdateService_0", "ebg-note-mservice"), bizType));
        }
    }


    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        return this.service(params);
    }

}
