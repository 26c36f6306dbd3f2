// Replacement for the bank's open-platform SDK (com.icbc.api): Base64 text of bytes, as bytes.
package com.icbc.api.internal.util.codec;

public final class Base64 {
    private Base64() {
    }

    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
