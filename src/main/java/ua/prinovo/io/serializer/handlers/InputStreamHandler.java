/*
 * Pass-through handler registered under "inputStream". Both directions return the given stream
 * itself, with no reading or copying, after rejecting null.
 */
package ua.prinovo.io.serializer.handlers;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InputStreamHandler extends FieldHandler<InputStream> {
    private static final Class<InputStream> INPUT_STREAM_CLASS = InputStream.class;
    public static final String INPUT_STREAM = "inputStream";
    private static final Log LOG = LogFactory.getLog(InputStreamHandler.class);

    protected InputStreamHandler() {
        super(INPUT_STREAM, INPUT_STREAM_CLASS);
        LOG.debug("Initializing InputStreamHandler");
    }

    public InputStream toInstance(InputStream inputStream) throws ToInstanceException {
        LOG.debug("Retrieving instance; " +
                "inputStream: " + inputStream);

        if (inputStream == null)
            throw new IllegalArgumentException("InputStream is null");

        // Returns the same object, so reading the result consumes the caller's stream.
        return inputStream;
    }

    public InputStream toStream(Object instance) throws ToStreamException {
        LOG.debug("Retrieving stream; " +
                "instance: " + instance);

        if (instance == null)
            throw new IllegalArgumentException("Instance is null");

        // Any InputStream subclass is accepted. Other types raise IllegalArgumentException, not
        // the checked ToStreamException, which this handler never throws.
        if (instance instanceof  InputStream)
            return (InputStream)instance;

        String message = "Instance is not an instance of InputStream";
        LOG.debug(message);
        throw new IllegalArgumentException(message);
    }
}
