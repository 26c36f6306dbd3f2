/*
 * Sends a request string to the bank over a framework connection and returns the reply.
 * doBussiness gets a connection factory and opens a connection. It writes the request to the
 * connection's output stream, then reads the response from its input stream. Every failure is
 * rethrown as a service exception, and the bank interval is zero.
 */
package kd.ebg.note.business.notePayable.util;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * description:
 * 该类用于电子承兑汇票business实现类
 */
public class AbstractNoteImpl extends AbstractBankXmlImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteImpl.class);

    @Override
    public String doBussiness(String requestStr) {
        try {
            ConnectionFactory connectionFactory = this.getConnectionFactory();
            IConnection connection = this.getConnection(connectionFactory);
            this.openConnection(connection);
            // The input block is nested inside this one, so the output stream stays open while the
            // response is read. Each stream closes when its own block ends.
            try (OutputStream os = getOutputStream(connection);) {
                this.send(os, requestStr);
                try (InputStream inputStream = this.getInputStream(connection);) {
                    return this.recv(inputStream);
                } catch (Throwable t) {
                    // Catching Throwable means Errors are also wrapped as service exceptions.
                    throw EBExceiptionUtil.serviceException(t);
                }
            } catch (Throwable t) {
                throw EBExceiptionUtil.serviceException(t);
            }
        } catch (Exception t) {
            // Covers failures that happen before the streams exist, such as getting or opening the
            // connection.
            throw EBExceiptionUtil.serviceException(t);
        }
    }

    @Override
    public long getBankInterval() {
        // No interval is set for this bank.
        return 0L;
    }
}
