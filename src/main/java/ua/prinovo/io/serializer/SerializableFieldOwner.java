/*
 * Contract for objects whose annotated fields Serializer streams; as Serializable types they work
 * with Java object streams.
 */
package ua.prinovo.io.serializer;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public interface SerializableFieldOwner extends Serializable {
    void writeStreamOwner(ObjectOutputStream out) throws StreamSerializationException;

    void readStreamOwner(ObjectInputStream in) throws StreamSerializationException;
}
