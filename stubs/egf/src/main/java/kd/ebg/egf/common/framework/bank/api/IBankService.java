// Replacement for the gateway framework (kd.ebg.egf): a bank plug-in's business implementation: does one business call with a bank request and says whether it serves a given client request.
package kd.ebg.egf.common.framework.bank.api;

/**
 * @param <REQ> the bank request it takes
 * @param <RSP> the bank response it gives
 * @param <T>   the business object match() and appendData() look at
 */
public interface IBankService<REQ, RSP, T> {

    /** Stages of one bank exchange, kept in the context's process flag. */
    String PROCESS_PACK = "pack";
    String PROCESS_CONNECTION = "connection";
    String PROCESS_CONNECTED = "connected";
    String PROCESS_PARSE = "parse";

    RSP doBiz(REQ request);

    boolean match(T request);

    /** Hook to add data to a business object before it goes to the bank; does nothing by default. */
    default void appendData(T data) {
    }
}
