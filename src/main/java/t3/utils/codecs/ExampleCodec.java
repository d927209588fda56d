package t3.utils.codecs;

/** Turns the bytes of a binary value into the text a user types for them, and back. */
public interface ExampleCodec {

    /** A valid text the user can take over. */
    String getExample();

    /** What the text needs, or that it is valid. */
    String getHint(String text);

    /** The bytes of the text; throws IllegalArgumentException when the text is not valid. */
    byte[] parse(String text);

    /** The text of the bytes; throws IllegalArgumentException when they do not fit. */
    String format(byte[] value);
}
