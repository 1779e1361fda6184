/*
 * Checked exception the serializer uses to wrap IO, reflective access and handler failures,
 * keeping the original as its cause.
 */
package ua.prinovo.io.serializer;

public class StreamSerializationException extends Exception {

    public StreamSerializationException() {
    }

    public StreamSerializationException(final String message) {
        super(message);
    }

    public StreamSerializationException(final Throwable cause) {
        super(cause);
    }

    public StreamSerializationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
