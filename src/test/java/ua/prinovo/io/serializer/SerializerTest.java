/*
 * Exercises Serializer through the example's Document owner. Most tests use roundTrip to write
 * objects into memory with an ObjectOutputStream, read them back in the same order and check the
 * annotated transient fields. The corrupt-input and handler-failure tests instead call
 * readStreamOwner or writeStreamOwner directly on streams built by block, whose first int is a
 * length header. Handlers are added to the shared FieldHandlersProvider.getInstance() provider
 * rather than a per-test one.
 */
package ua.prinovo.io.serializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import ua.prinovo.io.serializer.example.Example.Document;
import ua.prinovo.io.serializer.handlers.FieldHandler;
import ua.prinovo.io.serializer.handlers.FieldHandlersProvider;
import ua.prinovo.io.serializer.handlers.ToInstanceException;
import ua.prinovo.io.serializer.handlers.ToStreamException;

public class SerializerTest {

    /** Document's writeObject and readObject serialize the annotated fields of this subclass. */
    public static class Note extends Document {
        /**
         * Names TextHandler's key, so the registered-handler test adds that handler before a Note
         * is written.
         */
        @SerializableField(handler = "text")
        transient String text;
    }

    /**
     * Each field probes a case the tests expect to be skipped: a static field, and a String under
     * the default handler. data is the only field the test expects back, and the inherited content
     * is expected to come back null.
     */
    public static class Skipping extends Document {
        @SerializableField
        static InputStream shared;
        @SerializableField
        transient String wrongType;
        @SerializableField
        transient InputStream data;
    }

    /**
     * Bound to FailingHandler, so writing or reading value ends in that handler's exception.
     */
    public static class Failing extends Document {
        @SerializableField(handler = "failing")
        transient InputStream value;
    }

    /**
     * Converts String fields to and from UTF-8 bytes with the file's text helpers. An IOException
     * while reading is rethrown as ToInstanceException, the checked type toInstance declares.
     */
    private static class TextHandler extends FieldHandler<String> {
        TextHandler() {
            super("text", String.class);
        }

        @Override
        public String toInstance(final InputStream stream) throws ToInstanceException {
            try {
                return text(stream);
            } catch (IOException e) {
                throw new ToInstanceException(e);
            }
        }

        @Override
        public InputStream toStream(final Object instance) {
            return text((String) instance);
        }
    }

    /**
     * Throws in both directions so the failure test can check which exception reaches the caller,
     * and how it is wrapped.
     */
    private static class FailingHandler extends FieldHandler<InputStream> {
        FailingHandler() {
            super("failing", InputStream.class);
        }

        @Override
        public InputStream toInstance(final InputStream stream) throws ToInstanceException {
            throw new ToInstanceException("cannot read");
        }

        @Override
        public InputStream toStream(final Object instance) throws ToStreamException {
            throw new ToStreamException("cannot write");
        }
    }

