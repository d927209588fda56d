/*
 * Holds a password as its own copy of the given characters, so later changes to the caller's array
 * leave it unchanged. withChars lends out a further copy and zeroes it after use. Equality and
 * hashing compare the characters.
 */
package t3.utils.connman;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * A connection's password, kept as characters.
 */
public final class Password {

    private final char[] chars;

    public Password(char[] chars) {
        // A null array becomes an empty password, so isEmpty, asString and equals never meet null.
        this.chars = chars == null ? new char[0] : chars.clone();
    }

    public static Password of(String text) {
        return new Password(text == null ? null : text.toCharArray());
    }

    public boolean isEmpty() {
        return chars.length == 0;
    }

    public String asString() {
        return new String(chars);
    }

    public String plainText() {
        return asString();
    }

    /** Hands a copy of the characters to the consumer and wipes the copy afterwards. */
    public void withChars(Consumer<char[]> consumer) {
        char[] copy = chars.clone();
        try {
            consumer.accept(copy);
        } finally {
            Arrays.fill(copy, '\0');
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Password p && Arrays.equals(p.chars, chars);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(chars);
    }
}
