/*
 * Walks an owner's declared fields as a template for writing and reading. find picks each
 * non-static field carrying SerializableField, fetches the handler named by its key, and calls
 * found when that handler accepts the field's type. Subclasses decide whether found writes the
 * field or reads it, and they use the same selection rules on both sides.
 */
package ua.prinovo.io.serializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ua.prinovo.io.serializer.handlers.FieldHandler;
import ua.prinovo.io.serializer.handlers.FieldHandlersProvider;

abstract class StreamFieldFinder {

    private static final Log LOG = LogFactory.getLog(StreamFieldFinder.class);

    private final SerializableFieldOwner owner;

    StreamFieldFinder(final SerializableFieldOwner owner) {
        if (owner == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
    }

    void find() throws StreamSerializationException {
        LOG.debug("Finding");
        final Class<? extends SerializableFieldOwner> ownerClass = owner.getClass();
        // Only fields declared on the runtime class itself are visited; fields inherited from
        // superclasses are not.
        final Field[] fields = ownerClass.getDeclaredFields();
        for (final Field field : fields) {
            final boolean isStatic = Modifier.isStatic(field.getModifiers());
            if (!isStatic && field.isAnnotationPresent(SerializableField.class)) {
                final SerializableField annotation = field.getAnnotation(SerializableField.class);
                final String key = annotation.handler();
                LOG.debug("Retrieving handler for key: " + key);
                @SuppressWarnings({"unchecked"})
                final FieldHandler<?> handler = FieldHandlersProvider.getInstance().getHandler(key);
                LOG.debug("Retrieved handler: " + handler);
                final Class<?> type = field.getType();
                // A field whose type the handler rejects is skipped on both write and read, so the
                // two sides stay aligned.
                if (handler.isAssignable(type)) {
                    LOG.debug("Found: " + field);
                    found(owner, field, handler);
                }
            }
        }
    }

    /**
     * Called once per matched field, in the order the loop meets them.
     */
    @SuppressWarnings("unchecked")
    abstract void found(final SerializableFieldOwner owner, final Field field,
                        @SuppressWarnings("rawtypes") final FieldHandler handler) throws StreamSerializationException;
}
