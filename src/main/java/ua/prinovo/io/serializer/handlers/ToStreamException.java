/*
 * Checked failure from toStream, raised by BlobHandler when the blob's binary stream cannot be
 * obtained.
 */
package ua.prinovo.io.serializer.handlers;

public class ToStreamException extends HandlerException {

    public ToStreamException() {
    }

    public ToStreamException(String message) {
        super(message);
    }

    public ToStreamException(Throwable cause) {
        super(cause);
    }

    public ToStreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
