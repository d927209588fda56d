package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

/**
 * Helpers that build the texts the program shows: labelled lines, sizes, durations, plurals.
 */
public final class Messages {

	/**
	 * This is always "\n", whatever the system's line separator is.
	 */
	public static final String LINE_SEPARATOR = "\n";

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	private Messages() {
	}

	public static String joinLines(Collection lines) {
		StringBuilder sb = new StringBuilder();
		for (Object line : lines) {
			// A null line becomes an empty line, so the number of lines stays the same.
			if (sb.length() > 0)
				sb.append(LINE_SEPARATOR);
			sb.append(line == null ? "" : line);
		}
		return sb.toString();
	}

	/** Appends the line to the text, on a new line unless the text is still empty. */
	public static void appendLine(StyledString text, StyledString line) {
		// A null or empty line adds nothing, not even a separator.
		if (line == null || line.length() == 0)
			return;
		if (text.length() > 0)
			text.append(LINE_SEPARATOR);
		text.append(line);
	}

	/** "label value", the label in the qualifier style. */
	public static StyledString labeled(String label, String value) {
		StyledString s = new StyledString(label, StyledString.QUALIFIER_STYLER);
		s.append(" ").append(value == null ? "" : value);
		return s;
	}

	/** The name after its alias, the alias in italics; just the name when there is no alias. */
	public static StyledString styledName(String name, String alias) {
		StyledString s = new StyledString();
		// The alias is followed directly by the name, with no space between.
		if (alias != null && !alias.isEmpty())
			s.append(alias, new ItalicStyler());
		return s.append(name == null ? "" : name);
	}

	/** Views are shown in italics, other kinds of names plainly. */
	public static StyledString styleByType(String text, String type) {
		return "view".equalsIgnoreCase(type) ? new StyledString(text, new ItalicStyler()) : new StyledString(text);
	}

	/** A byte count in the largest unit that keeps it at least 1, e.g. 1536 gives "1.5 KB". */
	public static String formatSize(Number bytes) {
		if (bytes == null)
			return "";
		double value = bytes.doubleValue();
		int unit = 0;
		// Scaling stops at PB, so larger counts show as many PB. A negative count is scaled by its
		// magnitude.
		while (Math.abs(value) >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Plain bytes are shown as a whole number, e.g. 1023 gives "1023 B".
		if (unit == 0)
			return bytes.longValue() + " B";
		// Locale.US keeps the decimal mark a dot in every locale.
		return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
	}

	/** E.g. "1h 2m 3s", with the milliseconds when asked for ("1h 2m 3s 45ms"). */
	public static String formatDuration(Duration duration, boolean withMillis) {
		StringBuilder sb = new StringBuilder();
		// Days are counted into the hours, e.g. 26 hours gives "26h 0m 0s".
		long hours = duration.toHours();
		if (hours > 0)
			sb.append(hours).append("h ");
		// Minutes are shown whenever there are hours, even zero minutes: "1h 0m 5s", not "1h 5s".
		if (hours > 0 || duration.toMinutesPart() > 0)
			sb.append(duration.toMinutesPart()).append("m ");
		// Seconds are always shown, so a zero duration gives "0s".
		sb.append(duration.toSecondsPart()).append('s');
		if (withMillis)
			sb.append(' ').append(duration.toMillisPart()).append("ms");
		return sb.toString();
	}

	public static String toStringOrEmpty(Object value) {
		return value == null ? "" : value.toString();
	}

	public static String asText(Object value) {
		return toStringOrEmpty(value);
	}

	public static String describe(Object value) {
		return value == null ? "(none)" : value.toString();
	}

	/** The text as it is to be kept; null becomes the empty text. */
	public static String get(String text) {
		return text == null ? "" : text;
	}

	/** "word" for one, "words" for any other count. */
	public static String pluralize(String word, int count) {
		// Zero and negative counts also take the plural. Only "s" is appended.
		return count == 1 ? word : word + "s";
	}

	/** The start and end offsets of each occurrence of the needle in the text. */
	public static List find(String haystack, String needle) {
		List result = new ArrayList();
		if (haystack == null || needle == null || needle.isEmpty())
			return result;
		int from = 0;
		int at;
		while ((at = haystack.indexOf(needle, from)) >= 0) {
			// Each pair holds the start offset and the offset just past the end.
			result.add(new Pair(at, at + needle.length()));
			// The search resumes after the match, so occurrences never overlap: "aa" in "aaa"
			// gives only (0, 2).
			from = at + needle.length();
		}
		return result;
	}

	/** A UTF-8 reader; when strict, malformed input fails instead of being replaced. */
	public static Reader toReader(InputStream in, boolean strict) {
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
		CodingErrorAction action = strict ? CodingErrorAction.REPORT : CodingErrorAction.REPLACE;
		decoder.onMalformedInput(action).onUnmappableCharacter(action);
		// A null stream fails here at once, not on the first read.
		return new InputStreamReader(Objects.requireNonNull(in), decoder);
	}

	/** The text of a resource shipped next to the given class; empty if it is missing. */
	public static String getText(Class owner, String resource) {
		// The resource name is resolved against the owner's package unless it starts with '/'.
		try (InputStream in = owner.getResourceAsStream(resource)) {
			if (in == null) {
				Logger.warn("resource not found: {}", resource);
				return "";
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.error(e);
			return "";
		}
	}

	/** A date in the user's locale, for example "12 Mar 2025". */
	public static String formatDate(LocalDate date) {
		// The default locale and the medium style are used, so the form differs from system to
		// system.
		return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
	}
}
