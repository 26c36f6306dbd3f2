/*
 * Handles a web API call that queries payable notes. doCustomService passes the parameter map to
 * the inherited service method. doBiz accepts only the queryNotePayable business name and sends a
 * typed request to the queryNotePayable service of the ebg cloud's note app.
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
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;

public class QueryNotePayableService extends BaseService implements IBillWebApiPlugin {
    public QueryNotePayableService() {
    }

    /**
     * The business name comes from the current EBContext, not from data, so the context must be
     * set before doBiz runs.
     */
    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse ebResponse = null;
        String bizType = EBContext.getContext().getBizName();
        if ("queryNotePayable".equals(bizType)) {
            // getRequest turns the raw data string into a QueryNotePayableRequest, and the
            // service's reply is cast to EBResponse.
            ebResponse = (EBResponse)DispatchServiceHelper.invokeBizService("ebg", "note", "queryNotePayable", "queryNotePayable", new Object[]{this.getRequest(QueryNotePayableRequest.class, data, ebRequestEnhance)});
        } else {
            // Any other name, null included, throws EBBaseException with a localized message
            // naming it.
            throw new EBBaseException(String.format(ResManager.loadKDString("未知的业务类型，bizType=%s", "QueryNotePayableService_0", "ebg-note-mservice", new Object[0]), bizType));
        }

        return ebResponse;
    }

    /**
     * Bill web API entry point that hands params to service unchanged.
     */
    public ApiResult doCustomService(Map<String, Object> params) {
        return this.service(params);
    }
}
