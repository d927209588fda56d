package t3.utils.text;

import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;

/**
 * Escapers for text placed inside JSON strings.
 */
public final class StringEscapers {
    private StringEscapers() {}

    /** A field path inside a JSON string: quotes and backslashes escaped. */
    public static final Escaper FIELD_NAME = Escapers.builder().addEscape('"', "\\\"").addEscape('\\', "\\\\").build();
}
