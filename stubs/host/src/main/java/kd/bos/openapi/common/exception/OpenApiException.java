// Stand-in for the host platform (kd.bos): an error of the host's open API.
package kd.bos.openapi.common.exception;

public class OpenApiException extends RuntimeException {

    public OpenApiException(String message) {
        super(message);
    }
}
