package t3.utils.parse;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Reads the date texts that extended JSON and users write: ISO-8601 with offset or "Z", a local
 * date-time or a plain date (both taken as UTC).
 */
public final class DateParser {
    private DateParser() {}

    /** Same as {@link #parseInstant(String)}. */
    public static Instant parse(String text) {
        return parseInstant(text);
    }

    /** @return the instant, or null if the text is no date */
    public static Instant parseInstant(String text) {
        if (text == null) return null;
        // Surrounding whitespace is allowed.
        String s = text.trim();
        try {
            // The forms are tried in order, strictest first, and the first that parses wins.
            return OffsetDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant();
        } catch (DateTimeParseException e) {
            // try the forms without an offset
        }
        try {
            // offsets written without a colon, such as +0000
            return OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]xx")).toInstant();
        } catch (DateTimeParseException e) {
            // next
        }
        try {
            // A date-time without an offset is taken as UTC, not as the system's zone.
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            // next
        }
        try {
            // A plain date is midnight UTC.
            return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            // The text is not a date: callers get null, never an exception.
            return null;
        }
    }
}
