/*
 * Streams an owner's annotated fields through Java object streams. serializeStreams runs a finder
 * over the owner's declared fields, and for each matched field a StreamConnector writes the
 * handler's bytes as one length-prefixed block. deserializeStreams walks the same fields, and a
 * StreamSplitter reads one block per field back into that field. Both inner finders use the
 * enclosing owner, so each Serializer is bound to one owner. Blocks carry no field names, so reads
 * must visit the same fields, in the same order and with the same handlers, as the writes.
 */
package ua.prinovo.io.serializer;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ua.prinovo.io.serializer.handlers.FieldHandler;

public class Serializer {

    private static final Log LOG = LogFactory.getLog(Serializer.class);

    private final SerializableFieldOwner owner;

    /**
     * Builds a new Serializer on every call; nothing is cached between owners.
     */
    public static Serializer getInstance(final SerializableFieldOwner owner) {
        return new Serializer(owner);
    }

    Serializer(final SerializableFieldOwner owner) {
        if (owner == null) {
            throw new IllegalArgumentException("Owner is null");
        }
        this.owner = owner;
    }

    /**
     * A null stream is rejected before any field is touched; a StreamSerializationException stops
     * the walk and leaves the fields read before it already assigned.
     */
    public void deserializeStreams(final ObjectInputStream inputStream) throws StreamSerializationException {
        LOG.debug("Deserializing;  inputStream: " + inputStream);
        if (inputStream == null) {
            throw new IllegalArgumentException("InputStream is null");
        }

        new DeserializeFinder(inputStream).find();
    }

    /**
     * A failure partway through leaves the blocks of earlier fields already written to the stream.
     */
    public void serializeStreams(final ObjectOutputStream outputStream) throws StreamSerializationException {
        LOG.debug("Serializing; outputStream: " + outputStream);
        if (outputStream == null) {
            throw new IllegalArgumentException("OutputStream is null");
        }

        new SerializeFinder(outputStream).find();
    }

    /**
     * Inner class so it can pass the enclosing owner to the finder; the owner handed to found is
     * that same object.
     */
    private class SerializeFinder extends StreamFieldFinder {

        private final ObjectOutputStream outputStream;

        SerializeFinder(final ObjectOutputStream outputStream) {
            super(owner);
            if (outputStream == null) {
                throw new IllegalArgumentException("OutputStream is null");
            }
            this.outputStream = outputStream;
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public void found(final SerializableFieldOwner owner, final Field field,
                          @SuppressWarnings("rawtypes") final FieldHandler handler) throws StreamSerializationException {

            // Each matched field writes exactly one block, so the block order follows the finder's
            // field order.
            new StreamConnector(owner, field, handler).work(outputStream);
        }
    }

    private class DeserializeFinder extends StreamFieldFinder {
        private final ObjectInputStream inputStream;

        DeserializeFinder(final ObjectInputStream inputStream) {
            super(owner);
            if (inputStream == null) {
                throw new IllegalArgumentException("InputStream is null");
            }
            this.inputStream = inputStream;
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public void found(final SerializableFieldOwner owner, final Field field,
                          @SuppressWarnings("rawtypes") final FieldHandler handler) throws StreamSerializationException {

            // Consumes exactly one block per matched field and overwrites that field with whatever
            // the handler builds.
            new StreamSplitter(owner, field, handler).work(inputStream);
        }
    }
}
