package t3.veltavio;

import java.nio.charset.StandardCharsets;

import org.bson.types.Binary;

/** Converts bytes, or the bytes of text, to binary data. */
class BinaryConverter extends ValueConverter {

    @Override
    public Object fromBytes(byte[] value) {
        return new Binary(value);
    }

    @Override
    public Object fromString(String value) {
        // Text is stored as its UTF-8 bytes, so "é" becomes two bytes.
        return new Binary(value.getBytes(StandardCharsets.UTF_8));
    }
}
