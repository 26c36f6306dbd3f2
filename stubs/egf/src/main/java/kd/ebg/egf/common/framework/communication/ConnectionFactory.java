// Replacement for the gateway framework (kd.ebg.egf): makes connections to the bank front-end named by the current bank login's settings (ip, exchangePort/signPort/frontProxy_Port, the protocol tcp/http/https, exchangeUri, timeout in minutes).
package kd.ebg.egf.common.framework.communication;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;

public class ConnectionFactory {
    private String uri;
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    /** A factory for the bank login of the current context; its settings are read when a connection is made. */
    public static ConnectionFactory getInstanceAutoInit() {
        return new ConnectionFactory();
    }

    /** The path of HTTP(S) requests; without one the setting "exchangeUri" is used. */
    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    /** To the bank's front-end: "exchangePort", "exchangeProtocol" (TCP when none). */
    public IConnection createExchangeConnection() {
        return create(setting("exchangeProtocol", null), setting("exchangePort", null), setting("timeout", null));
    }

    /** To the signing service: "signPort", "signProtocol" (HTTP when none). */
    public IConnection createSignConnection() {
        return create(setting("signProtocol", "http"), setting("signPort", null), setting("timeout", null));
    }

    /** To the front proxy: "frontProxy_Port" (or "frontProxy_port"), its protocol (HTTP when none) and timeout. */
    public IConnection createFrontProxyConnection() {
        return create(setting("frontProxyProtocol", setting("frontProxy_protocol", "http")),
                setting("frontProxy_Port", setting("frontProxy_port", null)),
                setting("frontProxy_timeOut", setting("timeout", null)));
    }

    private IConnection create(String protocol, String port, String timeout) {
        String ip = setting("ip", null);
        int portNo = port == null ? 0 : Integer.parseInt(port.trim());
        int minutes = timeout == null ? 3 : Integer.parseInt(timeout.trim());
        String path = uri != null ? uri : setting("exchangeUri", "");
        String kind = protocol == null ? "tcp" : protocol.trim().toLowerCase();
        if ("https".equals(kind)) {
            return new SSLConnection(ip, portNo, path, httpHeaders, minutes);
        }
        if ("http".equals(kind)) {
            return new HttpConnection(ip, portNo, path, httpHeaders, minutes);
        }
        return new SocketConnection(ip, portNo, minutes);
    }

    private static String setting(String key, String defaultValue) {
        String value = RequestContextUtils.getBankParameterValue(key);
        return value == null || value.trim().isEmpty() ? defaultValue : value;
    }

    /**
     * Plain TCP. Closing its output stream only ends the sending side, so the answer can still be
     * read; the answer is read until the front-end closes the connection.
     */
    static class SocketConnection implements IConnection {
        private final String ip;
        private final int port;
        private final int timeoutMillis;
        private Socket socket;

        SocketConnection(String ip, int port, int timeoutMinutes) {
            this.ip = ip;
            this.port = port;
            this.timeoutMillis = (timeoutMinutes > 0 ? timeoutMinutes : 3) * 60_000;
        }

        @Override
        public void openConnection() throws IOException {
            if (ip == null || ip.trim().isEmpty()) {
                throw new IOException("No host (bank login setting ip) for " + getUrl());
            }
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip.trim(), port), timeoutMillis);
            socket.setSoTimeout(timeoutMillis);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return new FilterOutputStream(socket.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    if (!socket.isClosed() && !socket.isOutputShutdown()) {
                        flush();
                        socket.shutdownOutput();
                    }
                }
            };
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Override
        public void closeConnection() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public String getUrl() {
            return "tcp://" + (ip == null ? "" : ip.trim()) + ":" + port;
        }
    }
}
