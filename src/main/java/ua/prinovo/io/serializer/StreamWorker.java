/*
 * Holds the owner, field and handler that the connector and splitter share, and rejects null for
 * any of them. The work method takes the stream type T, which is an OutputStream for writing and
 * an InputStream for reading.
 */
package ua.prinovo.io.serializer;

import java.lang.reflect.Field;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ua.prinovo.io.serializer.handlers.FieldHandler;

abstract class StreamWorker<T> {

    private static final Log LOG = LogFactory.getLog(StreamWorker.class);

    private final SerializableFieldOwner owner;
    private final Field field;
    /**
     * Raw type, so subclasses pass values through without casts; the finder has already checked
     * the field type against this handler.
     */
    private final FieldHandler handler;

    @SuppressWarnings("unchecked")
    StreamWorker(final SerializableFieldOwner owner, final Field field,
                 final FieldHandler handler) {
        if (owner == null || field == null || handler == null) {
            throw new IllegalArgumentException("One of the parameters is null");
        }
        LOG.debug("Initializing StreamWorker; owner: " + owner + "; field: " + field +
                "; handler: " + handler);
        this.owner = owner;
        this.field = field;
        this.handler = handler;
    }

    abstract void work(T param) throws StreamSerializationException;

    Field getField() {
        return field;
    }

    FieldHandler getHandler() {
        return handler;
    }

    SerializableFieldOwner getOwner() {
        return owner;
    }

}
