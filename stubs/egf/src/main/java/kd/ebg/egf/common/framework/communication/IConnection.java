// Replacement for the gateway framework (kd.ebg.egf): one connection to a bank front-end (TCP, HTTP or HTTPS): open it, write the request, read the answer, close it.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IConnection {

    void openConnection() throws IOException;

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    void closeConnection();

    /** Where it connects, e.g. "http://127.0.0.1:8080/B2EC/E2BServlet" or "tcp://127.0.0.1:9000". */
    String getUrl();
}
