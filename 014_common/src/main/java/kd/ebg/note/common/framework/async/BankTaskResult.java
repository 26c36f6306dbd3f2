/*
 * Holds what a bank task hands back: the response, plus the context and params the run ended with,
 * each set separately by whoever builds the result.
 */
package kd.ebg.note.common.framework.async;

import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The outcome of a bank task; the response is null when the task failed.
 */
public class BankTaskResult {

    private EBBankResponse response;
    private EBContext context;
    /**
     * Unlike BankTask's params, this starts null, so readers must check it before use.
     */
    private Map<String, Object> params;

    public EBBankResponse getResponse() {
        return response;
    }

    public void setResponse(EBBankResponse response) {
        this.response = response;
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
