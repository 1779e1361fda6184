/*
 * Runtime marker for instance fields that Serializer streams; static fields carrying it are
 * skipped.
 */
package ua.prinovo.io.serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializableField {
    /**
     * Key passed to FieldHandlersProvider to pick the field's handler.
     */
    String handler() default "inputStream";
}
