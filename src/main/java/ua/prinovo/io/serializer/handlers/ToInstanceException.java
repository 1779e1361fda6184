/*
 * Checked failure from toInstance, raised by BlobHandler when reading the stream or building the
 * blob fails.
 */
package ua.prinovo.io.serializer.handlers;

public class ToInstanceException extends HandlerException {

    public ToInstanceException() {
    }

    public ToInstanceException(String message) {
        super(message);
    }

    public ToInstanceException(Throwable cause) {
        super(cause);
    }

    public ToInstanceException(String message, Throwable cause) {
        super(message, cause);
    }
}
