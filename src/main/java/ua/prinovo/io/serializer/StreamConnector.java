/*
 * Writes one field's value as a block. work runs getStream, which reads the field from the owner
 * reflectively and asks the handler to turn it into an InputStream, then connect, which drains
 * that stream into memory. connect then writes a four-byte big-endian length followed by the
 * bytes. StreamSplitter reads this same layout back. A null field value becomes an empty block.
 */
package ua.prinovo.io.serializer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ua.prinovo.io.serializer.handlers.FieldHandler;
import ua.prinovo.io.serializer.handlers.ToStreamException;

class StreamConnector extends StreamWorker<OutputStream> {

    private static final Log LOG = LogFactory.getLog(StreamConnector.class);

    StreamConnector(final SerializableFieldOwner owner, final Field field,
                    @SuppressWarnings("rawtypes") final FieldHandler handler) {
        super(owner, field, handler);
    }

    @Override
    void work(final OutputStream param) throws StreamSerializationException {
        LOG.debug("Working; param: " + param);
        if (param == null) {
            throw new IllegalArgumentException("Param is null");
        }
        // Null here means the field itself was null; the handler was not called.
        final InputStream inputStream = getStream(getOwner(), getField(), getHandler());
        connect(param, inputStream);
    }

    void connect(final OutputStream outputStream, final InputStream inputStream)
            throws StreamSerializationException {

        LOG.debug("Connecting stream; outputStream: " + outputStream);
        if (outputStream == null) {
            throw new IllegalArgumentException("OutputStream is null");
        }
        final byte[] buffer;
        if (inputStream != null) {
            try {
                // The whole content is buffered so that its length is known before anything is
                // written; a large value costs that much memory.
                buffer = IOUtils.toByteArray(inputStream);
            } catch (IOException e) {
                final String message = "Failed to read stream: " + e;
                LOG.debug(message);
                throw new StreamSerializationException(message, e);
            }
        } else {
            // A null value is written as length 0, which reads back as an empty stream rather than
            // as null.
            buffer = new byte[0];
        }
        // Written as a length prefix followed by the raw bytes
        try {
            // DataOutputStream keeps no buffer of its own, so the bytes go straight to the
            // caller's stream without a flush, and the caller's stream is not closed here.
            final DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            // For a three-byte value this emits 00 00 00 03 followed by the three bytes.
            dataOutputStream.writeInt(buffer.length);
            IOUtils.write(buffer, dataOutputStream);
        } catch (IOException e) {
            final String message = "Failed to write stream: " + e;
            LOG.debug(message);
            throw new StreamSerializationException(message, e);
        }
    }

    /**
     * A reflective access failure and a handler failure are both wrapped in
     * StreamSerializationException with the original as cause.
     */
    InputStream getStream(final SerializableFieldOwner owner, final Field field, final FieldHandler<?> handler)
            throws StreamSerializationException {
        LOG.debug("Retrieving stream; owner: " + owner + "; field: " + field + "; handler: " + handler);
        if (owner == null || field == null || handler == null) {
            throw new IllegalArgumentException("One of the parameters is null");
        }
        final Object instance;
        try {
            instance = getInstance(owner, field);
        } catch (IllegalAccessException e) {
            final String message = "Failed to access instance field: " + e;
            LOG.debug(message);
            throw new StreamSerializationException(message, e);
        }
        if (instance == null) {
            return null;
        }
        try {
            return handler.toStream(instance);
        } catch (ToStreamException e) {
            final String message = "Failed to retrieve stream: " + e;
            LOG.debug(message);
            throw new StreamSerializationException(message, e);
        }
    }

    /**
     * The field comes from owner.getClass() in the finder, so it belongs to this owner's class.
     */
    Object getInstance(final SerializableFieldOwner owner, final Field field) throws IllegalAccessException {
        LOG.debug("Retrieving instance; owner: " + owner + "; field: " + field);
        if (owner == null || field == null) {
            throw new IllegalArgumentException("One of the parameters is null");
        }
        // The accessibility flag is restored in finally, so the shared Field object keeps its
        // previous state even if get throws.
        final boolean accessible = field.isAccessible();
        field.setAccessible(true);
        try {
            return field.get(owner);
        } finally {
            field.setAccessible(accessible);
        }
    }
}
