// Replacement for the gateway framework (kd.ebg.egf): a real HTTP POST to a bank front-end (host, port, path, headers, timeout in minutes).
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpConnection implements IConnection {
    private final String protocol;
    private final String ip;
    private final int port;
    private final String uri;
    private final Map<String, String> headers;
    private final int timeoutMillis;
    private HttpURLConnection connection;

    /** timeout: minutes, as in the bank login's "timeout" setting (0 or less: 3). */
    public HttpConnection(String ip, int port, String uri, Map<String, String> headers, int timeout) {
        this("http", ip, port, uri, headers, timeout);
    }

    protected HttpConnection(String protocol, String ip, int port, String uri, Map<String, String> headers, int timeout) {
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
        this.uri = uri == null ? "" : uri;
        this.headers = headers == null ? new LinkedHashMap<>() : new LinkedHashMap<>(headers);
        this.timeoutMillis = (timeout > 0 ? timeout : 3) * 60_000;
    }

    @Override
    public void openConnection() throws IOException {
        if (ip == null || ip.trim().isEmpty()) {
            throw new IOException("No host (bank login setting ip) for " + getUrl());
        }
        connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        headers.forEach(connection::setRequestProperty);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void closeConnection() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public String getUrl() {
        String path = uri.isEmpty() || uri.startsWith("/") ? uri : "/" + uri;
        return protocol + "://" + (ip == null ? "" : ip.trim()) + ":" + port + path;
    }
}
