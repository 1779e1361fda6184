/*
 * Base for handlers that turn a field value into an InputStream and back. Each handler is tagged
 * by a non-null name and the value class it handles. Subclasses supply toInstance and toStream,
 * and isAssignable checks a field's declared type against the handled class. Equality and hash
 * code use only the name and runtime class, not the instance class, matching how the provider keys
 * handlers by name.
 */
package ua.prinovo.io.serializer.handlers;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FieldHandler<T> {

    private static final Log LOG = LogFactory.getLog(FieldHandler.class);

    private final String name;
    private final Class<T> instanceClass;

    protected FieldHandler(String name, Class<T> instanceClass) {
        if (name == null || instanceClass == null)
            throw new IllegalArgumentException();

        LOG.debug("Initializing FieldHandler; " +
                "name: " + name + "; " +
                "instanceClass: " + instanceClass);

        this.name = name;
        this.instanceClass = instanceClass;
    }

    public Class<T> getInstanceClass() {
        LOG.debug("Getting instance class");
        return instanceClass;
    }

    public String getName() {
        LOG.debug("Getting name");
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means handlers of different subclasses are never equal, even
        // when they share a name.
        if (o == null || getClass() != o.getClass()) return false;

        FieldHandler that = (FieldHandler) o;

        return name.equals(that.getName());
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(FieldHandler.class.getSimpleName());
        builder.append("{name='").append(name).append('\'');
        builder.append(", instanceClass=").append(instanceClass);
        builder.append('}');
        return builder.toString();
    }

    public boolean isAssignable(Class<?> type) {
        LOG.debug("Checking if is assignable; " +
                "type: " + type);

        if (type == null)
            throw new IllegalArgumentException("Type is null");

        // True when type is instanceClass or a subtype: for the InputStream handler,
        // ByteArrayInputStream passes but Object does not.
        boolean assignable = instanceClass.isAssignableFrom(type);

        LOG.debug("assignable: " + assignable);

        return assignable;
    }

    public abstract T toInstance(InputStream stream) throws ToInstanceException;
    public abstract InputStream toStream(Object instance) throws ToStreamException;
}
