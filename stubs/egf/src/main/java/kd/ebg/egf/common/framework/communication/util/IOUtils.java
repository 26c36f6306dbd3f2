// Replacement for the gateway framework (kd.ebg.egf): writes a whole message to a stream and reads a stream to its end, in the bank login's charset unless one is given.
package kd.ebg.egf.common.framework.communication.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class IOUtils {

    public static void sendFully(OutputStream outputStream, String message) {
        sendFully(outputStream, message, RequestContextUtils.getCharset());
    }

    public static void sendFully(OutputStream outputStream, String message, String charset) {
        try {
            outputStream.write((message == null ? "" : message).getBytes(charset));
            outputStream.flush();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("Sending to the bank failed: " + e.getMessage(), e);
        }
    }

    public static String readFully(InputStream inputStream) {
        return readFully(inputStream, RequestContextUtils.getCharset());
    }

    /** Reads until the other side ends the stream. */
    public static String readFully(InputStream inputStream, String charset) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("Reading the bank's answer failed: " + e.getMessage(), e);
        }
    }

    public static void closeInputStreamQuietly(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static void closeOutputStreamQuietly(OutputStream outputStream) {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException ignored) {
        }
    }
}
