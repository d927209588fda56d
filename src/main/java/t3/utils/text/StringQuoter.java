package t3.utils.text;

import t3.utils.bson.Content;
import t3.utils.json.JsonParseException2;
import t3.utils.json.TextConverter;

/**
 * Makes text typed as a value readable as JSON: text that already is a JSON value (5, true,
 * "x", {"$oid": ...}) stays as it is, anything else becomes a JSON string.
 */
public class StringQuoter {
    public String quote(String text) {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) return "\"\"";
        try {
            new Content().parseValue(trimmed);
            return trimmed;
        } catch (JsonParseException2 e) {
            return TextConverter.quote(text);
        }
    }
}
