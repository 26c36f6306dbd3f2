// Stand-in for the host platform (kd.bos): context of a web-API call, carrying the request data.
package kd.bos.entity.api;

import java.util.Map;

public class WebApiContext {
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
