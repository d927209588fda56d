package t3.utils.security.secrets;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * A secret such as a password, kept as characters and handed out only to a callback, never as a
 * String; {@link #toString()} does not show it.
 */
public final class SecretChars {

	private final char[] chars;

	public SecretChars(char[] chars) {
		// The clone keeps the secret apart from the caller's array, so wiping that array leaves
		// the secret intact. A null array gives an empty secret.
		this.chars = chars == null ? new char[0] : chars.clone();
	}

	/** Gives a copy of the characters to the consumer and wipes the copy afterwards. */
	public void access(Consumer<char[]> consumer) {
		char[] copy = chars.clone();
		try {
			consumer.accept(copy);
		} finally {
			// The copy is wiped even when the consumer throws, so the consumer must not keep the
			// array after it returns.
			Arrays.fill(copy, '\0');
		}
	}

	/** Same as {@link #access(Consumer)}. */
	public void read(Consumer<char[]> consumer) {
		access(consumer);
	}

	/** Whether the secret has any characters. */
	public boolean isSet() {
		return chars.length > 0;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash both use the characters, so equal secrets hash alike.
		return o instanceof SecretChars && Arrays.equals(chars, ((SecretChars) o).chars);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(chars);
	}

	@Override
	public String toString() {
		return "********";
	}
}
