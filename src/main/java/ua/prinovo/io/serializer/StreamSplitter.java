/*
 * Reads one field's block back. split reads the four-byte length and then exactly that many bytes
 * from the shared stream, and wraps them in an in-memory stream. assignToField has the handler
 * build a value from those bytes and sets it on the owner's field reflectively. Because it reads
 * exactly the declared length, the shared stream is left at the start of the next field's block.
 */
package ua.prinovo.io.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ua.prinovo.io.serializer.handlers.FieldHandler;
import ua.prinovo.io.serializer.handlers.ToInstanceException;

class StreamSplitter extends StreamWorker<InputStream> {

    private static final Log LOG = LogFactory.getLog(StreamSplitter.class);

    StreamSplitter(SerializableFieldOwner owner, Field field,
                   @SuppressWarnings("rawtypes") FieldHandler handler) {
        super(owner, field, handler);
    }

    @Override
    void work(InputStream param) throws StreamSerializationException {
        LOG.debug("Working; param: " + param);
        if (param == null) {
            throw new IllegalArgumentException("Param is null");
        }
        final InputStream inputStream = split(param);
        assignToField(inputStream);
    }

    InputStream split(final InputStream inputStream) throws StreamSerializationException {
        LOG.debug("Splitting; inputStream: " + inputStream);
        if (inputStream == null) {
            throw new IllegalArgumentException("InputStream is null");
        }
        // Reads one length-prefixed block as written by StreamConnector
        final DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            // readInt throws EOFException when fewer than four bytes remain, and that is wrapped
            // below.
            int size = dataInputStream.readInt();
            // StreamConnector never writes a negative length, so one here means the stream is not
            // at a block boundary or is damaged.
            if (size < 0) {
                final String message = "Invalid stream length: " + size;
                LOG.debug(message);
                throw new StreamSerializationException(message);
            }
            // DataInputStream keeps no buffer of its own, so no bytes past this block are
            // consumed, and the caller's stream is left open.
            byte[] buffer = readBlock(dataInputStream, size);
            return new ByteArrayInputStream(buffer);
        } catch (IOException e) {
            final String message = "Failed to read stream: " + e;
            LOG.debug(message, e);
            throw new StreamSerializationException(message, e);
        }
    }

    private static byte[] readBlock(final InputStream inputStream, final int size) throws IOException {
        // The chunk is capped at the commons-io default buffer size, so memory grows only as bytes
        // actually arrive. For a size of 0 the chunk is empty, the loop never runs and the result
        // is an empty array.
        final byte[] chunk = new byte[Math.min(size, IOUtils.DEFAULT_BUFFER_SIZE)];
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            // read may return fewer bytes than asked for; the request is bounded by remaining, so
            // with 5 bytes left and a larger chunk it asks for 5 and never reads into the next
            // block.
            final int read = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
            if (read < 0) {
                // End of stream before the block is complete is wrapped by split as a
                // StreamSerializationException.
                throw new EOFException();
            }
            outputStream.write(chunk, 0, read);
            remaining -= read;
        }
        return outputStream.toByteArray();
    }

    void assignToField(final InputStream inputStream) throws StreamSerializationException {
        if (inputStream == null) {
            throw new IllegalArgumentException("InputStream is null");
        }
        final Object instance;
        final Field field = getField();
        try {
            // The handler reads only the in-memory copy of the block, so it cannot consume the
            // next field's bytes.
            instance = getHandler().toInstance(inputStream);
        } catch (ToInstanceException e) {
            final String message = "Failed to getHandler instance: " + e;
            LOG.debug(message);
            throw new StreamSerializationException(message, e);
        }
        final boolean accessible = field.isAccessible();
        field.setAccessible(true);
        try {
            // An empty block still goes through the handler, so a field that was null when written
            // receives whatever the handler builds from zero bytes.
            field.set(getOwner(), instance);
        } catch (IllegalAccessException e) {
            final String message = "Failed to access instance field: " + e;
            LOG.debug(message);
            throw new StreamSerializationException(message, e);
        } finally {
            field.setAccessible(accessible);
        }
    }

}
