package kd.ebg.note.common.framework.async;

import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Carries out one kind of bank task. Implementations are beans; ProcessFactory reads REQ from the
 * first generic interface the implementing class declares, so implement IProcess directly and
 * first.
 */
public interface IProcess<REQ extends BankRequest> {

    /**
     * REQ must be a concrete BankRequest subclass named in the implementing class's declaration,
     * since it is read from there.
     */
    EBBankResponse execute(REQ request, EBContext context, Map<String, Object> params);

    /**
     * Whether this process takes the request, when several handle the same request class.
     */
    boolean match(REQ request);
}
