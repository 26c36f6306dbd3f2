// Replacement for the gateway framework (kd.ebg.egf): account look-ups for callers outside Spring, over BankAcntRepository.
package kd.ebg.egf.common.framework.service.acnt;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

public final class BankAcntService {

    private static final BankAcntService INSTANCE = new BankAcntService();

    private final BankAcntRepository repository = new BankAcntRepository();

    private BankAcntService() {
    }

    public static BankAcntService getInstance() {
        return INSTANCE;
    }

    /** The tenant's account with this number, or null. */
    public BankAcnt selectByCustomIDAndAccNo(String accNo, String customID) {
        return repository.findByAccNoAndCustomID(accNo, customID);
    }

    /** The account with this number of the current context's tenant (of any tenant when no context is set), or null. */
    public BankAcnt selectByAccNo(String accNo) {
        EBContext context = EBContext.getContext();
        if (context != null && context.getCustomID() != null) {
            return repository.findByAccNoAndCustomID(accNo, context.getCustomID());
        }
        return repository.findByAccNo(accNo);
    }
}
