/*
 * Converts between a stream of bytes and a java.sql.Blob. toInstance reads the whole stream into
 * memory and wraps the bytes in a SerialBlob, while toStream returns the blob's own binary stream.
 * The handler is registered under the name "blob" and is one of the two default handlers the
 * provider loads.
 */
package ua.prinovo.io.serializer.handlers;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlobHandler extends FieldHandler<Blob> {

    private static final String BLOB = "blob";
    public static final Class<Blob> BLOB_CLASS = Blob.class;

    private static final Log LOG = LogFactory.getLog(BlobHandler.class);

    protected BlobHandler() {
        super(BLOB, BLOB_CLASS);
        LOG.debug("Initializing BlobHandler");
    }

    public Blob toInstance(InputStream inputStream) throws ToInstanceException {
        LOG.debug("Retrieving instance; " +
                "inputStream: " + inputStream);
        if (inputStream == null)
            throw new IllegalArgumentException("InputStream is null");

        byte[] bytes;
        try {
            // IOUtils.toByteArray reads to end of stream, so the full content is held in memory at
            // once; this method does not close the caller's stream.
            bytes = IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            String message = "Failed to read stream: " + e;
            LOG.debug(message);
            throw new ToInstanceException(message, e);
        }

        try {
            // A SerialBlob failure is reported as ToInstanceException, like a read failure, so
            // callers handle one checked type for both steps.
            return new SerialBlob(bytes);
        } catch (SQLException e) {
            String message = "Failed to create blob: " + e;
            LOG.debug(message);
            throw new ToInstanceException(message, e);
        }
    }

    public InputStream toStream(Object instance) throws ToStreamException {
        LOG.debug("Retrieving stream; " +
                "instance: " + instance);
        if (instance == null)
            throw new IllegalArgumentException("Instance is null");

        // A wrong argument type is a caller error, so it raises unchecked IllegalArgumentException
        // rather than ToStreamException.
        if (!(instance instanceof Blob))
            throw new IllegalArgumentException("Instance is not an instance of Blob");

        Blob blob = (Blob)instance;

        try {
            return blob.getBinaryStream();
        } catch (SQLException e) {
            String message = "Failed to retrieve stream: " + e;
            LOG.debug(message);
            throw new ToStreamException(message, e);
        }
    }
}
