// Replacement for the gateway framework (kd.ebg.egf): a real HTTPS POST to a bank front-end; it also writes and reads whole messages in the bank login's charset.
package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public class SSLConnection extends HttpConnection {

    public SSLConnection(String ip, int port, String uri, Map<String, String> headers, int timeout) {
        super("https", ip, port, uri, headers, timeout);
    }

    public void sendMsg(OutputStream outputStream, String message) {
        IOUtils.sendFully(outputStream, message, RequestContextUtils.getCharset());
    }

    public String getResponse(InputStream inputStream) {
        return IOUtils.readFully(inputStream, RequestContextUtils.getCharset());
    }
}
