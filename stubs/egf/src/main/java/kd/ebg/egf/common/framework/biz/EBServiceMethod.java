// Replacement for the gateway framework (kd.ebg.egf): one business method of the gateway, run by the request handler with the request and its context.
package kd.ebg.egf.common.framework.biz;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;

public interface EBServiceMethod<REQ extends EBRequest, RSP extends EBResponse> {

    RSP executeClientRequest(REQ request, EBContext context) throws Exception;

    /** Whether the request header must name an account of the tenant. */
    default boolean needCheckAccNo() {
        return true;
    }

    default String bizName() {
        return "";
    }

    /** Extra handlers this method brings, as JSON: key -> {methodClass, requestClass, responseClass}; none by default. */
    default String register() {
        return "{}";
    }
}
