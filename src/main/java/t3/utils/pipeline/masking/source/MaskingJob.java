package t3.utils.pipeline.masking.source;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.bson.Document;

import app.utils.export.InputSource;
import t3.utils.bson.Content;
import t3.utils.json.DocumentConverter;
import t3.utils.json.JsonParseException2;

/**
 * The first documents of a JSON import source, for its preview; {@link #parse} reads the documents
 * of JSON text for the import itself.
 */
public class MaskingJob implements Callable<List<Document>> {

    private final InputSource source;
    private final int limit;

    public MaskingJob(InputSource source, int limit) {
        this.source = source;
        this.limit = limit;
    }

    @Override
    public List<Document> call() throws IOException, JsonParseException2 {
        // The whole source is read before parsing, however small the limit.
        return parse(read(source), limit);
    }

    /** The whole text of the source. */
    public static String read(InputSource source) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        try (Reader reader = source.openReader()) {
            // read returns -1 at the end of input, which ends the loop.
            for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
                text.append(buffer, 0, n);
            }
        }
        return text.toString();
    }

    /**
     * Up to limit documents of the text, which holds documents one after another (as the JSON
     * validation takes them); extended JSON ({"$oid": ...} and the like) gives values of their
     * BSON types.
     */
    public static List<Document> parse(String text, int limit) throws JsonParseException2 {
        Content parser = new Content();
        List<Document> documents = new ArrayList<>();
        int pos = 0;
        // A blank remainder ends the loop, so trailing whitespace or newlines cause no error. A
        // limit of zero or less returns an empty list.
        while (!text.substring(pos).isBlank() && documents.size() < limit) {
            // The first value is where the document ended, and the next document is read from
            // there.
            var parsed = parser.parse(text, pos, true);
            // Each parsed value becomes one Document, in the order the documents appear in the
            // text.
            documents.add(DocumentConverter.toDocument(parsed.getSecond()));
            pos = parsed.getFirst();
        }
        return documents;
    }
}
