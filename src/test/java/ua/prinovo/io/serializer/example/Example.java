/*
 * Wires an owner class into Java serialization. Document's private writeObject and readObject
 * hooks first run default serialization, then hand the same stream to Serializer for the annotated
 * transient fields, in the same order on both sides. main loads two files into the stream and blob
 * fields and serializes the Document to memory. It then deserializes it and prints the restored
 * name plus the size and text of both fields.
 */
package ua.prinovo.io.serializer.example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.io.IOUtils;

import ua.prinovo.io.serializer.SerializableField;
import ua.prinovo.io.serializer.SerializableFieldOwner;
import ua.prinovo.io.serializer.Serializer;
import ua.prinovo.io.serializer.StreamSerializationException;

/**
 * Puts the bytes of two files in a Document's stream and blob fields, writes the Document with an
 * ObjectOutputStream, reads it back and prints what was restored.
 */
public class Example {

    /**
     * A caller's owner class: the name goes through plain Java serialization, the annotated fields
     * through Serializer.
     */
    public static class Document implements SerializableFieldOwner {
        /**
         * Not transient, so defaultWriteObject carries it and Serializer does not.
         */
        public String name;
        @SerializableField
        public transient InputStream content;
        /**
         * Names the handler registered as "blob"; content gives no handler name.
         */
        @SerializableField(handler = "blob")
        public transient Blob attachment;

        /**
         * ObjectOutputStream calls this for Document. defaultWriteObject must come first so that
         * defaultReadObject in readObject finds the plain fields at the same position.
         * StreamSerializationException is wrapped because this hook may only throw IOException.
         */
        private void writeObject(final ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            try {
                writeStreamOwner(out);
            } catch (StreamSerializationException e) {
                throw new IOException(e);
            }
        }

        /**
         * Mirrors writeObject in the same order. The wrapping makes a corrupt block surface from
         * ObjectInputStream.readObject as an IOException.
         */
        private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                readStreamOwner(in);
            } catch (StreamSerializationException e) {
                throw new IOException(e);
            }
        }

        @Override
        public void writeStreamOwner(final ObjectOutputStream out) throws StreamSerializationException {
            Serializer.getInstance(this).serializeStreams(out);
        }

        @Override
        public void readStreamOwner(final ObjectInputStream in) throws StreamSerializationException {
            Serializer.getInstance(this).deserializeStreams(in);
        }
    }

    public static void main(final String[] args) throws IOException, ClassNotFoundException, SQLException {
        // Exits with status 2 unless exactly two paths are given.
        if (args.length != 2) {
            System.err.println("Usage: Example <file for the stream field> <file for the blob field>");
            System.exit(2);
        }
        final Document document = new Document();
        document.name = args[0] + " + " + args[1];
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both file streams close when this block ends, so content must be consumed by writeObject
        // inside it. The blob is copied into memory first, so it needs no open stream.
        try (InputStream first = new FileInputStream(args[0]); InputStream second = new FileInputStream(args[1]);
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            document.content = first;
            document.attachment = new SerialBlob(IOUtils.toByteArray(second));
            out.writeObject(document);
        }

        final Document restored;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            restored = (Document) in.readObject();
        }
        // Reads the deserialized copy of the bytes, not the file stream, which is already closed.
        final byte[] content = IOUtils.toByteArray(restored.content);
        // Blob positions start at 1, so this returns the whole attachment.
        final byte[] attachment = restored.attachment.getBytes(1, (int) restored.attachment.length());
        System.out.println("name: " + restored.name);
        // The bytes are decoded as UTF-8 only for display; the printed count is the real byte
        // length.
        System.out.println("content (" + content.length + " bytes): " + new String(content, StandardCharsets.UTF_8));
        System.out.println("attachment (" + attachment.length + " bytes): "
                + new String(attachment, StandardCharsets.UTF_8));
    }
}
