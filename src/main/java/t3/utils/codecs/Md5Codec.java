/*
 * Converts between 16-byte MD5 values and 32 lowercase hex digits with Guava's base16 encoding;
 * the example offered to users is random bytes, made once for each codec.
 */
package t3.utils.codecs;

import java.util.concurrent.ThreadLocalRandom;

import com.google.common.io.BaseEncoding;

/** MD5 hashes of binary subtype 5: 16 bytes, typed as 32 hexadecimal digits. */
public class Md5Codec implements ExampleCodec {

    private static final BaseEncoding HEX = BaseEncoding.base16().lowerCase();

    private final String example;

    public Md5Codec() {
        byte[] bytes = new byte[16];
        ThreadLocalRandom.current().nextBytes(bytes);
        example = HEX.encode(bytes);
    }

    @Override
    public String getExample() {
        return example;
    }

    @Override
    public String getHint(String text) {
        // The hint counts the trimmed characters, so "abc" gives "(3 typed)", and it reports valid
        // only for exactly 32 hex digits of either case.
        int digits = text.trim().length();
        return digits == 32 && text.trim().matches("\\p{XDigit}+") ? "valid MD5 hash"
                : "an MD5 hash is 32 hexadecimal digits (" + digits + " typed)";
    }

    @Override
    public byte[] parse(String text) {
        // Lowercasing is needed because HEX is lowercase only. A wrong length is rejected here;
        // other bad characters fail in decode with an IllegalArgumentException.
        String trimmed = text.trim().toLowerCase();
        if (trimmed.length() != 32) {
            throw new IllegalArgumentException("An MD5 hash has 32 hexadecimal digits");
        }
        return HEX.decode(trimmed);
    }

    @Override
    public String format(byte[] value) {
        if (value == null || value.length != 16) {
            throw new IllegalArgumentException("An MD5 hash has 16 bytes");
        }
        return HEX.encode(value);
    }
}
