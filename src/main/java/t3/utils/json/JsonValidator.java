package t3.utils.json;

import t3.utils.bson.Content;

/** Checks that a text is one JSON document as the program reads it. */
public class JsonValidator {

    /** Throws where the text stops being a document; {@code extended} reads extended JSON wrappers. */
    public void validateJson(String text, boolean extended) throws JsonParseException2 {
        new Content().parse(text, extended);
    }
}
