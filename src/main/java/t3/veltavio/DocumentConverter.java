package t3.veltavio;

import com.google.gson.JsonElement;

import org.bson.Document;

/** Converts JSON text or JSON values to an embedded document or array. */
class DocumentConverter extends ValueConverter {

    @Override
    public Object fromString(String value) {
        try {
            // Wrapped in a field because Document.parse needs an object; this way arrays and plain
            // values parse too, e.g. "[1,2]" gives a list.
            return Document.parse("{\"v\": " + value + "}").get("v");
        } catch (RuntimeException e) {
            // Text that is not valid JSON goes to the base converter.
            return super.fromString(value);
        }
    }

    @Override
    public Object fromJson(JsonElement value) {
        // The JSON value is turned into text and parsed the same way.
        return fromString(value.toString());
    }
}
