// Replacement for the bank's open-platform SDK (com.icbc.api): raised when a call cannot be made or its answer cannot be trusted (transport, key or signature failure).
package com.icbc.api;

public class IcbcApiException extends Exception {
    public IcbcApiException(String message) {
        super(message);
    }

    public IcbcApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
