/*
 * Common checked base for handler failures, so callers can catch both conversion directions
 * through one type.
 */
package ua.prinovo.io.serializer.handlers;

public abstract class HandlerException extends Exception {

    protected HandlerException() {
    }

    protected HandlerException(String message) {
        super(message);
    }

    protected HandlerException(Throwable cause) {
        super(cause);
    }

    protected HandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
