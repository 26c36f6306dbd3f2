/*
 * Exposes the queryNoteInfo business call as a web API plugin. doCustomService passes the
 * parameter map to the inherited service pipeline, which calls doBiz after the checks and
 * pretreat. doBiz builds a NoteInfoRequest through getRequest, dispatches it to the ebg note
 * queryNoteInfo service and returns that EBResponse. Exceptions are also written to this class's
 * monitor log before they propagate.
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
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

/**
 * @Description: 电票查询业务服务
 */
public class QueryNoteInfoService extends BaseService implements IBillWebApiPlugin {

    /**
     * The class's own logger, used only for monitor output in doBiz.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNoteInfoService.class);

    /**
     * Reads the biz name that pretreat stored in the EBContext; only "queryNoteInfo" is
     * dispatched, and any other name throws EBBaseException.
     */
    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse ebResponse = null;
        try {
            // 查询电票信息
            String bizType = EBContext.getContext().getBizName();
            if ("queryNoteInfo".equals(bizType)) {
                ebResponse = (EBResponse) DispatchServiceHelper
                        .invokeBizService("ebg",
                                "note",
                                "queryNoteInfo",
                                "queryNoteInfo",
                                new Object[]{getRequest(NoteInfoRequest.class, data, ebRequestEnhance)});
                return ebResponse;
            } else {
                throw new EBBaseException(String.format(ResManager
                        .loadKDString("未知的业务类型，bizType=%s", "QueryNoteInfoService_0", "ebg-note-mservice"), bizType));
            }
        } catch (Exception exception) {
            // The message goes to the monitor log and the same exception is rethrown, so service
            // still catches it and reports BIZ_ERROR.
            logger.monitorInfo(exception.getMessage());
            throw exception;
        }
    }


    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        return this.service(params);
    }

}
