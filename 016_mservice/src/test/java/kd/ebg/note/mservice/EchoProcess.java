/*
 * Bank task for the tests of the async process framework. execute reports which login, thread and
 * tenant context it ran under, or throws when asked to fail.
 */
package kd.ebg.note.mservice;

import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.note.common.framework.async.IProcess;

import org.springframework.stereotype.Component;

/** A bank task process of the tests: answers with the login it ran for and the thread it ran on. */
@Component
public class EchoProcess implements IProcess<EchoProcess.EchoRequest> {

    public static class EchoRequest extends BankRequest {
    }

    @Override
    public EBBankResponse execute(EchoRequest request, EBContext context, Map<String, Object> params) {
        // Any "fail" entry makes the task throw, whatever its value, so tests can drive the
        // failure path.
        if (params.containsKey("fail")) {
            throw new IllegalStateException("bank down");
        }
        EBBankResponse response = new EBBankResponse();
        // The result reads login@threadName/customID. The custom ID comes from the running
        // thread's static EBContext rather than the context argument, so it shows whether the
        // context reached that thread.
        response.setBankBatchSeqID(request.getHeader().getBankLoginID() + "@" + Thread.currentThread().getName()
                + "/" + EBContext.getContext().getCustomID());
        return response;
    }

    @Override
    public boolean match(EchoRequest request) {
        return true;
    }
}
