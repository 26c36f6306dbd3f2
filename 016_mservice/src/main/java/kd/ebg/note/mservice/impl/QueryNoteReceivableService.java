/*
 * Handles a web API call that queries receivable notes. doCustomService passes the parameter map
 * to the inherited service method. doBiz accepts only the queryNoteReceivable business name and
 * sends a typed request to the queryNoteReceivable service of the ebg cloud's note app.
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
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;

public class QueryNoteReceivableService extends BaseService implements IBillWebApiPlugin {
    public QueryNoteReceivableService() {
    }

    /**
     * The business name is read from the current EBContext, not from data, so the context must be
     * populated before doBiz is called.
     */
    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse ebResponse = null;
        String bizType = EBContext.getContext().getBizName();
        if ("queryNoteReceivable".equals(bizType)) {
            // The data string becomes a QueryNoteReceivableRequest through getRequest, and the
            // reply is cast to EBResponse.
            ebResponse = (EBResponse)DispatchServiceHelper.invokeBizService("ebg", "note", "queryNoteReceivable", "queryNoteReceivable", new Object[]{this.getRequest(QueryNoteReceivableRequest.class, data, ebRequestEnhance)});
        } else {
            // Every other name, null included, throws EBBaseException whose localized message
            // carries it.
            throw new EBBaseException(String.format(ResManager.loadKDString("未知的业务类型，bizType=%s", "QueryNoteReceivableService_0", "ebg-note-mservice", new Object[0]), bizType));
        }

        return ebResponse;
    }

    /**
     * Bill web API entry point that passes params straight to service.
     */
    public ApiResult doCustomService(Map<String, Object> params) {
        return this.service(params);
    }
}
