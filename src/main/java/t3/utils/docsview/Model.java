/*
 * Holds the documents a view shows and runs each listener after every replacement; getDocuments
 * gives a read-only view, so changes go through setDocuments.
 */
package t3.utils.docsview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;

/** The documents a documents view shows; views follow its changes. */
public class Model {

    private final List<Document> documents = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();

    public List<Document> getDocuments() {
        return Collections.unmodifiableList(documents);
    }

    /** Replaces the documents. */
    public void setDocuments(List<Document> replacement) {
        documents.clear();
        documents.addAll(replacement);
        // Runs only after the new list is in place, so listeners read the replacement.
        listeners.forEach(Runnable::run);
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }
}
