// Replacement for the gateway framework (kd.ebg.egf): base of bank plug-in classes: gets a connection to the bank front-end, opens it, sends a message and reads the answer in the bank login's charset.
package kd.ebg.egf.common.framework.bank.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public abstract class AbstractImpl {

    /** A factory for the current bank login, after configFactory has set it up. */
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        return factory;
    }

    /** Hook for plug-ins to set the path and headers. */
    public void configFactory(ConnectionFactory factory) {
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createExchangeConnection();
    }

    public IConnection getFrontProxyConnection(ConnectionFactory factory) {
        return factory.createFrontProxyConnection();
    }

    public void openConnection(IConnection connection) {
        try {
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("Opening the connection to " + connection.getUrl() + " failed: " + e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream(IConnection connection) {
        try {
            return connection.getOutputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("Connecting to " + connection.getUrl() + " failed: " + e.getMessage(), e);
        }
    }

    public InputStream getInputStream(IConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("Reading from " + connection.getUrl() + " failed: " + e.getMessage(), e);
        }
    }

    public void send(OutputStream outputStream, String message) {
        IOUtils.sendFully(outputStream, message, RequestContextUtils.getCharset());
    }

    public String recv(InputStream inputStream) {
        return IOUtils.readFully(inputStream, RequestContextUtils.getCharset());
    }

    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    public void closeInputStreamQuietly(InputStream inputStream) {
        IOUtils.closeInputStreamQuietly(inputStream);
    }

    /** Milliseconds a plug-in wants between bank calls; none here. */
    public long getBankInterval() {
        return 0L;
    }
}
