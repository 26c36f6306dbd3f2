/*
 * Exposes the notePayable business call as a web API plugin. doCustomService passes the parameter
 * map to the inherited service pipeline, which checks the request, runs pretreat and then calls
 * doBiz. doBiz turns the checked data into a NotePayableRequest through getRequest and dispatches
 * it to the ebg note notePayable service.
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
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;

/**
 * @Description: 电票付款信息业务服务
 */
public class NotePayableService extends BaseService implements IBillWebApiPlugin {
    /**
     * Reads the biz name that pretreat stored in the EBContext; only "notePayable" is dispatched,
     * and any other name throws EBBaseException, which service turns into BIZ_ERROR.
     */
    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse ebResponse = null;
        String bizType = EBContext.getContext().getBizName();
        if ("notePayable".equals(bizType)) {
            ebResponse = (EBResponse) DispatchServiceHelper
                    .invokeBizService("ebg",
                            "note",
                            "notePayable",
                            "notePayable",
                            new Object[]{getRequest(NotePayableRequest.class, data, ebRequestEnhance)});
            return ebResponse;
        } else {
            throw new EBBaseException(String.format(ResManager
                    .loadKDString("未知的业务类型，bizType=%s", "NotePayableService_0", "ebg-note-mservice"), bizType));
        }
    }

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        return this.service(params);
    }

}