    /**
     * Closing the output stream flushes everything before the bytes are taken. Callers read
     * objects back in the order given, so a trailing marker object checks that a custom reader
     * consumed exactly its own bytes.
     */
    private static ObjectInputStream roundTrip(final Object... objects) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            for (final Object object : objects) {
                out.writeObject(object);
            }
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** A stream holding one block header with the given length, followed by the given bytes. */
    private static ObjectInputStream block(final int length, final byte[] content) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(length);
            // content may be shorter than length, which builds the truncated case: the reader runs
            // out of data before length bytes.
            out.write(content);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    private static InputStream text(final String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(final InputStream stream) throws IOException {
        return IOUtils.toString(stream, StandardCharsets.UTF_8);
    }

    @Test
    public void inputStreamFieldRoundTripsAndNullComesBackEmpty() throws Exception {
        final Document full = new Document();
        full.name = "full";
        full.content = text("stream content");
        final Document empty = new Document();

        // The trailing string checks that reading both documents left the stream positioned
        // exactly at the next object.
        final ObjectInputStream in = roundTrip(full, empty, "after");

        final Document readFull = (Document) in.readObject();
        assertEquals("full", readFull.name);
        assertEquals("stream content", text(readFull.content));
        // empty.content was never set, yet the test expects an empty stream back rather than null.
        assertEquals("", text(((Document) in.readObject()).content));
        assertEquals("after", in.readObject());
    }

    @Test
    public void largeStreamAndBlobFieldsRoundTripBackToBack() throws Exception {
        // A fixed seed gives the same 20000 bytes on every run, spanning many of
        // ObjectOutputStream's block-data records.
        final byte[] content = new byte[20000];
        new Random(1).nextBytes(content);
        final Document document = new Document();
        // The stream block comes first, so reading it must stop exactly where the blob's begins.
        document.content = new ByteArrayInputStream(content);
        document.attachment = new SerialBlob(content);

        final Document read = (Document) roundTrip(document).readObject();

        assertArrayEquals(content, IOUtils.toByteArray(read.content));
        // Blob positions start at 1, so getBytes(1, length) returns the whole content.
        assertArrayEquals(content, read.attachment.getBytes(1, (int) read.attachment.length()));
    }

    @Test
    public void registeredHandlerServesFieldsAnnotatedWithItsName() throws Exception {
        FieldHandlersProvider.getInstance().addHandler(new TextHandler());
        final Note note = new Note();
        note.text = "a note";

        assertEquals("a note", ((Note) roundTrip(note).readObject()).text);
    }

    @Test
    public void staticWrongTypeAndInheritedFieldsAreNeitherWrittenNorRead() throws Exception {
        final InputStream shared = text("static");
        // Set before writing; assertSame later checks that reading did not replace the static
        // value.
        Skipping.shared = shared;
        final Skipping owner = new Skipping();
        owner.content = text("inherited");
        owner.wrongType = "not a stream";
        owner.data = text("data");

        final ObjectInputStream in = roundTrip(owner, "after");
        final Skipping read = (Skipping) in.readObject();

        assertEquals("data", text(read.data));
        // content is declared on Document, not on Skipping, and the test expects it back as null
        // for this subclass.
        assertNull(read.content);
        assertNull(read.wrongType);
        assertSame(shared, Skipping.shared);
        assertEquals("after", in.readObject());
    }

    @Test
    public void corruptBlocksFailWithStreamSerializationException() throws Exception {
        try {
            // A length of -1 is expected to be rejected by the header check, with a message naming
            // the invalid length.
            new Document().readStreamOwner(block(-1, new byte[0]));
            fail("negative length accepted");
        } catch (StreamSerializationException e) {
            assertTrue(e.getMessage().contains("Invalid stream length"));
        }
        try {
            // The header promises 10 bytes but only 3 follow, so the EOFException from the short
            // read is expected as the cause.
            new Document().readStreamOwner(block(10, new byte[3]));
            fail("truncated block accepted");
        } catch (StreamSerializationException e) {
            assertTrue(e.getCause() instanceof EOFException);
        }
    }

    @Test
    public void handlerFailuresAreWrappedInStreamSerializationException() throws Exception {
        FieldHandlersProvider.getInstance().addHandler(new FailingHandler());
        final Failing owner = new Failing();
        owner.value = text("value");
        try {
            // FailingHandler.toStream throws, and the test expects its ToStreamException as the
            // cause of a StreamSerializationException.
            owner.writeStreamOwner(new ObjectOutputStream(new ByteArrayOutputStream()));
            fail("ToStreamException not raised");
        } catch (StreamSerializationException e) {
            assertTrue(e.getCause() instanceof ToStreamException);
        }
        try {
            // Even a zero-length block is expected to reach the handler, whose ToInstanceException
            // must surface as the cause.
            owner.readStreamOwner(block(0, new byte[0]));
            fail("ToInstanceException not raised");
        } catch (StreamSerializationException e) {
            assertTrue(e.getCause() instanceof ToInstanceException);
        }
    }
}
