// Replacement for the bank's open-platform SDK (com.icbc.api): a request to one API of the open platform: its URL, its biz content and the class its answer is mapped onto.
package com.icbc.api;

public abstract class AbstractIcbcRequest<T extends IcbcResponse> {
    private String serviceUrl;
    private BizContent bizContent;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public BizContent getBizContent() {
        return bizContent;
    }

    public void setBizContent(BizContent bizContent) {
        this.bizContent = bizContent;
    }

    /** Not a bean property, so that callers logging the request as JSON do not walk into a Class. */
    public abstract Class<T> responseClass();
}
