// Stand-in for the host platform (kd.bos): a web-API plug-in; the host calls doCustomService with the request data.
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.api.WebApiContext;

public interface IBillWebApiPlugin {

    ApiResult doCustomService(Map<String, Object> params);

    /** Hands the context's request data to doCustomService(Map). */
    default ApiResult doCustomService(WebApiContext ctx) {
        return doCustomService(ctx.getData());
    }
}
