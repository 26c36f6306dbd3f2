/*
 * Bundles one BankRequest with the EBContext it runs in and a map of free parameters.
 * IBankTaskExecutor takes the task whole, and BankTaskResult carries the context and params back
 * beside the response.
 */
package kd.ebg.note.common.framework.async;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * One request to a bank, with the context it runs in and free parameters for the process.
 */
public class BankTask {

    private String id;
    private String bizSeqID;
    private BankRequest request;
    private EBContext context;
    /**
     * Starts as an empty HashMap, so callers can put into getParams() at once; setParams replaces
     * the map itself, not its entries.
     */
    private Map<String, Object> params = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizSeqID() {
        return bizSeqID;
    }

    public void setBizSeqID(String bizSeqID) {
        this.bizSeqID = bizSeqID;
    }

    public BankRequest getRequest() {
        return request;
    }

    public void setRequest(BankRequest request) {
        this.request = request;
    }

    public EBContext getContext() {
        return context;
    }

    public void setContext(EBContext context) {
        this.context = context;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
