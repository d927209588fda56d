/*
 * Converts between a 16-byte binary value and the usual 36-character UUID text. parse checks the
 * text's shape, builds big-endian bytes from the UUID's two longs and passes them through order.
 * format undoes this by putting a copy through order and then reading the two longs back.
 * Subclasses change only order to store other byte layouts.
 */
package t3.utils.codecs;

import java.nio.ByteBuffer;
import java.util.UUID;

/** UUIDs of binary subtype 4: the 16 bytes in the UUID's own (big-endian) order. */
public class UuidCodec implements ExampleCodec {

    private final String example = UUID.randomUUID().toString();

    @Override
    public String getExample() {
        return example;
    }

    @Override
    public String getHint(String text) {
        // The hint runs parse itself, so it accepts exactly the texts that parse accepts.
        try {
            parse(text);
            return "valid UUID";
        } catch (IllegalArgumentException e) {
            return "a UUID is 32 hexadecimal digits in groups of 8-4-4-4-12";
        }
    }

    @Override
    public byte[] parse(String text) {
        String trimmed = text.trim();
        // The pattern requires the full 8-4-4-4-12 form of hex digits before UUID.fromString reads
        // the text.
        if (!trimmed.matches("\\p{XDigit}{8}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{12}")) {
            throw new IllegalArgumentException("Not a UUID: " + text);
        }
        UUID uuid = UUID.fromString(trimmed);
        byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        return order(bytes);
    }

    @Override
    public String format(byte[] value) {
        if (value == null || value.length != 16) {
            throw new IllegalArgumentException("A UUID has 16 bytes");
        }
        // Subclasses may reorder the array in place, as OldUuidCodec does, so the caller's bytes
        // are cloned first.
        ByteBuffer buffer = ByteBuffer.wrap(order(value.clone()));
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }

    /** Puts the bytes between the UUID's order and the stored order (the same here). */
    protected byte[] order(byte[] bytes) {
        return bytes;
    }
}
