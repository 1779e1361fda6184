/*
 * Holds a name-to-handler registry in a synchronized map. getInstance returns a shared provider
 * whose InputStream and Blob handlers are added when the holder class first loads. Adding a
 * handler under an existing name replaces the earlier one, getHandler returns null for an unknown
 * name, and handlers() returns a read-only copy.
 */
package ua.prinovo.io.serializer.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FieldHandlersProvider {

    private static final Log LOG = LogFactory.getLog(FieldHandlersProvider.class);

    private final Map<String, FieldHandler> handlers =
            Collections.synchronizedMap(new HashMap<String, FieldHandler>(2));

    public static FieldHandlersProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Package-private, so code in this package can build separate registries that start empty,
     * without the default handlers.
     */
    FieldHandlersProvider() {}

    public void addHandler(FieldHandler handler) {
        LOG.debug("Adding handler: " + handler);
        if (handler == null)
            throw new IllegalArgumentException("Handler is null");

        handlers.put(handler.getName(), handler);
    }

    public FieldHandler getHandler(String key) {
        LOG.debug("Retrieving handler; " +
                "key: " + key);
        if (key == null)
            throw new IllegalArgumentException("Key is null");

        return handlers.get(key);
    }

    public List<FieldHandler> handlers() {
        LOG.debug("Retrieving all handlers");
        // Copying the values into a new list means handlers added later do not appear in the
        // returned list.
        ArrayList<FieldHandler> list = new ArrayList<FieldHandler>(handlers.values());
        return Collections.unmodifiableList(list);
    }

    // Lazily creates the shared provider with the default handlers registered.
    private static final class InstanceHolder {
        private static final FieldHandlersProvider INSTANCE = new FieldHandlersProvider();

        static {
            LOG.debug("Loading default handlers");
            INSTANCE.addHandler(new InputStreamHandler());
            INSTANCE.addHandler(new BlobHandler());
        }
    }
}
