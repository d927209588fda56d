package t3.utils.codecs;

/**
 * UUIDs of the legacy binary subtype 3 as the Java driver stored them: each half of the UUID
 * with its bytes reversed.
 */
public class OldUuidCodec extends UuidCodec {

    @Override
    protected byte[] order(byte[] bytes) {
        for (int half = 0; half < 16; half += 8) {
            for (int i = 0; i < 4; i++) {
                byte b = bytes[half + i];
                bytes[half + i] = bytes[half + 7 - i];
                bytes[half + 7 - i] = b;
            }
        }
        return bytes;
    }
}
